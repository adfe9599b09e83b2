/*
 * Calls or texts a number through PhoneHelp, or shows a dialog that lets the user pick either
 * action.
 */
package com.quaralia.androidmobile.bizlogic.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;

public class PhoneService {
	public static void callPhone(Context con,String number){
		PhoneHelp.Call(con,number);
	}
	public static void msgPhone(Context con,String number){
		PhoneHelp.sendMsgUsePhoneSelf(con,number, "");
	}
	/**
	 * 弹出提示框,电话或者短信
	 * @param con
	 * @param numbertype
	 * @param number
	 */
	public static void callAndMsg(final Context con, String numbertype, final String number){
		// A blank or whitespace-only number shows no dialog at all.
		if(number.trim().length() != 0){
			// The positive button dials, the neutral button opens an SMS with an empty body, and
			// the negative button only dismisses. The listeners capture the final con and number.
			AlertDialog ad = new AlertDialog.Builder(con).setTitle(numbertype).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					PhoneHelp.Call(con,number);
				}
			}).setNegativeButton("取消", null).setNeutralButton("短信", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PhoneHelp.sendMsgUsePhoneSelf(con, number, "");
				}
			}).setMessage(number)
					.create();
			ad.show();
		}
	}

}
