/*
 * A next step; getNextStepInfoList in Handle_GetArchive_Task fills it and always sets both user
 * lists, even when empty.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 下一步骤及其处理人
 */
public class NextStepInfoModel implements Serializable {
	public String StepName;
	public String StepGuid;
	public String CanEditUser;
	public List<UserInfoModel> defaultHandleUserList;
	public List<UserInfoModel> filterHandleUserList;
}
