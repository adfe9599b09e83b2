/*
 * Asks the UpdateClient web method for the server's client version, sending apkType as
 * Versionflag, and compares it with this app's versionName. When they differ, it starts a
 * background download from the reply's DownLoadUrl and returns true. A failed call or an empty
 * version returns false. The params map must hold mobileServerUrl, namespace2, apkType, context
 * and updatepath, since toString or a cast is applied to each.
 */
package com.quaralia.androidmobile.bizlogic.update.task;

import android.content.Context;
import android.net.Uri;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.tools.DownloadThread;

import java.util.Map;

/**
 * 检查客户端更新: asks the mobile-management service for the current client version. The result
 * is Boolean.TRUE when it differs from this app's versionName, and FALSE when they are equal or
 * the service gives no version (offline, refused). A differing version is downloaded from the
 * reply's DownLoadUrl into the "updatepath" folder.
 */
public class UpdateTask extends EpointTask {

	public UpdateTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(getParams().get("mobileServerUrl").toString(),
				"UpdateClient", getParams().get("namespace2").toString());
		webservice.addProperty("Versionflag", getParams().get("apkType").toString());
		String bs = webservice.start();
		if (bs == null) {
			return false;
		}
		String version = StringHelp.getXMLAtt(bs, "ClientVersion");
		Context context = (Context) getParams().get("context");
		// Any differing version counts as an update, even an older one; an empty ClientVersion
		// never does.
		boolean hasUpdate = !version.equals("") && !version.equals(PhoneHelp.getVersionName(context));
		if (hasUpdate) {
			// 下载新版本客户端到更新目录
			String url = StringHelp.getXMLAtt(bs, "DownLoadUrl");
			// The download runs on its own thread, so this task's result reaches refreshUI before
			// the file is saved. updatepath is joined with no separator: "upd/" plus a URL ending
			// in "a/app.apk" saves to "upd/app.apk".
			new DownloadThread(context, url, getParams().get("updatepath") + Uri.parse(url).getLastPathSegment()).start();
		}
		return hasUpdate;
	}
}
