/*
 * One department: guid, name and parent guid, linking departments into a tree.
 */
package com.quaralia.androidmobile.bizlogic.syn.model;

/**
 * 部门对象: an ou record of the Address_GetAllOUList reply, written to the ou table.
 */
public class OuListModel {
	public String OUGuid;
	public String OUName;
	public String ParentOUGuid;
}
