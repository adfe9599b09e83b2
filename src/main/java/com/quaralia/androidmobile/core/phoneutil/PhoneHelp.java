/*
 * Reads device and app identity, and starts the phone's dialling and SMS screens.
 */
package com.quaralia.androidmobile.core.phoneutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机信息与电话、短信
 */
public class PhoneHelp {
	/**
	 * 设备号：取不到时用ANDROID_ID，再取不到为""
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context con) {
		String id = null;
		try {
			// Without permission or telephony, this call may throw or give null; both cases fall
			// through to ANDROID_ID.
			id = ((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// 没有权限读取设备号
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null; callers get "" when neither source yields an id.
		return id == null ? "" : id;
	}

	public static String getPackageName(Context con) {
		return con.getPackageName();
	}

	public static String getVersionName(Context con) {
		try {
			// UpdateTask compares the server's version with this value. "" is returned if the
			// package cannot be found.
			return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void Call(Context con, String number) {
		// ACTION_CALL places the call directly, with no confirm screen, and needs the CALL_PHONE
		// permission.
		con.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	/**
	 * 打开手机自带的短信程序
	 */
	public static void sendMsgUsePhoneSelf(Context con, String number, String body) {
		// smsto opens the message app with the number and body filled in; the user still has to
		// send it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		con.startActivity(intent);
	}
}
