/*
 * Holds one user record filled from the UserList XML; SynTask reads the public fields directly
 * when it builds user table rows.
 */
package com.quaralia.androidmobile.bizlogic.syn.model;

/**
 * 用户对象
 * 
 */
public class UserListModel {
	public String UserGuid;
	public String OUGuid;
	public String DisplayName;
	public String Mobile;
	public String TelephoneOffice;
	public String Title;
	public String Fax;
	public String Sex;
	public String Email;
	public String TelephoneHome;
	public String OrderNumber;// 排序号
}
