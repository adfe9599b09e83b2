/*
 * Runs off the UI thread to call the GetConsult web method for one page of HFXB records. It reads
 * url, namespace and ValidateData, plus the paging, keyword, BoxGroupID and puball values that
 * HFXBListView.getData put in the map. These are formatted into an XML paras document, and the raw
 * reply from WebServiceUtilDAL.start is returned for refreshUI to parse.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class HFXB_GetView_Task extends EpointTask
{
    /**
     * 构造方法，目前写法固定，不要修改
     * 
     * @param eab Activity父类实例
     * @param params 参数
     */
    public HFXB_GetView_Task(EpointActivityBase eab, Map<String, Object> params)
    {
        super(eab, params);
    }
    
    @Override
    public Object executeInSubThread()
    {
        String url = getParams().get("url").toString();
        String namespace = getParams().get("namespace").toString();
        String ValidateData = getParams().get("ValidateData").toString();
        // The integers put in by getData become strings here. For example, page 2 with size 20
        // sends <CurrentPageIndex>2</CurrentPageIndex><PageSize>20</PageSize>.
        String CurrentPageIndex = getParams().get("CurrentPageIndex").toString();
        String PageSize = getParams().get("PageSize").toString();
        // The keyword is passed through StringHelp.XMLSwitched before it is placed between the
        // Title tags.
        String Title = StringHelp.XMLSwitched(getParams().get("Title").toString());
        String BoxGroupID = getParams().get("BoxGroupID").toString();
        String puball = getParams().get("puball").toString();
        String method = "GetConsult";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(
                url, method, namespace);
        webservice.addProperty("ValidateData", ValidateData);

        String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><Title>%s</Title><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize><BoxGroupID>%s</BoxGroupID><puball>%s</puball></paras>";
        // The arguments follow the slot order of the template: Title, CurrentPageIndex, PageSize,
        // BoxGroupID, then puball.
        ParasXml = String.format(ParasXml, Title, CurrentPageIndex, PageSize,
                BoxGroupID, puball);
        webservice.addProperty("ParasXml", ParasXml);
        return webservice.start();
    }
    
}
