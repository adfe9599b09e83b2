/*
 * Runs on a worker thread and requests one page of the item list by calling the web service method
 * GetXXgkInfoList. The keyword, page index, page size and CateNum are put into an XML document,
 * which is sent with the validation data. The raw result of WebServiceUtilDAL.start is returned.
 * Every key read here must be present in the params map, because a null value makes toString
 * throw.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class XXGK_GetView_Task extends EpointTask {

	public XXGK_GetView_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		String url = getParams().get("url").toString();
		String namespace = getParams().get("namespace").toString();
		String ValidateData = getParams().get("ValidateData").toString();

		// getData stores the page index and size as Integers, so toString gives their decimal
		// text.
		String CurrentPageIndex = getParams().get("CurrentPageIndex")
				.toString();
		String PageSize = getParams().get("PageSize").toString();
		// Only Title goes through StringHelp.XMLSwitched; the other values are inserted as they
		// are.
		String Title = StringHelp.XMLSwitched(getParams().get("Title")
				.toString());
		String CateNum = getParams().get("CateNum").toString();
		String method = "GetXXgkInfoList";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", ValidateData);
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><Title>%s</Title><CurrentPageIndex>%s</CurrentPageIndex><PageSize>%s</PageSize><CateNum>%s</CateNum></paras>";
		// Arguments follow the placeholder order. An empty keyword, page 2, size 20 and CateNum c
		// give
		// <Title></Title><CurrentPageIndex>2</CurrentPageIndex><PageSize>20</PageSize><CateNum>c</CateNum>.
		ParasXml = String.format(ParasXml, Title, CurrentPageIndex, PageSize, CateNum);
		webservice.addProperty("ParasXml", ParasXml);
		return webservice.start();
	}
}
