/*
 * Sends an InfoGuid and an optional CategoryGuid as a paras XML block, with the ValidateData
 * value, to the GetFeedBackList web method. It returns the raw reply, or null on failure. url,
 * namespace, InfoGuid and ValidateData must be present, since toString is called on each of them.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * Fetches the feedback list of one info item through the GetFeedBackList web service.
 */
public class GetFeedBackListTask extends EpointTask {

	public GetFeedBackListTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		// CategoryGuid is not put by the list screens, so it is sent empty when missing.
		Object CategoryGuid = getParams().get("CategoryGuid");
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("url").toString(), "GetFeedBackList",
				getParams().get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><InfoGuid>%s</InfoGuid><CategoryGuid>%s</CategoryGuid></paras>";
		// A missing CategoryGuid yields an empty element, "<CategoryGuid></CategoryGuid>", rather
		// than a NullPointerException; both values are escaped before they are inserted.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(getParams().get("InfoGuid").toString()),
				CategoryGuid == null ? "" : TextUtils.htmlEncode(CategoryGuid.toString()));
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
