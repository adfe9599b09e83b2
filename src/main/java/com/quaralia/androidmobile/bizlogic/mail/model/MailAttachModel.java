/*
 * An attachment in a mail's detail: guid, file name, download URL and big-file flag.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件详情中的附件
 */
public class MailAttachModel {
	public String AttachGuid;
	public String ATTACHFILENAME;
	public String DownLoadUrl;
	public String isBigFile;
}
