/*
 * One row of the mail list; every field, including the read and all-signed flags, is a string.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件列表中的一封邮件
 */
public class MailInfoModel {
	public String MAILGUID;
	public String Subject;
	public String FROMDISPNAME;
	public String SENDTIME;
	public String haveread;
	public String IsAllSign;
}
