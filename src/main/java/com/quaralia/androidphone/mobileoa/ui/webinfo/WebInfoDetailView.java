/*
 * Shows one information item. onCreate starts a WebInfo_GetDetail_Task for the InfoID from the
 * intent. refreshUI renders a header built from the intent's Title, PostUserName and PostDate,
 * followed by the item's HTML content. The same reply supplies the attachment list, and only after
 * it arrives is a GetFeedBackListTask started, whose reply sets the feedback count on btFk. btFj
 * offers the attachments in a menu and downloads the chosen one, while btFk opens
 * WebInfoFeedBackListView with the item and category ids.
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

/**
 * 信息详情页
 */
public class WebInfoDetailView extends SuperPhonePage
{
    WebView wv;
    
    LinearLayout llOperate;
    
    Button btFj, btFk;
    
    String InfoID;
    
    /**
     * Ids of the two chained requests, which refreshUI uses to tell the detail reply from the
     * feedback reply.
     */
    long getDetailTaskId, getFeedBackListTaskId;
    
    /**
     * Starts empty and is replaced by the parsed AttachFiles of the detail reply. Until then, or
     * when the item has no attachments, tapping btFj shows nothing.
     */
    List<AttachModel> attList = new ArrayList<AttachModel>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.webinfodetailview, "信息详情");
        wv = (WebView)findViewById(R.id.wv);
        wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        llOperate = (LinearLayout)findViewById(R.id.llOperate);
        btFj = (Button)findViewById(R.id.btFj);
        btFj.setOnClickListener(this);
        btFk = (Button)findViewById(R.id.btFk);
        btFk.setOnClickListener(this);
        InfoID = getIntent().getStringExtra("InfoID");
        showTopProgressBar();
        HashMap<String, Object> params = getPassMap();
        params.put("InfoID", InfoID);
        getDetailTaskId = new WebInfo_GetDetail_Task(this, params).startTask();
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v == btFj)
        {
            if (attList.size() != 0)
            {
                // The menu entries are the file names in list order, so the index which given to
                // the listener selects the matching AttachModel.
                String[] attstr = new String[attList.size()];
                for (int i = 0; i < attList.size(); i++)
                {
                    attstr[i] = attList.get(i).AttFileName;
                }
                AlertUtil.showAlertMenu(WebInfoDetailView.this, "附件下载", attstr, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AttachModel m = attList.get(which);
                        FileDownService.download(getContext(), getString(R.string.WebServiceType), m.DownLoadUrl,
                                m.isBigFile, InfoID, m.AttFileName, InitView.attachdownMainPath);
                    }
                });
            }
        }
        else if (v == btFk)
        {
            Intent intent = new Intent(this, WebInfoFeedBackListView.class);
            intent.putExtra("InfoGuid", InfoID);
            // CategoryGuid is passed on exactly as this page received it in its own intent.
            intent.putExtra("CategoryGuid", getIntent().getStringExtra("CategoryGuid"));
            startActivity(intent);
        }
    }
    
    @Override
    public void refreshUI(long taskId, Object obj)
    {
        super.refreshUI(taskId, obj);
        if (getDetailTaskId == taskId)
        {
            if (validateXML(obj))
            {
                String bs = obj.toString();

                String title  = getIntent().getStringExtra("Title");
                String PostUserName = getIntent().getStringExtra("PostUserName");
                String PostDate = getIntent().getStringExtra("PostDate");
                // The header is the OschinaStyle block followed by a title line and an
                // author-and-date line. Each value is HTML-encoded, so characters such as < or &
                // show as text. String.valueOf turns a missing Title or PostUserName into the text
                // null, and only the part of PostDate before the first space is shown.
                String disContent = String.format("%s<div id='oschina_title'>%s</div><div id='oschina_outline'>%s %s</div><hr />",
                        StringHelp.OschinaStyle,
                        TextUtils.htmlEncode(String.valueOf(title)),
                        TextUtils.htmlEncode(String.valueOf(PostUserName)), 

                        TextUtils.htmlEncode(PostDate.split(" ")[0])
                        );
                String content =disContent +StringHelp.get2AttMid(bs, "<infocontent><![CDATA[", "]]></infocontent>");
                wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                // Attachments come from the same detail reply, and this assignment replaces the
                // whole list.
                attList = XMLUtil.DomAnalysisCommon(StringHelp.getXMLAttOut(bs, "AttachFiles"), AttachModel.class);
                HashMap<String, Object> params = getPassMap();
                params.put("InfoGuid", InfoID);
                params.put("CategoryGuid", getIntent().getStringExtra("CategoryGuid"));
                // The feedback request starts only after a valid detail reply, so a page whose
                // detail fails never gets a feedback count.
                getFeedBackListTaskId = new GetFeedBackListTask(this, params).startTask();
            }
        }
        else if (taskId == getFeedBackListTaskId)
        {
            // String.valueOf turns a null reply into the text null before the FeedBackList section
            // is cut out and parsed.
            List<FeedBackModel> flist = XMLUtil.DomAnalysisCommon(StringHelp.getAttOut(String.valueOf(obj), "FeedBackList"),
                    FeedBackModel.class);
            // The button label changes only when there is at least one feedback; for example,
            // three parsed entries show 反馈(3). With none, the button keeps its layout text.
            if (flist.size() > 0)
            {
                btFk.setText("反馈(" + flist.size() + ")");
            }
        }
    }
}
