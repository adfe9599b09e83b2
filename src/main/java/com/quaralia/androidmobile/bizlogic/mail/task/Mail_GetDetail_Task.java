/*
 * Fetches a mail's detail by MailGuid from Mail_GetDetail through MailTask.call and returns the
 * reply as a raw string.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 取邮件详情（收件人阅读时服务器记下签收）
 */
public class Mail_GetDetail_Task extends MailTask {

	public Mail_GetDetail_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_GetDetail", paras("MailGuid"));
	}
}
