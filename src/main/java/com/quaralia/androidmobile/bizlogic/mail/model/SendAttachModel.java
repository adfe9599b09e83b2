/*
 * MailSendTask reads path only when type is 1; for other types it sends fileguid with empty
 * content.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 发送邮件的附件：type 1 为本地文件（path），type 2 为转发的服务器附件（fileguid）
 */
public class SendAttachModel {
	public String filename;
	public int type;
	public String fileguid;
	public String path;
}
