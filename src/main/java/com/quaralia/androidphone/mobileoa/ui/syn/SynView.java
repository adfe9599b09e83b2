/*
 * Data sync screen. The button shows a progress dialog and starts a SynTask with the shared
 * parameter map plus an empty ParentOUGuid, keeping the task id. refreshUI matches that id and, on
 * a true result, reloads the last sync time from the "dsTime" config entry.
 */
package com.quaralia.androidphone.mobileoa.ui.syn;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.syn.task.SynTask;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.HashMap;

/**
 * 数据同步界面
 * 
 */
public class SynView extends SuperPhonePage {

	Button btSyn;
	TextView tvSynTime;

	/**
	 * Id of the last sync task started; refreshUI uses it to ignore results from other tasks.
	 */
	long synDataTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.synview, getIntentViewTitle());
		btSyn = (Button) findViewById(R.id.btSyn);
		tvSynTime = (TextView) findViewById(R.id.tvSynTime);
		btSyn.setOnClickListener(this);
		// 刷新同步时间
		tvSynTime.setText(dbUtil.getConfigValue("dsTime"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btSyn) {
			showDialogMiddle("正在同步数据...");
			HashMap<String, Object> param = getPassMap();
			param.put("ParentOUGuid", "");
			SynTask synTask = new SynTask(this, param);
			synDataTaskId = synTask.startTask();
		}
	}
	
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == synDataTaskId) {
			// The sync result arrives as a Boolean; only true reloads the shown time.
			boolean status = (Boolean) obj;
			if (status) {
				tvSynTime.setText(dbUtil.getConfigValue("dsTime"));
			}
		}
	}

}
