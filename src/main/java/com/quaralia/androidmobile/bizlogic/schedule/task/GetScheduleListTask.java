/*
 * Fetches schedules from Schedule_GetList for the user between two dates, optionally narrowed by
 * KeyWord. Values are html-encoded into a fixed ParasXml template, and the unparsed reply is
 * returned.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 获取当前用户在 FromDateTime..ToDateTime ("yyyy-MM-dd") 内的日程
 */
public class GetScheduleListTask extends EpointTask {

	public GetScheduleListTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		Map<String, Object> p = getParams();
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(p.get("url").toString(), "Schedule_GetList", p.get("namespace").toString());
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord>%s</KeyWord><FromDateTime>%s</FromDateTime><ToDateTime>%s</ToDateTime></paras>";
		// KeyWord must be present even when unused; pass an empty string, since a missing key
		// throws on toString.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(p.get("UserGuid").toString()), TextUtils.htmlEncode(p.get("KeyWord").toString()),
				TextUtils.htmlEncode(p.get("FromDateTime").toString()), TextUtils.htmlEncode(p.get("ToDateTime").toString()));
		// ValidateData goes as a separate property, outside ParasXml.
		webservice.addProperty("ValidateData", p.get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
