/*
 * One to-do or done list row; all fields, CanHanle included, are strings.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

/**
 * 待办、已办列表的一行
 */
public class HandleListModel {
	public String MessageItemGuid;
	public String Title;
	public String FromDispName;
	public String GenerateDate;
	public String CanHanle;
	public String FileType;
}
