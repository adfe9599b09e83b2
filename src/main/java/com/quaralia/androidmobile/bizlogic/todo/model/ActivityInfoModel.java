/*
 * Current workflow activity of a to-do; Serializable, and every field is a string.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

/**
 * 当前活动
 */
public class ActivityInfoModel implements Serializable {
	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	public String SplitType;
	public String ApplicationConfig;
	public String Note;
}
