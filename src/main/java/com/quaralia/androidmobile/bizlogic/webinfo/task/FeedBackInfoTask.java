/*
 * Sends one feedback text as a paras XML block, plus the ValidateData value, to the web method
 * named by method(). It returns the raw reply string, or null on failure. Subclasses reuse the
 * whole request by overriding only method(). The params url, namespace, InfoGuid, FeedBackContent,
 * UserGuid and ValidateData must all be present.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * Submits one feedback text for an info item through the FeedBackInfo web service.
 */
public class FeedBackInfoTask extends EpointTask {

	public FeedBackInfoTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("url").toString(), method(),
				getParams().get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><InfoGuid>%s</InfoGuid><FeedBackContent>%s</FeedBackContent><UserGuid>%s</UserGuid></paras>";
		// Each value is escaped before insertion, so content "a<b" becomes "a&lt;b" and cannot
		// break the paras element; addProperty then escapes the whole block again and sends it as
		// text.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(getParams().get("InfoGuid").toString()),
				StringHelp.XMLSwitched(getParams().get("FeedBackContent").toString()),
				TextUtils.htmlEncode(getParams().get("UserGuid").toString()));
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}

	protected String method() {
		return "FeedBackInfo";
	}
}
