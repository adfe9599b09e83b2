/*
 * Updates an existing schedule through Schedule_Edit. It builds the same ParasXml as adding, with
 * ActivityID placed after UserGuid to pick the entry, html-encodes every value, and returns the
 * raw reply.
 */
package com.quaralia.androidmobile.bizlogic.schedule.task;

import android.text.TextUtils;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 修改 ActivityID 对应的日程
 */
public class EditScheduleTask extends EpointTask {

	public EditScheduleTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		Map<String, Object> p = getParams();
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(p.get("url").toString(), "Schedule_Edit", p.get("namespace").toString());
		// Element order here must match the argument order below; adding a field means editing
		// both together.
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ActivityID>%s</ActivityID><Subject>%s</Subject><Location>%s</Location><ActivityDescription>%s</ActivityDescription><Importance>%s</Importance><FromDateTime>%s</FromDateTime><ToDateTime>%s</ToDateTime></paras>";
		// Every one of the eight params must be in the map; toString on a missing value throws
		// before the call.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(p.get("UserGuid").toString()), TextUtils.htmlEncode(p.get("ActivityID").toString()),
				TextUtils.htmlEncode(p.get("Subject").toString()), TextUtils.htmlEncode(p.get("Location").toString()),
				TextUtils.htmlEncode(p.get("ActivityDescription").toString()), TextUtils.htmlEncode(p.get("Importance").toString()),
				TextUtils.htmlEncode(p.get("FromDateTime").toString()), TextUtils.htmlEncode(p.get("ToDateTime").toString()));
		// ValidateData is sent as a separate property, not inside ParasXml.
		webservice.addProperty("ValidateData", p.get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
