/*
 * Data for one settings row; the click action is stored and runs only when executeOnClickListener
 * is called.
 */
package com.quaralia.androidmobile.bizlogic.setting.model;

import android.view.View;

/**
 * 设置列表项：标题、说明、左右图标和点击动作
 */
public class SettingListModel {
	public String title;
	public String info;
	public int icon_left;
	public int img_right;
	private OnClickListener listener;

	public interface OnClickListener {
		void onClick(View v);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes the view to the stored listener; setOnClickListener must be called first.
	 */
	public void executeOnClickListener(View v) {
		listener.onClick(v);
	}
}
