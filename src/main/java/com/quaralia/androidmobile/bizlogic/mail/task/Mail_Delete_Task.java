/*
 * Sends MailGuidList as one escaped text element to Mail_Delete; how the guids are joined is left
 * to the caller.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 把邮件移入回收站
 */
public class Mail_Delete_Task extends MailTask {

	public Mail_Delete_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_Delete", paras("MailGuidList"));
	}
}
