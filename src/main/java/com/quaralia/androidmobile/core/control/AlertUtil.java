/*
 * Shows the app's standard dialogs: item menus, date and time pickers, a file-properties box and a
 * close-only message box. Hide and Keep let a button handler decide whether a dialog closes. They
 * do this by flipping Dialog's private mShowing field through reflection.
 */
package com.quaralia.androidmobile.core.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.androidmobile.core.date.DateUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * 对话框
 */
public class AlertUtil {
	/**
	 * 列表菜单，which为选中项的序号
	 */
	public static void showAlertMenu(Context con, String title, String[] items, DialogInterface.OnClickListener l) {
		// The listener's which argument is the index in items; picking an item closes the dialog.
		new AlertDialog.Builder(con).setTitle(title).setItems(items, l).show();
	}

	public static void showDatePickDialog(Context con, DatePickerDialog.OnDateSetListener l, String title) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same base DatePickerDialog expects, so the picker
		// opens on today with no adjustment; the listener also receives zero-based months.
		DatePickerDialog dpd = new DatePickerDialog(con, l, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dpd.setTitle(title);
		dpd.show();
	}

	/**
	 * 先选日期再选时间，结果以yyyy-MM-dd HH:mm写回v的文字
	 */
	public static void chooseDateAndTime(final Context con, View v) {
		final TextView tv = (TextView) v;
		final Calendar c = Calendar.getInstance();
		// Text that does not parse, including an empty field, leaves c at now, so both pickers
		// open on the current date and time.
		Date old = DateUtil.convertString2Date(tv.getText().toString(), "yyyy-MM-dd HH:mm");
		if (old != null) {
			c.setTime(old);
		}
		new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// This set touches only the date fields, so the hour and minute parsed from the
				// old text stay until the time picker sets them.
				c.set(year, monthOfYear, dayOfMonth);
				new TimePickerDialog(con, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						// The pattern matches the one parsed above, so reopening the chooser on
						// the same view starts from the value it last wrote.
						tv.setText(DateUtil.convertDate(c.getTime(), "yyyy-MM-dd HH:mm"));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	public static void showFileAttribute(Context con, File f) {
		// Length is in bytes. For a missing file, both length and lastModified are 0, so the box
		// shows 0 bytes and the epoch time.
		String msg = "名称：" + f.getName() + "\n路径：" + f.getAbsolutePath() + "\n大小：" + f.length() + " 字节\n修改时间："
				+ DateUtil.convertDate(new Date(f.lastModified()), "yyyy-MM-dd HH:mm:ss");
		showMsgClose(con, "属性", msg);
	}

	public static void showMsgClose(Context con, String title, String msg) {
		new AlertDialog.Builder(con).setTitle(title).setMessage(msg).setNegativeButton("关闭", null).show();
	}

	/**
	 * 按钮点击后关闭对话框（撤销Keep）
	 */
	public static void Hide(DialogInterface dialog) {
		// mShowing is set back to true first, so dismiss sees a showing dialog and closes it.
		setShowing(dialog, true);
		dialog.dismiss();
	}

	/**
	 * 按钮点击后保持对话框不关闭
	 */
	public static void Keep(DialogInterface dialog) {
		// Marks the dialog as not showing. Call Hide later to close it, since Hide restores the
		// flag before dismissing.
		setShowing(dialog, false);
	}

	private static void setShowing(DialogInterface dialog, boolean showing) {
		try {
			// The field is looked up on Dialog, where it is declared, because getDeclaredField
			// does not search superclasses. Any reflection failure is printed and ignored, which
			// leaves the dialog's behaviour unchanged.
			Field f = Dialog.class.getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
