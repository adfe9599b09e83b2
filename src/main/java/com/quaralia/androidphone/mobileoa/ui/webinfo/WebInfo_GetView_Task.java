/*
 * Requests one page of the information list from the GetInfoList web service method on a
 * background thread and returns the service result. Connection settings and paging and filter
 * values are read from the task parameters with toString, so every key must hold a non-null value.
 * They are placed into an XML parameter document sent alongside ValidateData. WebInfoListView
 * starts this task and receives its result in refreshUI under the returned task id.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class WebInfo_GetView_Task extends EpointTask {

    public WebInfo_GetView_Task(EpointActivityBase eab,
            Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        // Numeric parameters are turned into text here, e.g. an Integer page index of 2 becomes
        // "2" in the document.
        String CurrentPageIndex = getParams().get("CurrentPageIndex").toString();
        String PageSize = getParams().get("PageSize").toString();
        String Title = getParams().get("Title").toString();
        String CateNum = getParams().get("CateNum").toString();
        String IsHeadNews = getParams().get("IsHeadNews").toString();
        String method = "GetInfoList";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
                namespace);
        webservice.addProperty("ValidateData", ValidateData);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><Title>%s</Title><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize><CateNum>%s</CateNum><IsHeadNews>%s</IsHeadNews></paras>";
        // Only the title goes through StringHelp.XMLSwitched before being placed in the document;
        // the other values go in as their plain text.
        Title = StringHelp.XMLSwitched(Title);
        // Arguments follow the placeholder order: Title, CurrentPageIndex, PageSize, CateNum,
        // IsHeadNews.
        ParasXml = String.format(ParasXml, Title, CurrentPageIndex, PageSize, CateNum, IsHeadNews);
        webservice.addProperty("ParasXml", ParasXml);
        return webservice.start();
    }
}
