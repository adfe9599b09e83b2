/*
 * Shows one information item and its attachments. onCreate reads the item id from the intent and
 * starts the detail request. Its reply in refreshUI builds an HTML header from the intent extras,
 * appends the item's content, loads the page into the WebView, stores the parsed attachments and
 * only then starts the feedback list request. The attachment button offers the stored attachments
 * for download, and the feedback button opens the feedback list for the same id.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.common.FileDownService;
import com.quaralia.androidmobile.bizlogic.webinfo.model.AttachModel;
import com.quaralia.androidmobile.bizlogic.webinfo.task.FeedBackModel;
import com.quaralia.androidmobile.bizlogic.webinfo.task.GetFeedBackListTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXGKDetailView extends SuperPhonePage {
	long getDetailTaskId;
	LinearLayout llOperate;
	WebView wv;
	Button btFj;
	Button btFk;
	String InfoID;
	long getFeedBackListTaskId;
	/**
	 * Starts empty, so the attachment button does nothing until a valid detail reply replaces this
	 * list in refreshUI.
	 */
	List<AttachModel> attList = new ArrayList<AttachModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.webinfodetailview, "信息详情");
		wv = (WebView) findViewById(R.id.wv);
		wv.setBackgroundColor(Color.TRANSPARENT);
		llOperate=(LinearLayout)findViewById(R.id.llOperate);
		btFj = (Button) findViewById(R.id.btFj);
		btFj.setOnClickListener(this);
		btFk = (Button) findViewById(R.id.btFk);
		btFk.setOnClickListener(this);
		// The same id is sent in the detail request, as InfoGuid in the feedback request and
		// intent, and to each download.
		InfoID = getIntent().getStringExtra("InfoID");
		showTopProgressBar();
		HashMap<String, Object> params = getPassMap();
		params.put("InfoID", InfoID);
		// The returned id is kept so refreshUI can tell the detail reply from the feedback reply.
		getDetailTaskId = new XXGK_GetDetail_Task(this, params)
				.startTask();
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==btFj){
			if(attList.size()==0){
				return;
			}
			// Names are built in attList order, so the dialog's which index maps straight back to
			// attList.
			String[] attstr = new String[attList.size()];
			for(int i=0;i<attList.size();i++){
				attstr[i]=attList.get(i).AttFileName;
			}
			AlertUtil.showAlertMenu(this, "附件下载", attstr, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AttachModel m=attList.get(which);
					FileDownService.download(getContext(), getString(R.string.WebServiceType), m.DownLoadUrl, m.isBigFile, InfoID, m.AttFileName, InitView.attachdownMainPath);
				}
			});
		}else if(v==btFk){
			Intent i=new Intent(this,WebInfoFeedBackListView.class);
			i.putExtra("InfoGuid", InfoID);
			// This is passed on from this screen's own intent, and XXGKListView sets no
			// CategoryGuid extra, so null is forwarded when opened from there.
			i.putExtra("CategoryGuid", getIntent().getStringExtra("CategoryGuid"));
			startActivity(i);
		}
	}


	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// The feedback request is started only from a valid detail reply, so the two requests
		// always run in that order.
		if (getDetailTaskId == taskId) {
			if (validateXML(obj)) {
				String bs = obj.toString();
				String title=getIntent().getStringExtra("Title");
				String PostUserName=getIntent().getStringExtra("PostUserName");
				String PostDate=getIntent().getStringExtra("PostDate");
				
				// String.valueOf turns a null title or poster into the text null. The date keeps
				// only the part before the first space, so a value like day time shows just day.
				// XXGKListView passes an empty PostUserName, so the outline then shows only the
				// date.
				String disContent=String.format("%s<div id='oschina_title'>%s</div><div id='oschina_outline'>%s %s</div><hr />", StringHelp.OschinaStyle, TextUtils.htmlEncode(String.valueOf(title)),TextUtils.htmlEncode(String.valueOf(PostUserName)),TextUtils.htmlEncode(PostDate.split(" ")[0]));
				
				// The body is the text between the CDATA markers of infocontent and is not
				// HTML-encoded, so its markup renders below the header.
				String content=disContent+StringHelp.get2AttMid(bs, "<infocontent><![CDATA[", "]]></infocontent>");
				wv.loadDataWithBaseURL(null, content, "text/html","utf-8", null);
				attList = XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(bs, "AttachFiles"), AttachModel.class);
				HashMap<String, Object> params = getPassMap();
				params.put("InfoGuid", InfoID);
				params.put("CategoryGuid", getIntent().getStringExtra("CategoryGuid"));
				getFeedBackListTaskId = new GetFeedBackListTask(this, params).startTask();
			}
		}else if(taskId==getFeedBackListTaskId){
			
			// This reply is not checked with validateXML. The label changes only when items exist,
			// so three feedback items give 反馈(3) and zero leaves the layout's text.
			String FeedBackListXML=StringHelp.getAttOut(String.valueOf(obj), "FeedBackList");
			List<FeedBackModel> flist=XMLUtil.DomAnalysisCommon(FeedBackListXML, FeedBackModel.class);
			if(flist.size()>0){
				btFk.setText("反馈("+flist.size()+")");
			}
		}
	}
}
