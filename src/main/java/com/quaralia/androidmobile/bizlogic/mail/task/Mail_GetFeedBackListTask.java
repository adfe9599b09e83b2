/*
 * Sends MailGuid to Mail_GetFeedBackList through MailTask.call and returns the reply string
 * unparsed; UserGuid is added by call.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 取任务邮件的反馈列表
 */
public class Mail_GetFeedBackListTask extends MailTask {

	public Mail_GetFeedBackListTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_GetFeedBackList", paras("MailGuid"));
	}
}
