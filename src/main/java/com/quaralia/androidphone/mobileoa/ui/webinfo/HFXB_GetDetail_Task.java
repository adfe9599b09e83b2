/*
 * Runs off the UI thread to call the GetConsultDetail web method, sending ValidateData and a small
 * XML paras document with historyguid and hfxb. It returns the raw reply from
 * WebServiceUtilDAL.start for refreshUI to parse. All five values are read from the map with
 * toString, so each key must be present in the map passed in.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class HFXB_GetDetail_Task extends EpointTask
{
    /**
     * 构造方法，目前写法固定，不要修改
     * 
     * @param eab Activity父类实例
     * @param params 参数
     */
    public HFXB_GetDetail_Task(EpointActivityBase eab, Map<String, Object> params)
    {
        super(eab, params);
    }
    
    @Override
    public Object executeInSubThread()
    {
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String historyguid = getParams().get("historyguid").toString();
        String hfxb = getParams().get("hfxb").toString();
        
        String method = "GetConsultDetail";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(
                url, method, namespace);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><historyguid>%s</historyguid><hfxb>%s</hfxb></paras>";
        // The two values fill the %s slots in order: historyguid first, then hfxb.
        ParasXml = String.format(ParasXml, historyguid,hfxb);
        webservice.addProperty("ValidateData", ValidateData);
        webservice.addProperty("ParasXml", ParasXml);
        return webservice.start();
    }
    
}
