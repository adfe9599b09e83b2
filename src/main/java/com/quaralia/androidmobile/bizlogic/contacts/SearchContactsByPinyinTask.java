/*
 * Runs a contact search off the main thread, reading "tj" and "context" from its params, and
 * returns DBFrameUtil's matching user list as the task result.
 */
package com.quaralia.androidmobile.bizlogic.contacts;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 根据拼音搜索通讯录异步
 */
public class SearchContactsByPinyinTask extends EpointTask {

	public SearchContactsByPinyinTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}
	
	@Override
	public Object executeInSubThread() {
		// The search fragment, which getUserOnPy wraps in % wildcards.
		String tj = (String) getParams().get("tj");
		Context con = (Context) getParams().get("context");
		return new DBFrameUtil(con).getUserOnPy(tj);
	}

}
