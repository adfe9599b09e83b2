/*
 * Broadcast receiver that shows the "msg" string extra of each received intent as a long toast
 * through ToastUtil.toastLong_Html.
 */
package com.quaralia.androidphone.mobileoa.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaralia.androidmobile.core.control.ToastUtil;

public class MessageReceiver extends BroadcastReceiver{

	public static String Name = "EpointCompanyToastReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		ToastUtil.toastLong_Html(context, msg);
	}

}
