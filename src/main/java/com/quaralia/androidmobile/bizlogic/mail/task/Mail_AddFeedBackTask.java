/*
 * Posts feedback on a task mail via Mail_AddFeedBack, sending MailGuid, NotcieOtherUser and
 * FeedBackContent; absent values go as empty elements.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 添加任务邮件的反馈
 */
public class Mail_AddFeedBackTask extends MailTask {

	public Mail_AddFeedBackTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_AddFeedBack", paras("MailGuid", "NotcieOtherUser", "FeedBackContent"));
	}
}
