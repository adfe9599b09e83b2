/*
 * Sends MailGuid to Mail_SignLst through MailTask.call and returns the reply string without
 * parsing it.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 取已发邮件的签收列表
 */
public class Mail_SignLst_Task extends MailTask {

	public Mail_SignLst_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_SignLst", paras("MailGuid"));
	}
}
