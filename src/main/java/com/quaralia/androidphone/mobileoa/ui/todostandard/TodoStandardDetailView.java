package com.quaralia.androidphone.mobileoa.ui.todostandard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.FileDownService;
import com.quaralia.androidmobile.bizlogic.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.FlowInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.MaterialInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_GetWaitHandleDetail_Done_Task;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_GetWaitHandleDetail_Task;
import com.quaralia.androidmobile.bizlogic.todo.task.Handle_ReadWaitHandle_Task;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import dallaVex.DallaVexUtil;

/**
 * 待办标准视图
 */
public class TodoStandardDetailView extends SuperPhonePage {
	ImageView ivSave, ivSetting, ivWrite, ivCx, ivPre, ivNext;
	Button btZw, btBz, btFj;
	WebView wvZW;
	LinearLayout llNextBtn, llWirteOperate, llPDFContent;
	ListView lvBz;
	/**
	 * Set only inside the pre-draw listener in refreshUI, first from
	 * getLastNonConfigurationInstance and otherwise by constructing a new DallaVexUtil.
	 */
	private DallaVexUtil core;
	/**
	 * Format template with one %s for the package name; onCreate overwrites this static field with
	 * the formatted path. A second format call finds no %s and returns the path unchanged.
	 */
	public static String savePath = "data/data/%s/files/wstemp.pdf";
	/**
	 * Stays null until the first pre-draw after a detail result arrives with isWrite "1"; the
	 * undo, page, write and operation-button handlers all call it.
	 */
	DJContentView contentView;
	String MessageItemGuid, todoFlag;
	ActivityInfoModel activityInfoModel;
	/**
	 * Ids returned by startTask; refreshUI compares the incoming taskId against them to tell the
	 * detail result from the read-mark result.
	 */
	long getWaitHandleDetailTaskID, setwaitreadtaskid;
	/**
	 * Holds only attachments kept by refreshUI's filter, in response order, so a menu index in
	 * onClick maps directly to an element.
	 */
	List<MaterialInfoModel> mlist = new ArrayList<MaterialInfoModel>();
	List<OperationInfoModel> OperationInfoList = new ArrayList<OperationInfoModel>();
	List<FlowInfoModel> flowList = new ArrayList<FlowInfoModel>();

	/**
	 * 当前ContentView的操作状态
	 */
	private int state = 0;
	/**
	 * Read in onCreate after getData has started; "SW" and "FW" are the only values that change
	 * the layout here.
	 */
	String FileType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the %s in the template with this app's package name, giving a path under the
		// app's own files directory.
		savePath = String.format(savePath, PhoneHelp.getPackageName(this));
		File f = new File(savePath);
		// Any PDF left at this path from an earlier save is deleted before the new detail loads.
		if (f.exists()) {
			f.delete();
		}

		addContentViewAndTitle(R.layout.todostandarddetailview, "待办详情");
		ivWrite = (ImageView) findViewById(R.id.ivWrite);
		ivWrite.setOnClickListener(this);
		ivCx = (ImageView) findViewById(R.id.ivCx);
		ivCx.setOnClickListener(this);

		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivPre = (ImageView) findViewById(R.id.ivPre);
		ivNext.setOnClickListener(this);
		ivPre.setOnClickListener(this);

		ivSave = (ImageView) findViewById(R.id.ivSave);
		ivSetting = (ImageView) findViewById(R.id.ivSetting);
		ivSetting.setVisibility(View.GONE);
		ivSave.setVisibility(View.GONE);
		MessageItemGuid = getIntent().getStringExtra("MessageItemGuid");
		todoFlag = getIntent().getStringExtra("todoFlag");
		llWirteOperate = (LinearLayout) findViewById(R.id.llWirteOperate);
		llPDFContent = (LinearLayout) findViewById(R.id.llPDFContent);
		llNextBtn = (LinearLayout) findViewById(R.id.llNextBtn);
		wvZW = (WebView) findViewById(R.id.wvZW);

		// These settings let the form page start scaled to the screen width and be pinch-zoomed,
		// with the default zoom set to FAR.
		wvZW.getSettings().setBuiltInZoomControls(true);
		wvZW.getSettings().setLoadWithOverviewMode(true);
		wvZW.getSettings().setUseWideViewPort(true);
		wvZW.getSettings().setSupportZoom(true);
		wvZW.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		getLlContent().setBackgroundResource(R.color.white);

		lvBz = (ListView) findViewById(R.id.lvBz);

		btZw = (Button) findViewById(R.id.btZw);
		btZw.setOnClickListener(this);
		btBz = (Button) findViewById(R.id.btBz);
		btBz.setOnClickListener(this);
		btFj = (Button) findViewById(R.id.btFj);
		btFj.setOnClickListener(this);

		getData();

		FileType = getIntent().getStringExtra("FileType");

		// For these two types the title-bar right button becomes the handwriting toggle. With
		// isWrite "1" it is shown and the web view is hidden in favour of the PDF container;
		// otherwise the web view shows and the button stays hidden.
		if (FileType.equals("SW") || FileType.equals("FW")) {
			llPDFContent.setVisibility(View.VISIBLE);
			getBtRight().setText("手写");
			if (dbUtil.getConfigValue("isWrite").equals("1")) {
				wvZW.setVisibility(View.GONE);
				getBtRight().setVisibility(View.VISIBLE);
			} else {
				wvZW.setVisibility(View.VISIBLE);
				getBtRight().setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Branches compare the clicked view by identity; the parent class handles the click first.
		if (v == btFj) {
			// With no attachments the button does nothing. Otherwise the menu lists names in mlist
			// order, and the chosen index downloads that entry into InitView.attachdownMainPath.
			if (mlist.size() != 0) {
				String[] attstr = new String[mlist.size()];
				for (int i = 0; i < mlist.size(); i++) {
					attstr[i] = mlist.get(i).MaterialInstanceName;
				}
				AlertUtil.showAlertMenu(this, "附件下载", attstr,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MaterialInfoModel m = mlist.get(which);
								FileDownService.download(getContext(),
										getString(R.string.WebServiceType),
										m.DownLoadUrl, m.isBigFile,
										MessageItemGuid, m.MaterialInstanceName,
										InitView.attachdownMainPath);

							}
						});
			}
		} else if (v == btZw) {
			// The body tab hides the steps list and shows either the PDF container or the web
			// view, chosen again from isWrite on each tap.
			lvBz.setVisibility(View.GONE);
			if (dbUtil.getConfigValue("isWrite").equals("1")) {
				wvZW.setVisibility(View.GONE);
				llPDFContent.setVisibility(View.VISIBLE);
			} else {
				wvZW.setVisibility(View.VISIBLE);
				llPDFContent.setVisibility(View.GONE);
			}
		} else if (v == btBz) {
			wvZW.setVisibility(View.GONE);
			lvBz.setVisibility(View.VISIBLE);
			llPDFContent.setVisibility(View.GONE);

		} else if (v == this.getBtRight()) { // 手写按钮
			// Shows or hides the handwriting toolbar on each tap of the title-bar button.
			if (llWirteOperate.getVisibility() == View.GONE) {
				llWirteOperate.setVisibility(View.VISIBLE);
			} else {
				llWirteOperate.setVisibility(View.GONE);
			}
		} else if (v == ivWrite) { // 手写和扫描按钮
			setScanOrWrite();
		} else if (v == ivCx) { // 撤销按钮
			// Undo removes the last stroke and also leaves handwriting mode, so the toggle starts
			// again from state 0.
			state = 0;
			contentView.setCurrAction(0);
			ivWrite.getBackground().setAlpha(0);
			contentView.undoAll(false);
		} else if (v == ivPre) {
			contentView.changePage(-1);
		} else if (v == ivNext) {
			contentView.changePage(1);
		}
	}

	/**
	 * 手写和扫描切换
	 */
	public void setScanOrWrite() {
		// Pen settings are applied on every tap. State 0 or 3 moves to 4, turns the icon yellow at
		// full alpha and sets action 4. State 4 returns to 0 with the background alpha at 0 and
		// action 0. Any other state value changes nothing beyond the pen settings.
		contentView.setPenProp(6, 250);
		if (state == 0 || state == 3) {
			state = 4;
			ivWrite.getBackground().setAlpha(255);
			ivWrite.setBackgroundColor(Color.YELLOW);
			contentView.setCurrAction(4);
		} else if (state == 4) {
			state = 0;
			ivWrite.getBackground().setAlpha(0);
			contentView.setCurrAction(0);
		}
	}

	/**
	 * 从网络获取数据
	 */
	private void getData() {
		showTopProgressBar();
		HashMap<String, Object> params = getPassMap();
		params.put("MessageItemGuid", MessageItemGuid);
		if ("1".equals(todoFlag)) {
			getTvTitle().setText("已办详情");
			getWaitHandleDetailTaskID = new Handle_GetWaitHandleDetail_Done_Task(
					TodoStandardDetailView.this, params).startTask();
		} else {
			getTvTitle().setText("待办详情");
			getWaitHandleDetailTaskID = new Handle_GetWaitHandleDetail_Task(
					TodoStandardDetailView.this, params).startTask();
		}
	}

	/**
	 * Makes the pre-draw listener build the PDF view only once. It stays true if DallaVexUtil
	 * construction throws, so the next pre-draw retries.
	 */
	private boolean isListener = true;

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// 获取流程标准的数据
		if (taskId == getWaitHandleDetailTaskID) {
			// A response that fails validateXML closes the screen.
			if (validateXML(obj)) {
				final String bs = obj.toString();
				// Materials of type "Form" and those with isBigFile "1" are dropped. For example,
				// a Form, a big file and one document leave mlist with one entry and the button
				// reads "附件(1)".
				String MaterialListXML = StringHelp.getXMLAttOut(bs,
						"MaterialList");
				List<MaterialInfoModel> mlistTemp = XMLUtil
						.DomAnalysisCommon(MaterialListXML,
								MaterialInfoModel.class);
				for (int i = 0; i < mlistTemp.size(); i++) {
					MaterialInfoModel mim = mlistTemp.get(i);
					if (!mim.MaterialType.equals("Form")
							&& !mim.isBigFile.equals("1")) {
						mlist.add(mim);
					}
				}
				if (mlist.size() > 0) {
					btFj.setText("附件(" + mlist.size() + ")");
				}

				String FormShowUrl = StringHelp.getXMLAtt(bs, "FormShowUrl");
				wvZW.loadUrl(FormShowUrl);
				String FlowInfoLstXML = StringHelp.getXMLAttOut(bs,
						"FlowInfoLst");
				// The adapter reads the flowList field on each call, so it reflects the list
				// assigned here.
				flowList = XMLUtil.DomAnalysisCommon(FlowInfoLstXML,
						FlowInfoModel.class);
				LV_BZAdapter bzadapter = new LV_BZAdapter();
				lvBz.setAdapter(bzadapter);

				// With WaitRead "1" the operation bar is hidden and the server is told the item
				// has been read. Otherwise the operation buttons are built from OperationList.
				if (StringHelp.getXMLAtt(bs, "WaitRead").equals("1")) {
					// 没有操作按钮的
					llNextBtn.setVisibility(View.GONE);
					WaitReadTask(MessageItemGuid);
				} else {
					// 有操作按钮的
					String OperationListXML = StringHelp.getXMLAttOut(bs,
							"OperationList");
					AddButton(OperationListXML);
				}

				/**
				 * 手写功能
				 */
				// 获取签章后的pdf文件流
				if (dbUtil.getConfigValue("isWrite").equals("1")) {
					// Creation of the PDF view waits until llPDFContent is about to draw. The
					// listener is never removed; after the first success isListener turns every
					// later call into a no-op. Returning true lets each frame draw.
					llPDFContent.getViewTreeObserver().addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {
									if (isListener) {
										if (null == core) {
											core = (DallaVexUtil) getLastNonConfigurationInstance();
										}
										if (null == core) {
											try {
												core = new DallaVexUtil();
											} catch (Exception ex) {
												// isListener is still true here, so the frame draws
												// and the next pre-draw tries again.
												return isListener;
											}
										}
										String pdfFileContent = StringHelp
												.getXMLAtt(bs, "PDFFileContent");
										// PDFFileContent is Base64 text; the decoded bytes are
										// passed straight to the DJContentView constructor.
										byte[] pdfcontent = Base64.decode(
												pdfFileContent,
												Base64.DEFAULT);
										System.out.println("PDF大小："
												+ pdfFileContent.length());
										contentView = new DJContentView(
												TodoStandardDetailView.this,
												pdfcontent);
										llPDFContent.addView(contentView);
										isListener = false;
									}
									return true;
								}

							});
				}

				// Parsed after AddButton has run, but the buttons only read activityInfoModel when
				// clicked, so it is filled by then. SplitType later picks the branch-choice path.
				activityInfoModel = new ActivityInfoModel();
				String activityInfoXML = StringHelp.getXMLAtt(bs,
						"ActivityInfo");
				activityInfoModel.ActivityGuid = StringHelp.getXMLAtt(
						activityInfoXML, "ActivityGuid");
				activityInfoModel.ActivityName = StringHelp.getXMLAtt(
						activityInfoXML, "ActivityName");
				activityInfoModel.ActivityDispName = StringHelp.getXMLAtt(
						activityInfoXML, "ActivityDispName");
				activityInfoModel.SplitType = StringHelp.getXMLAtt(
						activityInfoXML, "SplitType");
				activityInfoModel.ApplicationConfig = StringHelp.getXMLAtt(
						activityInfoXML, "ApplicationConfig");
				activityInfoModel.Note = StringHelp.getXMLAtt(activityInfoXML,
						"Note");
			} else {
				finish();
			}
		} else if (setwaitreadtaskid == taskId) {
			// The read-mark result is only logged.
			if (validateXML(obj)) {
				Log.i("WaitRead", obj.toString());
			}
		}

	}

	/**
	 * 无任何操作动作的时候，无操作按钮，认为即为读取的时候，访问该方法进行状态修改
	 * 
	 * @param MessageItemGuid
	 */
	public void WaitReadTask(String MessageItemGuid) {
		// Sends the same MessageItemGuid as the detail request; its result is routed in refreshUI
		// by setwaitreadtaskid.
		HashMap<String, Object> params = getPassMap();
		params.put("MessageItemGuid", MessageItemGuid);
		setwaitreadtaskid = new Handle_ReadWaitHandle_Task(
				TodoStandardDetailView.this, params).startTask();
	}

	/**
	 * 按照节点信息添加下步操作按钮
	 * 
	 * @param OperationListXML
	 */
	public void AddButton(String OperationListXML) {
		// On a parse error the trace is printed and OperationInfoList keeps its earlier value,
		// initially empty, so no buttons are added.
		try {
			OperationInfoList = Handle_GetWaitHandleDetail_Task
					.getOperationInfoModelList(OperationListXML);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < OperationInfoList.size(); i++) {
			final OperationInfoModel oim = OperationInfoList.get(i);
			Button btn = (Button) LayoutInflater.from(getContext()).inflate(
					R.layout.todonextbutton, null);
			btn.setText(oim.OperationName);
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 手写模式下先保存批注后的文件
					if (dbUtil.getConfigValue("isWrite").equals("1")) {
						System.out.println(new File(savePath).getParent());
						File dir = new File(new File(savePath).getParent());
						if (!dir.exists()) {
							dir.mkdirs();
						}
						int returnsave = contentView.saveFile(savePath);
						System.out.println("return save=" + returnsave);
					}

					// 根据按钮类型进行区分
					if ("shift".equals(oim.OperationType)) {
						Intent intent = new Intent(getContext(),
								TodoStandardNextStepView.class);
						intent.putExtra("MessageItemGuid", MessageItemGuid);
						intent.putExtra("OperationInfoModel", oim);
						intent.putExtra("activityInfoModel", activityInfoModel);
						intent.putExtra("fz30", 0);
						startActivityForResult(intent, 1001);
					} else if ("back".equals(oim.OperationType)) {
						// For "back", no targets or exactly one target sends fz30 0. Several
						// targets show a chooser, and the picked index becomes fz30; for example,
						// picking the second of three sends 1.
						if (oim.TargetActivityList == null
								|| oim.TargetActivityList.size() == 0) {

							Intent intent = new Intent(getContext(),
									TodoStandardNextStepView.class);
							intent.putExtra("MessageItemGuid", MessageItemGuid);
							intent.putExtra("OperationInfoModel", oim);
							intent.putExtra("activityInfoModel", activityInfoModel);
							intent.putExtra("fz30", 0);
							startActivityForResult(intent, 1001);
						} else if (oim.TargetActivityList.size() != 1) {
							String[] activityNames = new String[oim.TargetActivityList
									.size()];
							for (int k = 0; k < activityNames.length; k++) {
								activityNames[k] = oim.TargetActivityList
										.get(k).ActivityName;
							}
							AlertUtil.showAlertMenu(getContext(), "请选择分支活动",
									activityNames,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													getContext(),
													TodoStandardNextStepView.class);
											intent.putExtra(
													"OperationInfoModel", oim);
											intent.putExtra(
													"activityInfoModel",
													activityInfoModel);
											intent.putExtra("MessageItemGuid",
													MessageItemGuid);
											intent.putExtra("fz30", which);
											startActivityForResult(intent, 1001);
										}
									});
						} else {
							Intent intent = new Intent(getContext(),
									TodoStandardNextStepView.class);
							intent.putExtra("MessageItemGuid", MessageItemGuid);
							intent.putExtra("OperationInfoModel", oim);
							intent.putExtra("activityInfoModel", activityInfoModel);
							intent.putExtra("fz30", 0);
							startActivityForResult(intent, 1001);
						}
					} else if ("pass".equals(oim.OperationType)
							|| "pass_transition".equals(oim.OperationType)) {
						// 根据分支类型进行选择
						if (activityInfoModel.SplitType.equals("10")) {
							Intent intent = new Intent(getContext(),
									TodoStandardNextStepView.class);
							intent.putExtra("MessageItemGuid", MessageItemGuid);
							intent.putExtra("OperationInfoModel", oim);
							intent.putExtra("activityInfoModel", activityInfoModel);
							startActivityForResult(intent, 1001);
						} else if (activityInfoModel.SplitType.equals("30")) {
							// With IsSongPY "1" the branch choice is skipped and fz30 is 0;
							// otherwise the same chooser logic as "back" applies.
							if ("1".equals(oim.IsSongPY)) {
								Intent intent = new Intent(getContext(),
										TodoStandardNextStepView.class);
								intent.putExtra("MessageItemGuid",
										MessageItemGuid);
								intent.putExtra("OperationInfoModel", oim);
								intent.putExtra("activityInfoModel", activityInfoModel);
								intent.putExtra("fz30", 0);
								startActivityForResult(intent, 1001);
							} else {
								// 进行分支活动选择
								if (oim.TargetActivityList.size() != 1) {
									String[] activityNames = new String[oim.TargetActivityList
											.size()];
									for (int k = 0; k < activityNames.length; k++) {
										activityNames[k] = oim.TargetActivityList
												.get(k).ActivityName;
									}
									AlertUtil.showAlertMenu(getContext(),
											"请选择分支活动", activityNames,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															getContext(),
															TodoStandardNextStepView.class);
													intent.putExtra(
															"OperationInfoModel",
															oim);
													intent.putExtra(
															"activityInfoModel",
															activityInfoModel);
													intent.putExtra(
															"MessageItemGuid",
															MessageItemGuid);
													intent.putExtra("fz30",
															which);
													startActivityForResult(
															intent, 1001);
												}
											});
								} else {
									Intent intent = new Intent(getContext(),
											TodoStandardNextStepView.class);
									intent.putExtra("MessageItemGuid",
											MessageItemGuid);
									intent.putExtra("OperationInfoModel", oim);
									intent.putExtra("activityInfoModel", activityInfoModel);
									intent.putExtra("fz30", 0);
									startActivityForResult(intent, 1001);
								}
							}
						} else if (activityInfoModel.SplitType.equals("20")) {
							// 进行多选选择
							String[] activityNames = new String[oim.TargetActivityList
									.size()];
							for (int k = 0; k < activityNames.length; k++) {
								activityNames[k] = oim.TargetActivityList
										.get(k).ActivityName;
							}
							// No initial selections are passed, so every box starts unchecked,
							// matching this array's default false values; the listener keeps the
							// two in step.
							final boolean[] checkflag = new boolean[activityNames.length];
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setTitle("请选择分支活动");
							builder.setMultiChoiceItems(activityNames,
									null,
									new DialogInterface.OnMultiChoiceClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which, boolean isChecked) {
											if (isChecked) {
												checkflag[which] = true;
											} else {
												checkflag[which] = false;
											}
										}
									});
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Collects checked indices in ascending order; for
											// example, checking the first and third of three
											// targets sends fz20 as {0, 2}. Confirming with
											// nothing checked sends an empty array.
											List<Integer> clist = new ArrayList<Integer>();
											for (int i = 0; i < checkflag.length; i++) {
												if (checkflag[i]) {
													clist.add(i);
												}
											}
											int[] chooseArray = new int[clist
													.size()];
											for (int i = 0; i < chooseArray.length; i++) {
												chooseArray[i] = clist.get(i);
											}

											Intent intent = new Intent(
													getContext(),
													TodoStandardNextStepView.class);
											intent.putExtra(
													"OperationInfoModel", oim);
											intent.putExtra("MessageItemGuid",
													MessageItemGuid);
											intent.putExtra(
													"activityInfoModel",
													activityInfoModel);
											intent.putExtra("fz20",
													chooseArray);
											startActivityForResult(intent, 1001);
										}
									});
							// Cancel only closes the dialog.
							builder.setNegativeButton("取消", null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}
			});

			llNextBtn.addView(btn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from a next-step screen closes this detail; any other result leaves it
		// open.
		if (requestCode == 1001) {
			switch (resultCode) {
			case RESULT_OK:
				this.finish();
				break;
			}
		}
	}

	/**
	 * Row count follows the flowList field. getItem and getItemId return fixed values, and getView
	 * reads flowList by position.
	 */
	class LV_BZAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return flowList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// Recycled rows reuse the ViewHolder stored as the view's tag, so the six TextViews
			// are looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.todo_bzlistlayout,
						null);
				holder.tvBz = (TextView) convertView.findViewById(R.id.tvBz);
				holder.tvBlr = (TextView) convertView.findViewById(R.id.tvBlr);
				holder.tvCz = (TextView) convertView.findViewById(R.id.tvCz);
				holder.tvSdsj = (TextView) convertView
						.findViewById(R.id.tvSdsj);
				holder.tvClsj = (TextView) convertView
						.findViewById(R.id.tvClsj);
				holder.tvClyj = (TextView) convertView
						.findViewById(R.id.tvClyj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FlowInfoModel flowInfo = flowList.get(position);
			holder.tvBz.setText("步骤：" + flowInfo.ActivityName);
			holder.tvBlr.setText("办理人：" + flowInfo.HandleUserName);
			holder.tvCz.setText("操作：" + flowInfo.OperationName);
			holder.tvSdsj.setText("收到时间：" + flowInfo.ReceiveDateTime);
			holder.tvClsj.setText("处理时间：" + flowInfo.HandleDateTime);
			holder.tvClyj.setText("意见：" + flowInfo.Opinion);
			return convertView;
		}

	}

	/**
	 * Caches the six text views of one step row so getView can refill them without calling
	 * findViewById again.
	 */
	public class ViewHolder {
		public TextView tvBz;
		public TextView tvBlr;
		public TextView tvCz;
		public TextView tvSdsj;
		public TextView tvClsj;
		public TextView tvClyj;
	}
}
