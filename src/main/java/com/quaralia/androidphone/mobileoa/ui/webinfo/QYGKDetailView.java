/*
 * Shows one fixed information page in a WebView. onCreate hides the operation bar, then starts a
 * QYGK_GetDetail_Task with CateNum "001" added to the base parameter map. When refreshUI gets the
 * reply for getDetailTaskId and it passes validateXML, the HTML inside the infocontent CDATA
 * section is loaded into the WebView.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.webinfo.model.AttachModel;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息详情页
 */
public class QYGKDetailView extends SuperPhonePage
{
    WebView wv;
    
    LinearLayout llOperate;

    
    long getDetailTaskId, getFeedBackListTaskId;
    
    List<AttachModel> attList = new ArrayList<AttachModel>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.webinfodetailview, "区域概况");
        wv = (WebView)findViewById(R.id.wv);
        // A transparent color lets the layout background show behind the page.
        wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        llOperate = (LinearLayout)findViewById(R.id.llOperate);
        // The operation bar is hidden, and no buttons in it are wired up on this page.
        llOperate.setVisibility(View.GONE);

        showTopProgressBar();
        HashMap<String, Object> params = getPassMap();
        params.put("CateNum", "001");
        // QYGK_GetDetail_Task reads url, namespace and ValidateData from the map given by
        // getPassMap, next to the CateNum added here.
        getDetailTaskId = new QYGK_GetDetail_Task(this, params).startTask();
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);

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
                String content = StringHelp.get2AttMid(bs, "<infocontent><![CDATA[", "]]></infocontent>");
                // The base URL is null and the encoding is utf-8, so the HTML is shown as given
                // and relative links have no page address to resolve against.
                wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

        }        
    }
}
