/*
 * Application subclass that builds a DBFrameUtil in onCreate and keeps a login flag, loading it
 * from the stored "isLogin" config value.
 */
package com.quaralia.androidphone.mobileoa.application;

import android.app.Application;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

public class FrameParam extends Application {
	int isLogin;

	DBFrameUtil dbUtil;

	public int getIsLogin() {
		// A value of 0 is not cached, so each call while logged out reads the config store again.
		if (isLogin == 0) {
			if (dbUtil.getConfigValue("isLogin").equals("1")) {
				isLogin = 1;
			} else {
				isLogin = 0;
			}
		}
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbUtil = new DBFrameUtil(this);
	}

}
