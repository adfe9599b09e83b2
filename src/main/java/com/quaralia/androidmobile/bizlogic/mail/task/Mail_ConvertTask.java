/*
 * Turns one mail into a task mail by sending MailGuid to Mail_Convert and returning the server's
 * reply unparsed.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 把邮件转为任务邮件
 */
public class Mail_ConvertTask extends MailTask {

	public Mail_ConvertTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_Convert", paras("MailGuid"));
	}
}
