/*
 * An operation on the current activity; getOperationInfoModelList fills it and always creates
 * TargetActivityList, so its callers can iterate it without null checks.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 当前活动的一个操作
 */
public class OperationInfoModel implements Serializable {
	public String OperationGuid;
	public String OperationName;
	public String OperationType;
	public String IsSongPY;
	public String PYNeedUsers;
	public String Is_ShowOperationPage;
	public String Is_RequireOpinion;
	public List<TargetActivityInfoModel> TargetActivityList;
}
