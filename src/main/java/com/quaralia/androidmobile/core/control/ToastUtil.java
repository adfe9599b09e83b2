/*
 * Thin wrappers that show a Toast on the given context, short or long, plain or HTML.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {
	public static void toastShort(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context con, String msg) {
		Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 警告提示
	 */
	public static void toastWorning(Context con, String msg) {
		// Behaves exactly like toastLong; the warning gets no different styling.
		Toast.makeText(con, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastLong_Html(Context con, String html) {
		// Html.fromHtml renders simple tags, so "<b>x</b>" shows x in bold.
		Toast.makeText(con, Html.fromHtml(html), Toast.LENGTH_LONG).show();
	}
}
