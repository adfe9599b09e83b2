/*
 * Android screen that carries out one workflow operation on a to-do item. It reads the operation
 * and the current activity from the launching intent and adds one handler-picker row for each
 * target activity that the operation type and split type select. It then posts the opinion,
 * handlers, SMS flag and urgency through a background task. addPersonChoose sets each row's
 * EditText id to the target's hashCode and records it in idsList, so submitAction and
 * onActivityResult can find the row again. The picked user guids live in the EditText's plain tag
 * as a semicolon-joined string, and the target model sits under the id-keyed tag.
 */
package com.quaralia.androidphone.mobileoa.ui.todostandard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TransactorModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_DealWaitHandle_Task;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidphone.mobileoa.ui.contacts.ContactsListView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TodoStandardNextStepView extends SuperPhonePage {
	/**
	 * Operation selected on the previous screen; its OperationType, IsSongPY and
	 * Is_ShowOperationPage values steer both row building and submission.
	 */
	OperationInfoModel oim;
	ActivityInfoModel activityInfoModel;
	EditText etOpinion;
	Button btSubmit;
	LinearLayout llNextPersons;
	TextView tvCurrentOperation;
	CheckBox cbMSG;
	/**
	 * Urgency labels whose spinner positions 0, 1 and 2 become SendSms_JJCD values 1, 2 and 3 in
	 * submitAction.
	 */
	String[] jjcdStr = { "一般", "重要", "紧急" };
	Spinner spJjcd;
	/**
	 * Picker EditText ids in the order rows were added; the 送批办/送阅读 case in submitAction reads
	 * positions 0 and 1 by that order.
	 */
	List<Integer> idsList = new ArrayList<Integer>();
	/**
	 * Id returned by startTask, matched in refreshUI to pick out the submit result from other task
	 * results.
	 */
	long submitTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.todostandardnextstepview, "事项处理");
		etOpinion = (EditText) findViewById(R.id.etOpinion);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(this);
		llNextPersons = (LinearLayout) findViewById(R.id.llNextPersons);
		tvCurrentOperation = (TextView) findViewById(R.id.tvCurrentOperation);
		cbMSG = (CheckBox) findViewById(R.id.cbMSG);
		spJjcd = (Spinner) findViewById(R.id.spJjcd);

		// Both models are dereferenced below without checks, so the caller has to supply both
		// extras.
		oim = (OperationInfoModel) getIntent().getSerializableExtra(
				"OperationInfoModel");

		activityInfoModel = (ActivityInfoModel) getIntent().getSerializableExtra("activityInfoModel");
		// add jjcd
		ArrayAdapter<String> jjcdAdapter = ControlsHelp.getSPAdapter(this);
		for (String s : jjcdStr)
			jjcdAdapter.add(s);
		spJjcd.setAdapter(jjcdAdapter);

		// 显示办理步骤
		setOperationName(activityInfoModel.ActivityDispName, oim.OperationName);

		// For shift, a single target is used directly and several use the "fz30" index (default
		// 0). With none, a placeholder target is built with an empty guid, editable flag "10" and
		// empty lists, so the user picks people from contacts.
		if ("shift".equals(oim.OperationType)) {
			TargetActivityInfoModel targetActivity = null;
			if (oim.TargetActivityList.size() == 1) {
				targetActivity = oim.TargetActivityList.get(0);
			} else if (oim.TargetActivityList.size() > 1) {
				int index=getIntent().getIntExtra("fz30", 0);
				targetActivity=oim.TargetActivityList.get(index);
			} else {
				targetActivity = new TargetActivityInfoModel();
				targetActivity.ActivityName = "送" + oim.OperationName;
				targetActivity.ActivityGuid = "";
				targetActivity.DefaultTransactorList = new ArrayList<TransactorModel>();
				targetActivity.Is_TargetTransactor_Editable = "10";
				targetActivity.TransactorAllowMaxCount = "";
				targetActivity.TransactorFilterList = new ArrayList<TransactorModel>();
			}

			addPersonChoose(targetActivity);
		} else if ("back".equals(oim.OperationType)) {
			TargetActivityInfoModel targetActivity = null;
			if (oim.TargetActivityList.size() == 1) {
				targetActivity = oim.TargetActivityList.get(0);
			} else {
				int index=getIntent().getIntExtra("fz30", 0);
				targetActivity=oim.TargetActivityList.get(index);
			}

			addPersonChoose(targetActivity);
		} else if ("pass".equals(oim.OperationType)||"pass_transition".equals(oim.OperationType)) {

			// When IsSongPY is "1", rows are added only if PYNeedUsers is not "0". Two placeholder
			// rows are added, 送批办 first and 送阅读 second, and submitAction depends on that order.
			if ("1".equals(oim.IsSongPY)) {
				if (!"0".equals(oim.PYNeedUsers)) {
					TargetActivityInfoModel targetActivity1 = new TargetActivityInfoModel();
					targetActivity1.ActivityName = "送批办";
					targetActivity1.ActivityGuid = "";
					targetActivity1.DefaultTransactorList = new ArrayList<TransactorModel>();
					targetActivity1.Is_TargetTransactor_Editable = "10";
					targetActivity1.TransactorAllowMaxCount = "";
					targetActivity1.TransactorFilterList = new ArrayList<TransactorModel>();
					addPersonChoose(targetActivity1);
					TargetActivityInfoModel targetActivity2 = new TargetActivityInfoModel();
					targetActivity2.ActivityName = "送阅读";
					targetActivity2.ActivityGuid = "";
					targetActivity2.DefaultTransactorList = new ArrayList<TransactorModel>();
					targetActivity2.Is_TargetTransactor_Editable = "10";
					targetActivity2.TransactorAllowMaxCount = "";
					targetActivity2.TransactorFilterList = new ArrayList<TransactorModel>();
					addPersonChoose(targetActivity2);
				}

			} else {
				// SplitType "30" adds the one target chosen by "fz30", "20" adds each index in the
				// "fz20" array, and "10" adds every target. Any other value adds no rows.
				if (activityInfoModel.SplitType.equals("30")) {
					int fz30=getIntent().getIntExtra("fz30", 0);
					addPersonChoose(oim.TargetActivityList.get(fz30));
				} else if (activityInfoModel.SplitType.equals("20")) {
					int[] fz20=getIntent().getIntArrayExtra("fz20");
					for(int i=0;i<fz20.length;i++){
						addPersonChoose(oim.TargetActivityList.get(fz20[i]));
					}
				}else if (activityInfoModel.SplitType.equals("10")) {
					for (int i = 0; i < oim.TargetActivityList.size(); i++) {
						addPersonChoose(oim.TargetActivityList.get(i));
					}
				}
			}
		}

		// 如果设置不需要操作页面则直接提交
		if ("20".equals(oim.Is_ShowOperationPage)) {
			submitAction();
		}

	}

	/**
	 * Inflates one picker row for the target, fills in default handlers, wires the clear icon and
	 * the picker, and appends the row to llNextPersons.
	 */
	public void addPersonChoose(final TargetActivityInfoModel tai) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());

		// Per-row selection from the filter list, shared by the clear, checkbox and OK listeners
		// below.
		final List<TransactorModel> chooseFilterUser = new ArrayList<TransactorModel>();

		LinearLayout lln = (LinearLayout) mInflater.inflate(
				R.layout.nextpersoncontrol, null);

		TextView tvNextTitle = (TextView) lln.findViewById(R.id.tvNextTitle);
		final EditText etChoosePerson = (EditText) lln
				.findViewById(R.id.etChoosePerson);
		etChoosePerson.setId(tai.hashCode());
		// The keyed tag holds the target model for submitAction. The plain tag starts as an empty
		// string so getTag().toString() later never meets null.
		etChoosePerson.setTag(etChoosePerson.getId(), tai);
		etChoosePerson.setTag("");
		idsList.add(etChoosePerson.getId());

		ImageView ivDeletePersonChoose = (ImageView) lln
				.findViewById(R.id.ivDeletePersonChoose);

		// 添加清空事件
		ivDeletePersonChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etChoosePerson.setTag("");
				etChoosePerson.setText("");
				chooseFilterUser.clear();
			}
		});

		// 添加默认的处理人员
		if (tai.DefaultTransactorList.size() > 0) {
			String defaultguids = "";
			String defaultnames = "";
			for (TransactorModel t : tai.DefaultTransactorList) {
				defaultguids += t.UserGuid + ";";
				defaultnames += t.DisplayName + ";";
			}

			etChoosePerson.setText(defaultnames);
			etChoosePerson.setTag(defaultguids);
		}

		// 如果默认人员不可编辑，那么完全禁止，不显示清空标签
		if ("20".equals(tai.Is_TargetTransactor_Editable)) {
			ivDeletePersonChoose.setVisibility(View.GONE);
			etChoosePerson.setEnabled(false);
			lln.setVisibility(View.GONE);
		}

		etChoosePerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果可以编辑，并且过滤栏位不为空则从过滤列表中选择
				if (!"20".equals(tai.Is_TargetTransactor_Editable)) {
					if (tai.TransactorFilterList.size() > 0) {
						String[] names = new String[tai.TransactorFilterList
								.size()];
						boolean[] checkedItems = new boolean[names.length];

						// Items already in chooseFilterUser start checked, so reopening the dialog
						// shows earlier picks.
						for (int i = 0; i < names.length; i++) {
							names[i] = tai.TransactorFilterList.get(i).DisplayName;
							if (chooseFilterUser.contains(tai.TransactorFilterList
									.get(i)))
								checkedItems[i] = true;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setTitle("选择处理人");

						builder.setMultiChoiceItems(names, checkedItems,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {

										// Checking adds a user only if absent and unchecking
										// removes it, so the list holds each user once.
										if (isChecked) {
											if (!chooseFilterUser
													.contains(tai.TransactorFilterList
															.get(which)))
												chooseFilterUser
														.add(tai.TransactorFilterList
																.get(which));
										} else {
											if (chooseFilterUser
													.contains(tai.TransactorFilterList
															.get(which)))
												chooseFilterUser
														.remove(tai.TransactorFilterList
																.get(which));
										}
									}
								});
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// OK rebuilds the text and guid tag from chooseFilterUser
										// in the order users were checked, using the same "x;"
										// format as the defaults.
										String names = "";
										String guids = "";

										for (int i = 0; i < chooseFilterUser
												.size(); i++) {
											names += chooseFilterUser.get(i).DisplayName
													+ ";";
											guids += chooseFilterUser.get(i).UserGuid
													+ ";";
										}

										etChoosePerson.setText(names);
										etChoosePerson.setTag(guids);
									}
								});
						builder.setNegativeButton("取消", null);
						AlertDialog dialog = builder.create();
						dialog.show();

						return;
					}

					// Contacts receives the row's current names and guids. The EditText id is the
					// request code, so onActivityResult routes the answer back to this row.
					Intent intent = new Intent(getContext(),
							ContactsListView.class);
					intent.putExtra("names", etChoosePerson.getText().toString());
					intent.putExtra("guids",
							etChoosePerson.getTag() == null ? "" : etChoosePerson
									.getTag().toString());
					intent.putExtra("enterflag", 2);
					intent.putExtra("EnterClassName", getContext().getClass()
							.getName());
					startActivityForResult(intent, etChoosePerson.getId());
					System.out.println("ID:" + etChoosePerson.getId());
				}

			}
		});
		
		// The title shows the target activity name in red before the handler label.
		tvNextTitle.setText(Html.fromHtml("<font color=red>【"+tai.ActivityName+"】</font>处理人："));
		
		llNextPersons.addView(lln);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The submit button triggers the same path that auto-submit uses.
		if (v == btSubmit) {
			submitAction();
		}
	}

	// 提交事件，如果信息有不完善的要弹窗提示
	private void submitAction() {
		StringBuilder sb = new StringBuilder();

		// Parameters start from the inherited pass map. The two guid lists default to empty so
		// they are always present.
		HashMap<String, Object> params = getPassMap();
		params.put("PiBanUserGuidLst", "");
		params.put("YueDuUserGuidLst", "");

		// 送批阅并且需要选择批阅人员的情况
		if ("1".equals(oim.IsSongPY) && "1".equals(oim.PYNeedUsers)) {
			// The guid tags of the first two rows, 送批办 and 送阅读, are sent as raw semicolon strings.
			params.put("PiBanUserGuidLst", ((EditText) llNextPersons
					.findViewById(idsList.get(0))).getTag().toString());
			params.put("YueDuUserGuidLst", ((EditText) llNextPersons
					.findViewById(idsList.get(1))).getTag().toString());
		} else if (!"1".equals(oim.IsSongPY)
				|| !"0".equals(oim.PYNeedUsers)) {

			// Guid G with tag "u1;u2;" yields
			// <TargetActivityInfo><ActivityGuid>G</ActivityGuid><HandlePersonList><HandlePerson>u1</HandlePerson><HandlePerson>u2</HandlePerson></HandlePersonList></TargetActivityInfo>;
			// split drops the trailing empty piece.
			sb.append("<TargetActivityList>");

			for (int i = 0; i < idsList.size(); i++) {
				EditText et = (EditText) llNextPersons.findViewById(idsList
						.get(i));

				TargetActivityInfoModel t = (TargetActivityInfoModel) et
						.getTag(idsList.get(i));

				sb.append("<TargetActivityInfo>");
				sb.append("<ActivityGuid>");
				sb.append(t.ActivityGuid);
				sb.append("</ActivityGuid>");
				sb.append("<HandlePersonList>");
				String[] guids = et.getTag().toString().split(";");
				boolean isEnabled = et.isEnabled();
				// A visible, enabled row with no handler stops the whole submit after warning on
				// that field.
				if (!"20".equals(oim.Is_ShowOperationPage) && isEnabled &&  et.getTag().toString().length() == 0) {
					ControlsHelp.Check_EditText_Blank_Warning(et,"请选择处理人");
					return;
				}
				for (int j = 0; j < guids.length; j++) {
					sb.append("<HandlePerson>");
					sb.append(guids[j]);
					sb.append("</HandlePerson>");
				}
				sb.append("</HandlePersonList>");
				sb.append("</TargetActivityInfo>");
			}
			sb.append("</TargetActivityList>");
		}

		// An opinion is required when Is_RequireOpinion is "10", unless the page is being
		// auto-submitted.
		if (!"20".equals(oim.Is_ShowOperationPage)
				&& oim.Is_RequireOpinion.equals("10")
				&& etOpinion.getText().toString().length() == 0)
			ToastUtil.toastWorning(this, "必须添加意见！");
		else {

			params.put("MessageItemGuid",
					getIntent().getStringExtra("MessageItemGuid"));
			params.put("TargetActivityList", sb.toString());

			params.put("Opinion", etOpinion.getText().toString());
			params.put("OperationGuid", oim.OperationGuid);
			// The PDF path comes from a static field on the detail screen.
			params.put("PDFPath", TodoStandardDetailView.savePath);

			int sendmsg;
			if (cbMSG.isChecked())
				sendmsg = 1;
			else
				sendmsg = 0;

			params.put("SendSms", sendmsg + "");

			// Spinner positions 0, 1 and 2 become 1, 2 and 3; no selection leaves 0.
			int jjcdint = 0;
			if (spJjcd.getSelectedItemPosition() == 0)
				jjcdint = 1;
			else if (spJjcd.getSelectedItemPosition() == 1)
				jjcdint = 2;
			else if (spJjcd.getSelectedItemPosition() == 2)
				jjcdint = 3;

			params.put("SendSms_JJCD", jjcdint + "");

			showDialogMiddle("正在提交...");
			// The task id is kept so refreshUI can recognise this task's result.
			submitTaskId = new Handle_DealWaitHandle_Task(this, params)
					.startTask();
		}
	}

	// 选择人员返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// requestCode is the picker EditText's id, so the returned names and guids replace that
		// row's text and tag. Any other result code leaves the row unchanged.
		if (resultCode == RESULT_OK) {
			System.out.println("requestCode:"+requestCode);
			((EditText) llNextPersons.findViewById(requestCode)).setText(data
					.getStringExtra("names"));
			((EditText) llNextPersons.findViewById(requestCode)).setTag(data
					.getStringExtra("guids"));
		}
	}

	/**
	 * Shows the current step and the operation name in red within one HTML line.
	 */
	private void setOperationName(String stepName, String operateName) {
		tvCurrentOperation.setText(Html
				.fromHtml("当前步骤：<font color=red>"
						+ stepName
						+ "</font>；当前操作：<font color=red>"
						+ operateName + "</font>"));
	}

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Only the submit task's result is handled here. If validateXML accepts it, the screen
		// reports RESULT_OK to its caller and closes.
		if (taskId == submitTaskId)
			if (validateXML(obj)) {
				ToastUtil.toastLong(this, "处理成功");
				setResult(RESULT_OK);
				finish();
			}
	}
}
