/*
 * Small widget helpers: an empty spinner adapter and a blank-field check for an EditText.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;

/**
 * 控件辅助
 */
public class ControlsHelp {
	/**
	 * 下拉框用的空适配器，调用方自行add
	 */
	public static ArrayAdapter<String> getSPAdapter(Context con) {
		// Both the closed view and the drop-down list use the platform spinner layouts.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 输入框为空时提示并获得焦点，返回是否为空
	 */
	public static boolean Check_EditText_Blank_Warning(EditText et, String msg) {
		// Text that is only whitespace counts as blank after trim. A true result means the field
		// failed, with the error shown and focus moved there.
		if (et.getText().toString().trim().length() == 0) {
			et.setError(msg);
			et.requestFocus();
			return true;
		}
		return false;
	}
}
