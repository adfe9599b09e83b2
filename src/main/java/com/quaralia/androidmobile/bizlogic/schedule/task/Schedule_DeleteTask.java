/*
 * Deletes one schedule by calling Schedule_Delete with ValidateData and a ParasXml of just
 * UserGuid and ActivityID, both html-encoded; returns the raw reply.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 删除 ActivityID 对应的日程
 */
public class Schedule_DeleteTask extends EpointTask {

	public Schedule_DeleteTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		Map<String, Object> p = getParams();
		// url and namespace come from params; the method name selects the server operation.
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(p.get("url").toString(), "Schedule_Delete", p.get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ActivityID>%s</ActivityID></paras>";
		// Both UserGuid and ActivityID must be in the params; a missing one throws on toString
		// before any request.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(p.get("UserGuid").toString()), TextUtils.htmlEncode(p.get("ActivityID").toString()));
		webservice.addProperty("ValidateData", p.get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
