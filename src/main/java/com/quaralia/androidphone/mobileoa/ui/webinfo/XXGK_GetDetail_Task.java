/*
 * Runs on a worker thread and calls the web service method GetXXgkInfoDetailMobile with the
 * validation data and a small XML document holding InfoID, returning whatever
 * WebServiceUtilDAL.start gives. The params map must contain url, namespace, ValidateData and
 * InfoID, because a missing key gives null and toString then throws.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class XXGK_GetDetail_Task extends EpointTask {

	public XXGK_GetDetail_Task(EpointActivityBase eab,
			Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();

		String InfoID = getParams().get("InfoID").toString();

		String method = "GetXXgkInfoDetailMobile";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><InfoID>%s</InfoID></paras>";
		// The single placeholder takes InfoID, so an id abc yields
		// <paras><InfoID>abc</InfoID></paras> after the declaration.
		ParasXml = String.format(ParasXml, InfoID);
		webservice.addProperty("ValidateData", ValidateData);
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
