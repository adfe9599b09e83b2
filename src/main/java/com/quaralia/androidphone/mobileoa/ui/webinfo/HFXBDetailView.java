/*
 * Shows the detail of one HFXB record. onCreate binds six text views, reads historyguid and hfxb
 * from the launching intent and calls getData. getData starts an HFXB_GetDetail_Task with those
 * two values added to the base map from getPassMap. The reply comes back through refreshUI and is
 * used only when its id matches getDetailId and it passes validateXML. Title, content and reply
 * opinion are cut from CDATA sections between fixed marker strings, while the post date, handling
 * user and handling date come from getXMLAtt.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.HashMap;

public class HFXBDetailView extends SuperPhonePage {
    /**
     * Holds the id returned by startTask, so that refreshUI can pass over replies that belong to
     * other tasks.
     */
    long getDetailId;
    TextView ettitle, etconfirmdate,etcontent,etdept,etreplydate,etreplycontent;
    String historyguid, hfxb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.hfxbdetailview, "内容详情");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ettitle = (TextView)findViewById(R.id.ettitle);
        etconfirmdate = (TextView)findViewById(R.id.etconfirmdate);
        etcontent = (TextView)findViewById(R.id.etcontent);
        etdept = (TextView)findViewById(R.id.etdept);
        etreplydate = (TextView)findViewById(R.id.etreplydate);
        etreplycontent = (TextView)findViewById(R.id.etreplycontent);
        historyguid = getIntent().getStringExtra("historyguid");
        hfxb = getIntent().getStringExtra("hfxb");
        getData();
    }

private void getData() {
    showTopProgressBar();
    // HFXB_GetDetail_Task reads url, namespace and ValidateData from this same map, so getPassMap
    // has to supply those keys alongside the two added here.
    HashMap<String, Object> params = getPassMap();
    params.put("historyguid", historyguid);
    params.put("hfxb", hfxb);
    getDetailId = new HFXB_GetDetail_Task(this, params).startTask();
}

    @Override
    public void refreshUI(long taskId, Object obj) {
        super.refreshUI(taskId, obj);
        // Replies to other tasks fall through untouched, and a reply that fails validateXML leaves
        // every field as the layout set it.
        if (taskId == getDetailId) {
            if (validateXML(obj)) {
                String bs = obj.toString();
                ettitle.setText(StringHelp.get2AttMid(bs, "<title><![CDATA[", "]]></title>"));
                String PostDate = StringHelp.getXMLAtt(bs, "PostDate");
                etconfirmdate.setText(PostDate);
                etcontent.setText(StringHelp.get2AttMid(bs, "<infocontent><![CDATA[", "]]></infocontent>"));
                String HandleUser = StringHelp.getXMLAtt(bs, "HandleUser");
                etdept.setText(HandleUser);
                String HandleDate = StringHelp.getXMLAtt(bs, "HandleDate");
                etreplydate.setText(HandleDate);
                etreplycontent.setText(StringHelp.get2AttMid(bs, "<ReplyOpinion><![CDATA[", "]]></ReplyOpinion>"));
            }
        }
    }
}
