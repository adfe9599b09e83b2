/*
 * Runs off the UI thread to call the GetInfoFirstDetail web method with ValidateData and an XML
 * paras document carrying CateNum. It returns the raw reply from WebServiceUtilDAL.start. url,
 * namespace, ValidateData and CateNum are each read from the map with toString.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class QYGK_GetDetail_Task extends EpointTask
{
    /**
     * 构造方法，目前写法固定，不要修改
     * 
     * @param eab Activity父类实例
     * @param params 参数
     */
    public QYGK_GetDetail_Task(EpointActivityBase eab, Map<String, Object> params)
    {
        super(eab, params);
    }
    
    @Override
    public Object executeInSubThread()
    {
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        String CateNum = getParams().get("CateNum").toString();
        String method = "GetInfoFirstDetail";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(
                url, method, namespace);
        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><CateNum>%s</CateNum></paras>";
        // CateNum fills the only slot; for example, "001" from QYGKDetailView gives
        // <CateNum>001</CateNum>.
        ParasXml = String.format(ParasXml, CateNum);
        webservice.addProperty("ValidateData", ValidateData);
        webservice.addProperty("ParasXml", ParasXml);
        return webservice.start();
    }
    
}
