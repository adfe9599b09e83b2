/*
 * Shared base for mail tasks. A subclass picks its keys with paras and hands the result to call,
 * which puts UserGuid first, wraps everything in a gb2312 paras document, sends it with
 * ValidateData and returns the web service's raw reply.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 邮件任务的共同调用：ValidateData 加上 ParasXml（UserGuid 和页面放入的参数，文字已转义），返回原始结果
 */
abstract class MailTask extends EpointTask {

	MailTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	/** The given keys of the params as elements with escaped text; a missing value is empty. */
	String paras(String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			Object v = getParams().get(k);
			// A null or absent value yields an empty element instead of the text null.
			sb.append("<" + k + ">").append(v == null ? "" : StringHelp.XMLSwitched(v.toString())).append("</" + k + ">");
		}
		return sb.toString();
	}

	/** Calls the method with UserGuid and the given elements as ParasXml. */
	String call(String method, String paras) {
		// url, namespace and ValidateData must be present; toString on a missing one throws before
		// any request.
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("url").toString(), method,
				getParams().get("namespace").toString());
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		// UserGuid is always added here first, so subclasses never list it.
		webservice.addProperty("ParasXml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" + paras("UserGuid") + paras + "</paras>");
		return webservice.start();
	}
}
