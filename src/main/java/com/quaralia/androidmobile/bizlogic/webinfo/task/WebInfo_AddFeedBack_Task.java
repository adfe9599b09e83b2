/*
 * Reuses FeedBackInfoTask's request building and parameter rules unchanged; only the target web
 * method differs.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * Adds one feedback entry for an info item through the WebInfo_AddFeedBack web service. It sends
 * what FeedBackInfoTask sends: the only caller's ATTACHList is always empty.
 */
public class WebInfo_AddFeedBack_Task extends FeedBackInfoTask {

	public WebInfo_AddFeedBack_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	/**
	 * The parent's executeInSubThread calls this when it builds the service, so this override
	 * alone redirects the request.
	 */
	@Override
	protected String method() {
		return "WebInfo_AddFeedBack";
	}
}
