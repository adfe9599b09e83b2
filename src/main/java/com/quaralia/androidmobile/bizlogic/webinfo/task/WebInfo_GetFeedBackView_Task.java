/*
 * Sends one InfoGuid, escaped into a paras XML block, with the ValidateData value to the
 * WebInfo_GetFeedBackView web method. The raw reply text goes back to refreshUI, or null when the
 * call fails. The params url, namespace, InfoGuid and ValidateData must all be present.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * Fetches the feedback entries of one info item, with their attachments, through the
 * WebInfo_GetFeedBackView web service.
 */
public class WebInfo_GetFeedBackView_Task extends EpointTask {

	public WebInfo_GetFeedBackView_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("url").toString(),
				"WebInfo_GetFeedBackView", getParams().get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><InfoGuid>%s</InfoGuid></paras>";
		// htmlEncode runs before formatting, so a character such as "&" in the GUID cannot break
		// the element.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(getParams().get("InfoGuid").toString()));
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
