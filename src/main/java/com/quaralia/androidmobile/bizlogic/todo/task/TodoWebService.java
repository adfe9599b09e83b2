/*
 * Builds ParasXml from the listed keys in the given order, then sends it with ValidateData to the
 * method at the url and namespace taken from the same map.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;

import java.util.Map;

/**
 * Calls one to-do web method the way the other tasks call theirs: ValidateData plus a ParasXml
 * holding the named params, each html-encoded under its own name.
 */
class TodoWebService {

	static String start(Map<String, Object> params, String method, String... keys) {
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(params.get("url").toString(), method,
				params.get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>";
		for (String k : keys) {
			// Every key must map to a non-null value; toString on a missing one throws, unlike
			// MailTask.paras, which sends it empty.
			ParasXml += "<" + k + ">" + TextUtils.htmlEncode(params.get(k).toString()) + "</" + k + ">";
		}
		webservice.addProperty("ValidateData", params.get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml + "</paras>");
		return webservice.start();
	}
}
