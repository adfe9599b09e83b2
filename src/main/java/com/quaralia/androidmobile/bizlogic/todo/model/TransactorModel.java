/*
 * A transactor of a target activity: user guid and display name.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

/**
 * 目标活动的处理人
 */
public class TransactorModel implements Serializable {
	public String UserGuid;
	public String DisplayName;
}
