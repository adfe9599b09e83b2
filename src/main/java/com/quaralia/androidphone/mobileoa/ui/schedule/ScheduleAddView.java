/*
 * Screen for adding or editing one schedule. onCreate fills the form and picks add, edit or
 * view-only mode from the "operateflag" intent extra. onClick checks the two time buttons and
 * sends the fields as a parameter map through AddScheduleTask or EditScheduleTask. The time
 * buttons keep their value as text in "yyyy-MM-dd HH:mm" form, which is both shown and parsed
 * back. refreshUI matches the finished task id against the stored one and closes the screen once
 * the reply passes validateXML.
 */
package com.quaralia.androidphone.mobileoa.ui.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.schedule.model.ServerRcModel;
import com.quaralia.androidmobile.bizlogic.schedule.task.AddScheduleTask;
import com.quaralia.androidmobile.bizlogic.schedule.task.EditScheduleTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ScheduleAddView extends SuperPhonePage {
	
	/**
	 * 主题 *
	 */
	EditText etZt;
	/**
	 * 地点 *
	 */
	EditText etDd;
	/**
	 * 内容 *
	 */
	EditText etNr;
	/**
	 * 优先级 *
	 */
	Spinner spZyx;
	
	/** 编辑项内容 用于修改使用 **/
	ServerRcModel sr;
	
	/**
	 * btKssj and btJssj show the start and end time as text, and that text is sent as FromDateTime
	 * and ToDateTime.
	 */
	Button btJssj, btKssj, btAdd, btEdit;
	/**
	 * Ids returned by startTask; refreshUI compares a finished task's id with them to tell an add
	 * reply from an edit reply.
	 */
	long scheduleEditTaskId, scheduleAddTaskId;
	
	/**
	 * Spinner labels in position order; onClick maps the selected position, not the label, to the
	 * Importance code it sends.
	 */
	String[] zyxInfo = { "无", "低", "高" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.scheduleaddview, "日程添加");
		etZt = (EditText) findViewById(R.id.etZt);
		etDd = (EditText) findViewById(R.id.etDd);
		etNr = (EditText) findViewById(R.id.etNr);
		btAdd = (Button) findViewById(R.id.btAdd);
		btAdd.setOnClickListener(this);
		
		btEdit = (Button) findViewById(R.id.btEdit);
		btEdit.setOnClickListener(this);
		
		btKssj = (Button) findViewById(R.id.btKssj);
		btKssj.setOnClickListener(this);
		btJssj = (Button) findViewById(R.id.btJssj);
		btJssj.setOnClickListener(this);
		
		spZyx = (Spinner) findViewById(R.id.spZyx);
		ArrayAdapter<String> zyxAdapter = ControlsHelp.getSPAdapter(this);
		for (String s : zyxInfo) {
			zyxAdapter.add(s);
		}
		spZyx.setAdapter(zyxAdapter);
		
		Date date = new Date();// 当前日期
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int min = cal.get(Calendar.MINUTE);
		// The default start is rounded up to the next half hour: at 10:17 it becomes 10:30, and at
		// 10:45 it becomes 11:00.
		if (min >= 0 && min < 30) {
			cal.set(Calendar.MINUTE, 30);
		}
		else {
			cal.set(Calendar.MINUTE, 0);
			// Adding to HOUR_OF_DAY carries into the next day, so at 23:40 the start becomes 00:00
			// of the following day.
			cal.add(Calendar.HOUR_OF_DAY, 1);
		}
		btKssj.setText(DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd HH:mm"));
		// The default end is 30 minutes after the default start, e.g. a 10:30 start gives 11:00.
		cal.add(Calendar.MINUTE, 30);
		btJssj.setText(DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd HH:mm"));
		
		// 1 means add and hides the edit button; 2 means edit and hides the add button; any other
		// value, including a missing extra, is view-only.
		int operateFlag = getIntent().getIntExtra("operateflag", 0);
		if (operateFlag == 1) {
			
			btEdit.setVisibility(View.GONE);
		}
		else if (operateFlag == 2) {
			
			btAdd.setVisibility(View.GONE);
			getTvTitle().setText("修改日程");
			// In edit mode the "model" extra fills the form, and its ActivityID is sent back when
			// the edit is saved.
			sr = (ServerRcModel) getIntent().getSerializableExtra("model");
			etZt.setText(sr.Subject);
			etDd.setText(sr.Location);
			btKssj.setText(sr.FromDateTime);
			btJssj.setText(sr.ToDateTime);
			etNr.setText(sr.ActivityDescription);
			// Importance codes map to spinner positions as "1"→0, "0"→1, "2"→2; any other code
			// leaves the spinner at its initial position.
			if (sr.Importance.equals("1")) {
				spZyx.setSelection(0);
			}
			else if (sr.Importance.equals("0")) {
				spZyx.setSelection(1);
			}
			else if (sr.Importance.equals("2")) {
				spZyx.setSelection(2);
			}
		}
		else {// 否则查看操作
			findViewById(R.id.llOperate).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btKssj || v == btJssj) {
			
			AlertUtil.chooseDateAndTime(this, v);
		}
		else if (v == btAdd) {
			// 判断时间
			Date ksDate = DateUtil.convertString2Date(btKssj.getText().toString(), "yyyy-MM-dd HH:mm");
			Date jsDate = DateUtil.convertString2Date(btJssj.getText().toString(), "yyyy-MM-dd HH:mm");
			
			// Only a start strictly later than the end is rejected; an equal start and end pass.
			if (ksDate.getTime() > jsDate.getTime()) {
				ToastUtil.toastWorning(this, "开始时间需要在结束时间之前!");
			}
			else {
				HashMap<String, Object> param = getPassMap();
				// A subject that is empty after trimming is replaced by a placeholder; otherwise
				// the untrimmed text is sent.
				param.put("Subject", etZt.getText().toString().trim().equals("") ? "无主题" : etZt.getText().toString());
				param.put("Location", etDd.getText().toString());
				param.put("ActivityDescription", etNr.getText().toString());
				// Inverse of the mapping in onCreate: position 0 gives "1", 1 gives "0", 2 gives
				// "2".
				String importance = "1";
				if (spZyx.getSelectedItemPosition() == 1) {
					importance = "0";
				}
				else if (spZyx.getSelectedItemPosition() == 2) {
					
					importance = "2";
				}
				param.put("Importance", importance);
				param.put("FromDateTime", btKssj.getText().toString());
				param.put("ToDateTime", btJssj.getText().toString());
				scheduleAddTaskId = new AddScheduleTask(this, param).startTask();
			}
			
		}
		else if (v == btEdit) {
			// 判断时间
			Date ksDate = DateUtil.convertString2Date(btKssj.getText().toString(), "yyyy-MM-dd HH:mm");
			Date jsDate = DateUtil.convertString2Date(btJssj.getText().toString(), "yyyy-MM-dd HH:mm");
			if (ksDate.getTime() > jsDate.getTime()) {
				ToastUtil.toastWorning(this, "开始时间需要在结束时间之前!");
			}
			else {
				HashMap<String, Object> param = getPassMap();
				// Same parameters as an add, plus the ActivityID of the record being edited.
				param.put("ActivityID", sr.ActivityID);
				param.put("Subject", etZt.getText().toString().trim().equals("") ? "无主题" : etZt.getText().toString());
				param.put("Location", etDd.getText().toString());
				param.put("ActivityDescription", etNr.getText().toString());
				String importance = "1";
				if (spZyx.getSelectedItemPosition() == 1) {
					importance = "0";
				}
				else if (spZyx.getSelectedItemPosition() == 2) {
					importance = "2";
				}
				param.put("Importance", importance);
				param.put("FromDateTime", btKssj.getText().toString());
				param.put("ToDateTime", btJssj.getText().toString());
				scheduleEditTaskId = new EditScheduleTask(this, param).startTask();
			}
		}
	}
	
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// The screen closes only when validateXML accepts the reply; otherwise it stays open with
		// the user's input.
		if (taskId == scheduleAddTaskId) {
			if (validateXML(obj)) {
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else if (taskId == scheduleEditTaskId) {
			if (validateXML(obj)) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
