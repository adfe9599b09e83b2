package com.quaralia.androidphone.mobileoa.expection;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 提供一个静态的内部实例对象
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	// 系统默认的异常处理，上传错误信息后交给它结束进程
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	// 内部构造函数
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 */
	public void init(final Context ctx) {
		// This context is used for every later report, so init must run before any crash is
		// handled.
		mContext = ctx;
		// init runs on every page, so the handler found before the first init is kept
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		// 将当前异常处理类交给系统管理
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	/**
	 * 捕获未处理的异常,在新线程中将错误信息上传到服务端
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// The upload runs on a new thread; this method returns as soon as that thread is started.
		// After the upload the exception goes on to the default handler, which ends the process.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					uploadErrorInfo(ex);
				} finally {
					if (mDefaultHandler != null) {
						mDefaultHandler.uncaughtException(thread, ex);
					}
				}
			}
		}).start();

	}

	/**
	 * 处理错误信息,包括上传错误Log
	 * 
	 * @param ex
	 */
	public void uploadErrorInfo(Throwable ex) {
		DBFrameUtil dbHelp = new DBFrameUtil(mContext);

		ex.printStackTrace();
		String ErrorMessage = ex.getMessage();// 抓捕到的错误信息
		String FromClass = this.mContext.getClass().getName();// 抓捕到的是哪一个Activity
		String userGuid = dbHelp.getConfigValue("userguid");
		String userDisplayName = dbHelp.getConfigValue("displayname");

		String SystemSDK = String.valueOf(Build.VERSION.SDK_INT);// API级别
		String phoneName = Build.MANUFACTURER + "-" + Build.MODEL;// 手机名称
		String DeviceId = PhoneHelp.getDeviceId(mContext);

		StringBuilder sb = new StringBuilder();// 记录错误的栈信息
		// errorlog is built as <message>msg</message><class>page class</class><stack>, then every
		// frame with no separator, then </stack>.
		sb.append("<message>" + ErrorMessage + "</message>" + "<class>" + FromClass + "</class>" + "<stack>");
		int len = ex.getStackTrace().length;
		Log.e("EPOINT-ERROR", String.valueOf(ErrorMessage));
		for (int i = 0; i < len; i++) {
			sb.append(ex.getStackTrace()[i]);
			Log.e("EPOINT-ERROR", ex.getStackTrace()[i].toString());
		}
		sb.append("</stack>");

		String flag = mContext.getString(R.string.app_mobileoa_manager);

		// mContext must be a SuperPhonePage whose pass map holds "apkType", "mobileServerUrl" and
		// "namespace2"; otherwise the cast or toString throws inside the upload thread.
		HashMap<String, Object> map = ((SuperPhonePage) mContext).getPassMap();
		String versionflag = map.get("apkType").toString();
		String mobileServerUrl = map.get("mobileServerUrl").toString();
		String namespace = map.get("namespace2").toString();

		String method = "insertMobileOaLog";// webService方法名
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(mobileServerUrl, method, namespace);
		webservice.addProperty("loginid", dbHelp.getConfigValue("loginid"));
		webservice.addProperty("DeviceId", DeviceId);
		webservice.addProperty("Telecomoperators", DeviceId);
		webservice.addProperty("errorlog", sb.toString());
		webservice.addProperty("OSVERSION", "AndroidSdk_" + SystemSDK);
		webservice.addProperty("Versionflag", versionflag);
		String bs = webservice.start();

		Log.i("ErrorUpload", "bs=" + bs);
	}
}
