/*
 * Runs a login request on a worker thread. When the needMobileManager parameter is the string "1",
 * it first checks the device with a mobile-management service, and only on success calls UserLogin
 * at the web service address read from stored configuration. A successful device check stores a
 * new address under that same key, so the check must run before the address is read. A failed
 * check returns a locally built ReturnInfo XML with Status False, so callers get the same reply
 * shape as from the server.
 */
package com.quaralia.androidmobile.bizlogic.login.task;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class LoginCheckTask extends EpointTask {
	private Context context;
	private String msg;

	public LoginCheckTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		context = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {
		String bs = "";
		String loginid = getParams().get("loginid").toString();
		Object needMobileManager = getParams().get("needMobileManager");
		// Only a String value "1" matches here; a missing key or a value of another type skips the
		// device check.
		if ("1".equals(needMobileManager)) { // 需要移动管理时先验证设备
			boolean isQuan = validateData(loginid);
			if (!isQuan) {
				// msg was set by validateData on both of its failure paths, so it holds either the
				// server's Msg or the timeout text.
				bs = "<ReturnInfo><Status>False</Status><Description>" + msg + "</Description></ReturnInfo>";
				return bs;
			}
		}
		// 登录
		String password = getParams().get("password").toString();
		// 获取webserviceurl
		DBFrameUtil df = new DBFrameUtil(context);
		// Read only after validateData, because a successful check overwrites this key with the
		// Url from its reply.
		String url = df.getConfigValue("webserviceurl");

		String namespace = getParams().get("namespace").toString();
		String method = "UserLogin";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><LoginID>%s</LoginID><Password>%s</Password></paras>";
		// Both values are HTML-encoded so that characters such as < or & stay text inside the XML
		// elements.
		ParasXml = String.format(ParasXml, TextUtils.htmlEncode(loginid), TextUtils.htmlEncode(password));

		webservice.addProperty("ValidateData", getParams().get("ValidateData").toString());
		webservice.addProperty("ParasXml", ParasXml);
		bs = webservice.start();
		return bs;
	}

	/**
	 * 去授权手机设备
	 */
	private boolean validateData(String loginId) {
		// Returns true only when the reply contains ReturnInfo and its Status is not "false". On
		// success it also stores the isWrite flag and the new login address.
		boolean isRight = false;
		String url = getParams().get("mobileServerUrl").toString();
		String deviceid = PhoneHelp.getDeviceId(context);
		String apkType = getParams().get("apkType").toString();
		String namespace = getParams().get("namespace2").toString();
		String interfaceflog = getParams().get("interfaceflog").toString();
		String method = "getUserMessage";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method, namespace);

		// The same device id is sent as both IMEI and DeviceId.
		webservice.addProperty("IMEI", deviceid); // 机器的device码
		webservice.addProperty("LoginId", loginId); // 登录名
		webservice.addProperty("MobileVersion", apkType); // apk版本类型
		webservice.addProperty("DeviceId", deviceid);
		webservice.addProperty("InterfaceFlag", interfaceflog);
		String bs = webservice.start();
		// A null reply, or one without ReturnInfo, is reported as a server timeout.
		if (bs != null && bs.indexOf("ReturnInfo") != -1) {
			String status = StringHelp.getXMLAtt(bs, "Status");
			String needHandwrite = StringHelp.getXMLAtt(bs, "needHandwrite");
			// The comparison is case-sensitive, so only a lowercase "false" counts as a rejection;
			// any other value takes the success branch.
			if ("false".equals(status))
				msg = StringHelp.getXMLAtt(bs, "Msg");
			else {
				// isWrite becomes "1" for any needHandwrite value other than exactly "false".
				if (!"false".equals(needHandwrite))
					new DBFrameUtil(context).setConfigValue("isWrite", "1");
				else
					new DBFrameUtil(context).setConfigValue("isWrite", "0");
				String newUrl = StringHelp.getXMLAtt(bs, "Url");
				new DBFrameUtil(context).setConfigValue("webserviceurl", newUrl); // 重新设置登录的url
				isRight = true;
			}
		} else {
			msg = "连接服务器超时";
		}
		return isRight;
	}
}
