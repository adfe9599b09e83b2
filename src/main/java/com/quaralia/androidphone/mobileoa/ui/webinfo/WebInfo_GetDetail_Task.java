/*
 * Fetches one information item's detail by calling the GetInfoDetail web service method on a
 * background thread and returns what the service call returns. url, namespace, ValidateData and
 * InfoID are read from the task parameters with toString, so each key must hold a non-null value.
 * The request sends ValidateData and an XML parameter document that carries InfoID.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class WebInfo_GetDetail_Task extends EpointTask {

    public WebInfo_GetDetail_Task(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String InfoID = getParams().get("InfoID").toString();
        String method = "GetInfoDetail";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
                namespace);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><InfoID>%s</InfoID></paras>";
        // String.format places InfoID's text directly between the InfoID tags.
        ParasXml = String.format(ParasXml, InfoID);
        webservice.addProperty("ValidateData", ValidateData);
        webservice.addProperty("ParasXml", ParasXml);
        return webservice.start();
    }
}
