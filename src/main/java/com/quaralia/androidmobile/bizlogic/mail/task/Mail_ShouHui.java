/*
 * Sends MailGuid and ReceiveUserGuidList to Mail_ShouHui, the list naming the recipients the mail
 * is taken back from; returns the raw reply.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 从未签收的收件人处收回邮件
 */
public class Mail_ShouHui extends MailTask {

	public Mail_ShouHui(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_ShouHui", paras("MailGuid", "ReceiveUserGuidList"));
	}
}
