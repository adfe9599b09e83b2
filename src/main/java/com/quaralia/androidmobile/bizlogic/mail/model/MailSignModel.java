/*
 * A recipient's guid, display name and sign date, all kept as strings.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件的一个收件人及其签收时间（未签收为空）
 */
public class MailSignModel {
	public String SignUserGuid;
	public String SignUserDispName;
	public String SignDate;
}
