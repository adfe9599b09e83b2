/*
 * Starts activities by class, optionally closing the caller or passing a title.
 */
package com.quaralia.androidmobile.core.phoneutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class Service {
	public static void intentView(Context con, Class<?> cls) {
		con.startActivity(new Intent(con, cls));
	}

	/**
	 * 打开页面并关闭当前页面
	 */
	public static void intentViewFinish(Activity act, Class<?> cls) {
		act.startActivity(new Intent(act, cls));
		// finish runs after starting, so pressing back on the new page does not return here.
		act.finish();
	}

	/**
	 * 打开页面，标题放在"viewtitle"中
	 */
	public static void intentViewWithTitle(Context con, Class<?> cls, String title) {
		// An explicit Intent naming cls, so the target needs no intent filter.
		Intent intent = new Intent(con, cls);
		intent.putExtra("viewtitle", title);
		con.startActivity(intent);
	}
}
