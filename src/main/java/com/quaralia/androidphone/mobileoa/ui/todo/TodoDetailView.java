package com.quaralia.androidphone.mobileoa.ui.todo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.FileDownService;
import com.quaralia.androidmobile.bizlogic.todo.model.AttFileInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.FlowInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.NextStepInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.PreStepInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_GetArchive_Task;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：待办详情
 *
 */
public class TodoDetailView extends SuperPhonePage {

	Button btZw, btBz, btFj;
	WebView wvZW, wvBZ;

	/**
	 * Each list starts empty and is replaced by refreshUI, so a menu opened before the reply
	 * arrives has no entries.
	 */
	List<AttFileInfoModel> attList = new ArrayList<AttFileInfoModel>();
	List<NextStepInfoModel> NextStepInfoList = new ArrayList<NextStepInfoModel>();
	List<PreStepInfoModel> presList = new ArrayList<PreStepInfoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.tododetailview, "待办详情");

		wvZW = (WebView) findViewById(R.id.wvZW);
		this.getLlContent().setBackgroundResource(R.color.white);
		wvBZ = (WebView) findViewById(R.id.wvBz);
		btZw = (Button) findViewById(R.id.btZw);
		btZw.setOnClickListener(this);
		btBz = (Button) findViewById(R.id.btBz);
		btBz.setOnClickListener(this);
		btFj = (Button) findViewById(R.id.btFj);
		btFj.setOnClickListener(this);

		// The right-hand title button becomes the step menu and is matched in onClick by comparing
		// against getBtRight().
		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("操作");

		getData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btZw) {
			wvZW.setVisibility(View.VISIBLE);
			wvBZ.setVisibility(View.GONE);
		} else if (v == btBz) {
			wvZW.setVisibility(View.GONE);
			wvBZ.setVisibility(View.VISIBLE);
		} else if (v == btFj) {
			// With no attachments the tap does nothing.
			if (attList.size() != 0) {
				String[] attstr = new String[attList.size()];
				for (int i = 0; i < attList.size(); i++) {
					attstr[i] = attList.get(i).AttFileName;
				}
				AlertUtil.showAlertMenu(this, "附件下载", attstr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the menu position, and attstr was built in attList
								// order, so it indexes attList directly.
								AttFileInfoModel m = attList.get(which);
								FileDownService.download(getContext(),
										getString(R.string.WebServiceType),
										m.DownLoadUrl, m.isBigFile, getIntent()
												.getStringExtra("MessageItemGuid"),
										m.AttFileName,
										InitView.attachdownMainPath);
							}
						});
			}
		} else if (v == this.getBtRight()) {
			// Back-steps fill the first presList.size() menu slots and next-steps follow. For
			// example, 2 back-steps and 3 next-steps give 5 entries, and choosing entry 3 maps to
			// NextStepInfoList index 1.
			int allStepsCount = presList.size() + NextStepInfoList.size();
			String[] steps = new String[allStepsCount];
			for (int i = 0; i < presList.size(); i++) {
				steps[i] = presList.get(i).StepName;
			}
			for (int i = 0; i < NextStepInfoList.size(); i++) {
				steps[i + presList.size()] = NextStepInfoList.get(i).StepName;
			}
			AlertUtil.showAlertMenu(this, "操作", steps,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which < presList.size()) {
								// 退回逻辑
								System.out.println("退回步骤");
							} else {
								// The step model travels as an extra and is read back with
								// getSerializableExtra. The same MessageItemGuid is forwarded for
								// the submit.
								Intent intent = new Intent(getContext(),
										TodoNextStepView.class);
								intent.putExtra("NextStepInfoModel",
										NextStepInfoList.get(which - presList.size()));
								intent.putExtra("MessageItemGuid",
										getIntent().getStringExtra("MessageItemGuid"));
								startActivityForResult(intent, 1001);
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1001 is the next-step screen, which returns RESULT_OK only after a successful
		// submit, so the handled item's detail page closes as well. Any other result leaves it
		// open.
		case 1001:
			switch (resultCode) {
			case RESULT_OK:
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the item guid to the base map from getPassMap and records the task id, so refreshUI can
	 * tell this reply apart from others delivered to the page.
	 */
	private void getData() {
		showTopProgressBar();
		HashMap<String, Object> params = getPassMap();
		params.put("MessageItemGuid",
				getIntent().getStringExtra("MessageItemGuid"));
		getHandleGetArchiveTaskID = new Handle_GetArchive_Task(this, params)
				.startTask();
	}

	long getHandleGetArchiveTaskID;

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Only the archive task's reply is handled, and only when validateXML accepts it.
		if (taskId == getHandleGetArchiveTaskID) {
			if (validateXML(obj)) {
				String bs = obj.toString();

				// The form tab loads a server URL, while the flow tab gets HTML built locally from
				// the parsed FlowInfoLst entries.
				String FormShowUrl = StringHelp.getXMLAtt(bs, "FormShowUrl");
				wvZW.loadUrl(FormShowUrl);

				String FlowInfoLstXML = StringHelp.getXMLAttOut(bs, "FlowInfoLst");
				List<FlowInfoModel> flowList = XMLUtil.DomAnalysisCommon(
						FlowInfoLstXML, FlowInfoModel.class);
				String bsstr = Handle_GetArchive_Task.pingProcessXML_WS(flowList);
				wvBZ.loadDataWithBaseURL(null, bsstr, "text/html", "utf-8", null);

				// attList is replaced, not appended. With 3 attachments the button reads "附件(3)";
				// with none it keeps its layout text.
				String AttFileInfoLstXML = StringHelp.getXMLAttOut(bs, "AttFileInfoLst");
				attList = XMLUtil.DomAnalysisCommon(AttFileInfoLstXML,
						AttFileInfoModel.class);
				if (attList.size() > 0) {
					btFj.setText("附件(" + attList.size() + ")");
				}

				String NextStepInfoLstXML = StringHelp.getXMLAttOut(bs, "NextStepList");
				// If parsing throws, the trace is printed and NextStepInfoList keeps its earlier
				// value, which is empty on the first reply, so the menu then shows only
				// back-steps.
				try {
					NextStepInfoList = Handle_GetArchive_Task
							.getNextStepInfoList(NextStepInfoLstXML);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String PreStepListXML = StringHelp.getXMLAttOut(bs, "PreStepList");
				presList = XMLUtil.DomAnalysisCommon(PreStepListXML,
						PreStepInfoModel.class);
				System.out.println("退回按钮：" + presList.size());

				// CanPDFSign is only shown in a long toast and changes no control.
				String CanPDFSign = StringHelp.getXMLAtt(bs, "CanPDFSign");
				ToastUtil.toastLong(TodoDetailView.this, "允许手写：" + CanPDFSign);

				StringHelp.getXMLAtt(bs, "PDFFileContent");
			}
		}
	}
}
