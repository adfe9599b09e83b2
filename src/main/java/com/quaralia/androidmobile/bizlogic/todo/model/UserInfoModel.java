/*
 * A step handler: user name and guid, Serializable along with its NextStepInfoModel.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

/**
 * 步骤处理人
 */
public class UserInfoModel implements Serializable {
	public String UserName;
	public String UserGuid;
}
