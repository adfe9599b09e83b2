/*
 * Shows one mail, fetched by its guid, in a WebView and offers attachment download, reply, forward
 * and task-mail actions. onCreate reads boxType and mailguid from the intent and starts the detail
 * task. refreshUI matches each finished task by the id stored when it was started, fills the
 * shared fields from the returned XML and builds the page. onClick then reads those fields, so
 * reply, forward and the attachment menu only carry data once the detail has loaded.
 * NeedTaskMonitor holds the task state ("0", "1" or "2"); it picks which menu the title button
 * shows, and the convert and end tasks move it forward.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.FileDownService;
import com.quaralia.androidmobile.bizlogic.mail.model.MailAttachModel;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_ConvertTask;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_GetDetail_Task;
import com.quaralia.androidmobile.bizlogic.mail.task.Mail_TaskEndTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailInBoxDetailView extends SuperPhonePage {
	WebView wv;

	/**
	 * Filled from the detail XML in refreshUI and read later by onClick when it builds the reply
	 * and forward intents.
	 */
	String MailContent,FROMDISPNAME,SENDTIME,Subject,MailGuid,ToUserDispNameList,ToUserGuidList,NeedTaskMonitor,boxType,FromUserGuid;
	/**
	 * Starts as an empty list, so the size checks in onClick work even when no attachment list was
	 * parsed.
	 */
	List<MailAttachModel> attachList = new ArrayList<MailAttachModel>();
	LinearLayout llOperation;
	Button btFj,btZf,btHf;

	public static final String NOT_TASK_MAIL = "0";//非任务邮件
	public static final String IS_TASK_MAIL = "1";//任务邮件
	public static final String END_TASK_MAIL = "2";//已完成任务邮件
	
	/**
	 * Ids returned by startTask, which refreshUI uses to tell which request a result belongs to;
	 * the convert and end ids stay 0 until those tasks are started.
	 */
	long getMailDetailTaskId,transferTaskMailTaskId,endTaskMailTaskId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.mailinboxdetailview, "邮件详情");

		boxType = getIntent().getStringExtra("boxType");
		MailGuid = getIntent().getStringExtra("mailguid");
		
		// The request starts before the views below are looked up. refreshUI writes to wv, btFj
		// and llOperation, so it relies on the result being delivered after onCreate has finished.
		getData(MailGuid);

		wv = (WebView) findViewById(R.id.wv);
		btHf = (Button) findViewById(R.id.btHf);
		btZf = (Button) findViewById(R.id.btZf);
		btFj = (Button) findViewById(R.id.btFj);
		btFj.setOnClickListener(this);
		btZf.setOnClickListener(this);
		btHf.setOnClickListener(this);
		
		llOperation = (LinearLayout) findViewById(R.id.llOperate);

		// For the box type MailMain sends with its outbox entry ("100001"), and below for its
		// recycle-bin entry ("100003"), reply and forward are hidden and only the attachment
		// button can remain.
		if ("100001".equals(boxType)) {
			btZf.setVisibility(View.GONE);
			btHf.setVisibility(View.GONE);
		}
		
		if(boxType.equals("100003")){
			btZf.setVisibility(View.GONE);
			btHf.setVisibility(View.GONE);
		}

		if(IS_TASK_MAIL.equals(boxType)||END_TASK_MAIL.equals(boxType)){
		}
	}

	private void getData(String _mailguid) {
		showTopProgressBar();
		HashMap<String, Object> param = getPassMap();
		param.put("MailGuid", _mailguid);
		//异步线程GetMailDetail
		getMailDetailTaskId = new Mail_GetDetail_Task(this, param).startTask();
	}

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);

		//更新UI
		//分开不同的请求，写不同的界面逻辑
		if(getMailDetailTaskId == (taskId)){
			if (validateXML(obj)){
				String xml = obj.toString();
				Subject = StringHelp.getXMLAtt(xml,"Subject");
				SENDTIME = StringHelp.getXMLAtt(xml,"SENDTIME");
				
				// The body is unescaped by XMLSwitchedOrigion and inserted into the page as
				// markup, unlike the header fields, which go through htmlText.
				MailContent = StringHelp.getXMLAtt(xml,"MailContent");
				MailContent = StringHelp.XMLSwitchedOrigion(MailContent);
				FROMDISPNAME = StringHelp.getXMLAtt(xml,"FROMDISPNAME");
				
				NeedTaskMonitor = StringHelp.getXMLAtt(xml,"NeedTaskMonitor");
				// The title button appears only once the detail has arrived, so NeedTaskMonitor is
				// already set when onClick opens its menu.
				getBtRight().setText("操作");
				getBtRight().setVisibility(View.VISIBLE);
				
				ToUserDispNameList = StringHelp.getXMLAtt(xml, "ToUserDispNameList");
				ToUserGuidList = StringHelp.getXMLAtt(xml, "ToUserGuidList");
				
				StringHelp.getXMLAtt(xml, "SecretUserDispNameList");
				StringHelp.getXMLAtt(xml, "SecretUserGuidList");
				
				StringHelp.getXMLAtt(xml, "ChaoSongUserGuidList");
				String ChaoSongUserDispNameList = StringHelp.getXMLAtt(xml, "ChaoSongUserDispNameList");
				String HasAttach = StringHelp.getXMLAtt(xml, "HasAttach");			
				
				FromUserGuid = StringHelp.getXMLAtt(xml, "FromUserGuid");
				
				String chaosongren = "";
				
				// The carbon-copy line is added only when the name list has non-blank text;
				// otherwise chaosongren stays empty and adds nothing to the page.
				if(ChaoSongUserDispNameList.trim().length()>0){
					chaosongren = String.format("<div id='epoint_sender'>抄送人：%s</div><hr/>", htmlText(ChaoSongUserDispNameList));
				}
				
				// The arguments fill the placeholders in order: style block, subject, sender, send
				// time, recipients, the optional cc block, and the body last.
				String disContent = String.format("%s<div id='oschina_title'>%s</div>" +
						"<div id='oschina_outline'>%s %s" +
						"</div></div>" +
						"<hr/><div id='epoint_sender'>收件人：%s</div><hr />" +
						"%s"+
						"%s", StringHelp.OschinaStyle,htmlText(Subject),htmlText(FROMDISPNAME),htmlText(SENDTIME),htmlText(ToUserDispNameList),chaosongren,MailContent);
				System.out.println(disContent);
				wv.loadDataWithBaseURL(null, disContent, "text/html", "utf-8",
						null);

				// With attachments, the button label shows the parsed count; for example, three
				// entries give "附件(3)".
				if ("1".equals(HasAttach)) {
					String ATTACHListXML = StringHelp.getXMLAttOut(xml, "ATTACHList");
					attachList = XMLUtil.DomAnalysisCommon(ATTACHListXML, MailAttachModel.class);
					btFj.setText("附件(" + attachList.size() + ")");
				} else {
					btFj.setVisibility(View.GONE);
					// In box "100001" reply and forward are already hidden, so with no attachment
					// the whole operation bar would be empty, and it is hidden too.
					if(boxType.equals("100001")){
						llOperation.setVisibility(View.GONE);
					}
				}
			}
		}else if(taskId == transferTaskMailTaskId){
			if(validateXML(obj)){
				// A successful conversion moves the state to task mail, so the next tap on the
				// title button offers ending the task and feedback instead of conversion.
				NeedTaskMonitor = IS_TASK_MAIL;
				ToastUtil.toastShort(this, "当前邮件已经转成任务邮件");
			}
			
		}else if(taskId == endTaskMailTaskId){
			if(validateXML(obj)){
				// After a task is ended, the title-button menu offers only feedback.
				NeedTaskMonitor = END_TASK_MAIL;
				ToastUtil.toastShort(this, "当前任务邮件已经完成结束操作");
			}
		}
		
	}

	/**
	 * Escapes HTML special characters in header text. A null value passes through, and
	 * String.format then prints it as "null".
	 */
	private static String htmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btFj) {
			// With an empty list, the tap does nothing.
			if (attachList.size() != 0) {
				String[] attstr = new String[attachList.size()];
				for (int i = 0; i < attachList.size(); i++) {
					attstr[i] = attachList.get(i).ATTACHFILENAME;
				}

				AlertUtil.showAlertMenu(this,
						"附件下载", attstr,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the tapped row; attstr was built in list order, so the
								// same index gives the matching model.
								MailAttachModel m = attachList.get(which);
								FileDownService.download(getContext(),getString(R.string.WebServiceType),m.DownLoadUrl,m.isBigFile,MailGuid,m.ATTACHFILENAME,InitView.attachdownMainPath);
							}
						});
			}
		} else if (v == btHf) {
			Intent intent = new Intent(this, MailSendView.class);
			intent.putExtra("EnterFlag", 2);
			intent.putExtra("MailTitle", Subject);
			// The reply goes only to the original sender, written as a one-entry list ending in
			// ";".
			intent.putExtra("ToUserDispNameList", FROMDISPNAME+";");
			intent.putExtra("ToUserGuidList", FromUserGuid+";");
			intent.putExtra("MailContent", MailContent);
			intent.putExtra("FROMDISPNAME", FROMDISPNAME);
			intent.putExtra("SENDTIME", SENDTIME);
			startActivity(intent);
		} else if (v == btZf) {
			Intent intent = new Intent(this, MailSendView.class);
			intent.putExtra("EnterFlag", 3);
			intent.putExtra("MailTitle", Subject);
			intent.putExtra("ZFAttachSize", attachList.size());

			// Names and guids are parallel arrays: index i in both describes the same attachment,
			// and ZFAttachSize gives their common length.
			String[] filenames = new String[attachList.size()];
			String[] fileguids = new String[attachList.size()];
			for(int i = 0;i<attachList.size();i++){
				filenames[i] = attachList.get(i).ATTACHFILENAME;
				fileguids[i] = attachList.get(i).AttachGuid;
			}
			
			intent.putExtra("filenames", filenames);
			intent.putExtra("fileguids", fileguids);
			
			intent.putExtra("MailContent", MailContent);
			intent.putExtra("FROMDISPNAME", FROMDISPNAME);
			intent.putExtra("SENDTIME", SENDTIME);
			startActivity(intent);
		} else if( v == getBtRight()){
			// Any other NeedTaskMonitor value, including null before the detail loads, shows no
			// menu.
			if(IS_TASK_MAIL.equals(NeedTaskMonitor)){
				AlertUtil.showAlertMenu(this, "操作选项", new String[]{"结束任务","反馈信息"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is "结束任务" (end task) and index 1 is "反馈信息" (feedback), following
						// the order of the item array.
						if(which ==0 ){
							showDialogMiddle("结束任务邮件中...");
							HashMap<String, Object> param = getPassMap();
							param.put("MailGuid", MailGuid);
							endTaskMailTaskId = new Mail_TaskEndTask(MailInBoxDetailView.this, param).startTask();
						}else if(which ==1 ){
							Intent intent = new Intent(MailInBoxDetailView.this,MailFeedBackListView.class);
							intent.putExtra("MailGuid", MailGuid);
							startActivity(intent);
						}
						
					}
				});
			}else if(NOT_TASK_MAIL.equals(NeedTaskMonitor)){
				AlertUtil.showAlertMenu(this, "操作选项", new String[]{"转任务邮件"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The menu has a single entry, so any selection starts the conversion.
						showDialogMiddle("转任务邮件中...");
						HashMap<String, Object> param = getPassMap();
						param.put("MailGuid", MailGuid);
						transferTaskMailTaskId = new Mail_ConvertTask(MailInBoxDetailView.this, param).startTask();
					}
				});
			}else if(END_TASK_MAIL.equals(NeedTaskMonitor)){
				AlertUtil.showAlertMenu(this, "操作选项", new String[]{"反馈信息"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MailInBoxDetailView.this,MailFeedBackListView.class);
						intent.putExtra("MailGuid", MailGuid);
						// Unlike the feedback path for an open task mail, this one also passes the
						// ended state to the feedback list.
						intent.putExtra("NeedTaskMonitor", NeedTaskMonitor);
						startActivity(intent);
					}
				});
			}
		}
	}
}
