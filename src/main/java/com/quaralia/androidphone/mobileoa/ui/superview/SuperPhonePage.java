/*
 * Base screen for the phone UI. onCreate registers the crash handler, binds the shared layout's
 * title bar, content containers, buttons and progress bar through the parent activity's setters,
 * opens the config helper and starts MainService. Skin resources are loaded once into the static
 * skinRes map, which every instance and subclass shares. Full-screen mode is reapplied from the
 * stored config on each resume. Subclasses call getPassMap to build the parameters their tasks
 * need, and validateXML to check a server reply before they parse it.
 */
package com.quaralia.androidphone.mobileoa.ui.superview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointPhoneActivity;
import com.quaralia.androidmobile.core.xml.ResourcesXmlTool;
import com.quaralia.androidphone.mobileoa.expection.CrashHandler;
import com.quaralia.androidphone.mobileoa.service.MainService;

import java.util.HashMap;

public class SuperPhonePage extends EpointPhoneActivity {

	/**
	 * Created in onCreate; setScreenMode, getPassMap and initSkin all read it, so they must not
	 * run before onCreate.
	 */
	public DBFrameUtil dbUtil;
	/**
	 * Static, so a skin loaded by one page is reused by later pages; it is replaced as a whole,
	 * never edited key by key.
	 */
	public static HashMap<String, Integer> skinRes = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registered before super.onCreate so failures in the rest of the setup also reach the
		// handler.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, because they look up views
		// inside it.
		setContentView(R.layout.epointsuperlayout);
		setLlContent((ViewGroup) findViewById(R.id.llContent));
		setScContent((ViewGroup) findViewById(R.id.scContent));
		setTvTitle((TextView) findViewById(R.id.tvTitle));
		setIvLeft((ImageButton) findViewById(R.id.ivLeft));
		setIvRight((ImageButton) findViewById(R.id.ivRight));
		setInflater(LayoutInflater.from(this));
		// The listener is this activity, so subclasses receive these clicks through their onClick
		// override.
		getIvLeft().setOnClickListener(this);
		getIvRight().setOnClickListener(this);
		setRlTopBar((RelativeLayout) findViewById(R.id.rlTopBar));
		setPbGress((ProgressBar) findViewById(R.id.pbGress));
		setBtRight((Button) findViewById(R.id.btRight));
		getBtRight().setOnClickListener(this);
		dbUtil = new DBFrameUtil(this);

		// 初始化皮肤
		if (skinRes.get("bg") == null) {
			// Runs only while the map has no "bg" entry, so the skin is read from config once per
			// process rather than on every page.
			initSkin();
		}

		// 启动后台服务
		Intent intent = new Intent(MainService.ServiceName).setClass(this, MainService.class);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a full-screen toggle saved on another screen takes effect when
		// the user returns here.
		setScreenMode();
	}

	/**
	 * 获得启动intent的视图标题，作为后续子视图tv标题
	 */
	public String getIntentViewTitle() {
		String passTitle = getIntent().getStringExtra("viewtitle");
		if (passTitle == null) {
			// A missing extra becomes "" so callers can use the result as a title without a null
			// check.
			passTitle = "";
		}
		return passTitle;
	}

	/**
	 * 验证xml结构，若返回true则继续解析，否则弹出错误消息框，并返回false
	 */
	public boolean validateXML(Object obj) {
		boolean validated = false;
		if (obj == null) {
			// A null reply counts as a network timeout: the warning is shown and false is
			// returned.
			ToastUtil.toastWorning(this, "网络超时");
		} else {
			String strobj = obj.toString();
			// Status is read from inside the ReturnInfo element; for example, "true" or "TRUE"
			// both pass because the comparison ignores case.
			String resultxml = StringHelp.getXMLAtt(strobj, "ReturnInfo");
			String status = StringHelp.getXMLAtt(resultxml, "Status");
			if (status.equalsIgnoreCase("True")) {
				validated = true;
			} else {
				String des = StringHelp.getXMLAtt(strobj, "Description");
				System.out.println(StringHelp.getXMLAtt(strobj, "Description"));
				// If the failure description says the to-do item was already handled, the screen
				// is closed after the warning; any other description is only shown.
				if (des.contains("当前的待办事宜已经办理过了")) {
					ToastUtil.toastWorning(this, "当前的待办事宜已经办理过了");
					finish();
				} else {
					ToastUtil.toastWorning(this, des);
				}
			}
		}

		return validated;
	}

	/**
	 * 设置是否全屏
	 */
	public void setScreenMode() {
		// 根据设置是否全屏loading
		String isfullscreen_db = dbUtil.getConfigValue("isFullScreen");
		String isfullscreen;
		// An empty stored value counts as "0", so full screen is used only when the config holds
		// exactly "1".
		if (isfullscreen_db.equals("")) {
			isfullscreen = "0";
		} else {
			isfullscreen = isfullscreen_db;
		}
		// Both branches change only the FLAG_FULLSCREEN bit chosen by the mask; the second passes
		// flags without that bit, which clears it.
		if (isfullscreen.equals("1")) {
			// 全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// 非全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 获取参数Map
	 */
	public HashMap<String, Object> getPassMap() {
		// A fresh map is built on each call, so callers can add task-specific keys without
		// affecting anyone else.
		HashMap<String, Object> tempmap = new HashMap<String, Object>();
		tempmap.put("UserGuid", dbUtil.getUserGuid());
		tempmap.put("context", this);
		tempmap.put("url", dbUtil.getConfigValue("webserviceurl"));
		tempmap.put("mobileServerUrl", getString(R.string.app_mobileoa_manager));
		tempmap.put("needMobileManager", getString(R.string.needMobileManager));
		tempmap.put("namespace2", "http://server.service.axis2");
		tempmap.put("apkType", "1");
		tempmap.put("interfaceflog", getString(R.string.interfaceflog));
		// WebServiceType "1" selects the Java namespace; any other value selects the .NET one.
		if (getString(R.string.WebServiceType).equals("1")) {
			// java
			tempmap.put("namespace", this.getString(R.string.app_namespace_java));
		} else {
			// .net
			tempmap.put("namespace", this.getString(R.string.app_namespace_dnet));
		}

		tempmap.put("ValidateData", getString(R.string.WS_ValidateData));
		return tempmap;
	}

	private void initSkin() {
		// 保存风格
		String skinName = dbUtil.getConfigValue("skinName");
		// When no skin name is stored, the default is saved back so later reads find it.
		if (skinName == null || "".equals(skinName)) {
			skinName = getString(R.string.skin_default);
			dbUtil.setConfigValue("skinName", skinName);
		}
		skinRes = ResourcesXmlTool.readSkinConfigure(this, skinName, R.xml.skin_config, R.xml.skin_blue);
	}

	/**
	 * 重启当前Activity
	 */
	public void reStartActivity() {
		Intent intent = new Intent(this, getClass());
		// Starts a new instance of the same concrete class and finishes this one, so the page is
		// rebuilt with the current skinRes.
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intent);
		finish();
	}

}
