/*
 * Checks a server address by calling ConnectionTest at newURL, not url, with only ValidateData and
 * no ParasXml; returns the raw reply.
 */
package com.quaralia.androidmobile.bizlogic.setting.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 测试服务器连接：向输入的地址（newURL）调用 ConnectionTest，返回原始应答
 */
public class ConnectionTestTask extends EpointTask {

	public ConnectionTestTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		// newURL and namespace must be present in params, or toString throws.
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("newURL").toString(), "ConnectionTest",
				getParams().get("namespace").toString());
		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		return webservice.start();
	}
}
