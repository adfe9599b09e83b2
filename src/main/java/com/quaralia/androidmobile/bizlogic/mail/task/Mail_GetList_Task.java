/*
 * Requests one page of a mailbox from Mail_GetList; box type, keyword, page index, page size and
 * task-monitor flag come from params, and any missing one is sent empty.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 取邮箱的一页邮件（可按关键字和任务状态过滤）
 */
public class Mail_GetList_Task extends MailTask {

	public Mail_GetList_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return call("Mail_GetList", paras("boxType", "KeyWord", "CurrentPageIndex", "PageSize", "NeedTaskMonitor"));
	}
}
