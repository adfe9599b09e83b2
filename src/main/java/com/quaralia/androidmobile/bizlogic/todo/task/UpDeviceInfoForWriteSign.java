/*
 * Sends this device's id, the login id from stored configuration and the apkType parameter (as
 * versionflag) to the insertMobileDevice method of the mobile-management service. The raw reply
 * string is the task's result.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 上传设备信息
 * 
 */
public class UpDeviceInfoForWriteSign extends EpointTask {
	private Context context;
	private String msg;

	public UpDeviceInfoForWriteSign(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		context = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {
		String bs = "";
		// Read from stored configuration rather than params, so a login id must already be saved
		// under loginid before this task runs.
		String loginid = new DBFrameUtil(context).getConfigValue("loginid");
		String deviceid = PhoneHelp.getDeviceId(context);
		String versionflag = getParams().get("apkType").toString();
		String mobileServerUrl = getParams().get("mobileServerUrl").toString();
		String namespace = getParams().get("namespace2").toString();
		String method = "insertMobileDevice";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(mobileServerUrl, method, namespace);

		webservice.addProperty("deviceid", deviceid);
		webservice.addProperty("loginid", loginid);
		webservice.addProperty("versionflag", versionflag);
		bs = webservice.start();
		return bs;
	}
}
