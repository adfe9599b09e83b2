/*
 * Base activity. EpointTask posts each result to refreshUI on the main thread, and subclasses
 * override it, calling super to hide the top progress bar and the waiting dialog. setPbGress must
 * be called before refreshUI or showTopProgressBar, which use the bar without a null check.
 * onClick closes the page when the button given to setIvLeft is clicked.
 */
package com.quaralia.androidmobile.core.superview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * 所有页面的基类：接收任务结果（refreshUI），处理返回键、顶部进度条和等待框
 */
public class EpointActivityBase extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ImageButton ivLeft;
	private ProgressBar pbGress;
	/**
	 * Created on the first showDialogMiddle and reused after that.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 任务结束后在主线程回调，隐藏顶部进度条和等待框
	 */
	public void refreshUI(long taskId, Object obj) {
		pbGress.setVisibility(View.GONE);
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 页面已关闭，窗口已不存在
			}
		}
	}

	public void showTopProgressBar() {
		pbGress.setVisibility(View.VISIBLE);
	}

	public void showDialogMiddle(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so back cannot close it; only refreshUI hides it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void onClick(View v) {
		if (v == ivLeft) {
			finish();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	public Context getContext() {
		// Lets anonymous listeners in subclasses reach the activity as a Context.
		return this;
	}

	public ImageButton getIvLeft() {
		return ivLeft;
	}

	public void setIvLeft(ImageButton ivLeft) {
		this.ivLeft = ivLeft;
	}

	public void setPbGress(ProgressBar pbGress) {
		this.pbGress = pbGress;
	}
}
