/*
 * Ends a task mail by sending its MailGuid to Mail_TaskEnd; the returned string is the server
 * reply, not a parsed status.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 结束任务邮件
 */
public class Mail_TaskEndTask extends MailTask {

	public Mail_TaskEndTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_TaskEnd", paras("MailGuid"));
	}
}
