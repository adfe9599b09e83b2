/*
 * Collects the next handlers and an opinion for one chosen next step, then submits them with
 * Handle_PostAuditOpinion_Task. The step model and MessageItemGuid come from the Intent.
 * etPersonChoose shows handler names and its tag holds the matching guids, each followed by ";",
 * and every path that changes the names also sets the tag. Handlers come from the step's defaults,
 * a multi-choice dialog over filterHandleUserList, or ContactsListView when that list is empty.
 */
package com.quaralia.androidphone.mobileoa.ui.todo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.todo.model.NextStepInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.UserInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_PostAuditOpinion_Task;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidphone.mobileoa.ui.contacts.ContactsListView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：待办处理
 *
 */
public class TodoNextStepView extends SuperPhonePage {
	private Button cleanButton;
	private Button deal_btn;
	private EditText task_opinion;
	private TextView task_progress;
	private Button opitionButton;

	private ImageView ivDeletePersonChoose, ivPersonChoose;
	private EditText etPersonChoose;
	NextStepInfoModel nm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.wsnextstepsignview, "事项处理");

		cleanButton = (Button) findViewById(R.id.cleanButton);
		cleanButton.setOnClickListener(this);

		deal_btn = (Button) findViewById(R.id.deal_btn);
		deal_btn.setOnClickListener(this);

		task_opinion = (EditText) findViewById(R.id.task_opinion);
		opitionButton = (Button) findViewById(R.id.opitionButton);
		opitionButton.setOnClickListener(this);
		ivDeletePersonChoose = (ImageView) findViewById(R.id.ivDeletePersonChoose);
		ivDeletePersonChoose.setOnClickListener(this);
		etPersonChoose = (EditText) findViewById(R.id.etPersonChoose);
		ivPersonChoose = (ImageView) findViewById(R.id.ivPersonChoose);
		ivPersonChoose.setOnClickListener(this);

		title1 = (TextView) findViewById(R.id.title1);
		// The tag starts as an empty string so the default guids below can be appended to it.
		etPersonChoose.setTag("");

		nm = (NextStepInfoModel) getIntent().getSerializableExtra("NextStepInfoModel");
		title1.setText(Html.fromHtml("下一步" + "<font color=red>【" + nm.StepName
				+ "】</font>处理人"));
		// CanEditUser "0" locks the handler choice and hides the chooser icons. With no default
		// users the field is hidden too, which also skips the empty-handler check on submit.
		if (nm.CanEditUser.equals("0")) {
			ivDeletePersonChoose.setVisibility(View.GONE);
			ivPersonChoose.setVisibility(View.GONE);
			if (nm.defaultHandleUserList.size() == 0) {
				etPersonChoose.setVisibility(View.GONE);
			}
		}
		// Users A and B with guids g1 and g2 give the text "A;B;" and the tag "g1;g2;".
		if (nm.defaultHandleUserList.size() > 0) {
			for (UserInfoModel u : nm.defaultHandleUserList) {
				etPersonChoose.setText(etPersonChoose.getText() + u.UserName + ";");
				etPersonChoose.setTag(etPersonChoose.getTag() + u.UserGuid + ";");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == deal_btn) {
			// The check applies only while the field is visible, and text of only spaces counts as
			// empty.
			if ((etPersonChoose.getVisibility() == View.VISIBLE)
					&& (etPersonChoose.getText().toString().trim().length() == 0)) {
				ToastUtil.toastWorning(TodoNextStepView.this, "请选择下一步处理人！");
				return;
			} else {
				showDialogMiddle("正在提交...");
				HashMap<String, Object> params = getPassMap();
				// The guid string from the tag, not the displayed names, is sent as
				// NextPersonGuid. PDFContentPath is always empty from this page.
				params.put("NextPersonGuid", etPersonChoose.getTag());
				params.put("Opinion", task_opinion.getText());
				params.put("MessageItemGuid",
						getIntent().getStringExtra("MessageItemGuid"));
				params.put("NextStepGuid", nm.StepGuid);
				params.put("PDFContentPath", "");
				submitOpinionTaskID = new Handle_PostAuditOpinion_Task(this, params).startTask();
			}
		} else if (v == ivPersonChoose) {
			if (nm.filterHandleUserList.size() > 0) {
				String[] names = new String[nm.filterHandleUserList.size()];
				boolean[] checkedItems = new boolean[nm.filterHandleUserList.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = nm.filterHandleUserList.get(i).UserName;
					// Ticks are restored from chooseFilterUser, so users picked earlier appear
					// checked when the dialog reopens.
					if (chooseFilterUser.contains(nm.filterHandleUserList.get(i))) {
						checkedItems[i] = true;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择处理人");

				builder.setMultiChoiceItems(names, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Each tick change updates chooseFilterUser at once, and the
								// contains checks keep a user from being added twice.
								if (isChecked) {
									if (!chooseFilterUser.contains(nm.filterHandleUserList.get(which))) {
										chooseFilterUser.add(nm.filterHandleUserList.get(which));
									}
								} else {
									if (chooseFilterUser.contains(nm.filterHandleUserList.get(which))) {
										chooseFilterUser.remove(nm.filterHandleUserList.get(which));
									}
								}
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirm rebuilds both text and tag from chooseFilterUser alone,
								// in tick order, replacing any default users shown before.
								String names = "";
								String guids = "";
								for (int i = 0; i < chooseFilterUser.size(); i++) {
									names += chooseFilterUser.get(i).UserName
											+ ";";
									guids += chooseFilterUser.get(i).UserGuid
											+ ";";
								}
								etPersonChoose.setText(names);
								etPersonChoose.setTag(guids);
							}
						});
				builder.setNegativeButton("取消", null);
				final AlertDialog dialog = builder.create();

				dialog.show();
			} else {
				// The current names and guids are passed in, and the picker's choice comes back
				// through onActivityResult under the same two keys.
				Intent intent = new Intent(this, ContactsListView.class);
				intent.putExtra("names", etPersonChoose.getText().toString());
				intent.putExtra("guids", etPersonChoose.getTag().toString());
				intent.putExtra("enterflag", 2);
				intent.putExtra("EnterClassName", this.getClass().getName());
				startActivityForResult(intent, 1001);
			}
		} else if (v == ivDeletePersonChoose) {
			// Clearing also empties chooseFilterUser, so the dialog reopens with nothing ticked.
			etPersonChoose.setText("");
			etPersonChoose.setTag("");
			chooseFilterUser.clear();
		}
	}

	/**
	 * Users ticked in the dialog, in the order they were ticked. The list outlives each dialog and
	 * is emptied only by the delete icon.
	 */
	List<UserInfoModel> chooseFilterUser = new ArrayList<UserInfoModel>();
	long submitOpinionTaskID;

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == submitOpinionTaskID) {
			if (validateXML(obj)) {
				System.out.println(obj.toString());
				ToastUtil.toastShort(TodoNextStepView.this, "处理成功");
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			switch (resultCode) {
			case RESULT_OK:
				// Text and tag are replaced together from the picker's "names" and "guids" extras,
				// and other result codes keep the current choice.
				etPersonChoose.setText(data.getStringExtra("names"));
				etPersonChoose.setTag(data.getStringExtra("guids"));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private TextView title1;
}
