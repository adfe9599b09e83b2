/*
 * Fetches a to-do's handling info through Handle_GetArchive and offers two static helpers for such
 * replies. getNextStepInfoList walks the next-step XML once with a pull parser, tracking the
 * current step, the current user list and the current user as it goes. pingProcessXML_WS turns
 * flow records into an html table, with each cell html-encoded.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.text.TextUtils;
import android.util.Xml;

import com.quaralia.androidmobile.bizlogic.todo.model.FlowInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.NextStepInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.UserInfoModel;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 取待办的办理信息：表单地址、流程记录、附件、下一步骤和退回步骤
 */
public class Handle_GetArchive_Task extends EpointTask {

	public Handle_GetArchive_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_GetArchive", "UserGuid", "MessageItemGuid");
	}

	/**
	 * Reads &lt;NextStepList&gt;&lt;NextStepInfo&gt;… with its DefaultHandleUserList and
	 * FilterHandleUserList of UserInfo; both user lists are always set.
	 */
	public static List<NextStepInfoModel> getNextStepInfoList(String xml)
			throws XmlPullParserException, IOException {
		List<NextStepInfoModel> list = new ArrayList<NextStepInfoModel>();
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(xml));
		NextStepInfoModel step = null;
		List<UserInfoModel> users = null;
		UserInfoModel user = null;
		// Only start tags matter; nextText consumes each leaf's text, so the loop resumes after
		// that leaf's end tag.
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			// Matching is by tag name alone; which object a leaf fills depends on the last
			// container start tag seen.
			switch (p.getName()) {
			case "NextStepInfo":
				step = new NextStepInfoModel();
				step.defaultHandleUserList = new ArrayList<UserInfoModel>();
				step.filterHandleUserList = new ArrayList<UserInfoModel>();
				list.add(step);
				break;
			case "DefaultHandleUserList":
				// Example: after DefaultHandleUserList opens, each UserInfo is appended to the
				// step's default list until FilterHandleUserList switches the target.
				users = step.defaultHandleUserList;
				break;
			case "FilterHandleUserList":
				users = step.filterHandleUserList;
				break;
			case "UserInfo":
				user = new UserInfoModel();
				// UserInfo must follow a DefaultHandleUserList or FilterHandleUserList tag, since
				// users starts as null.
				users.add(user);
				break;
			case "UserGuid":
				// UserGuid and UserName fill the most recently opened UserInfo.
				user.UserGuid = p.nextText();
				break;
			case "UserName":
				user.UserName = p.nextText();
				break;
			case "StepGuid":
				// Step fields fill the latest NextStepInfo, so they may come before or after its
				// user lists.
				step.StepGuid = p.nextText();
				break;
			case "StepName":
				step.StepName = p.nextText();
				break;
			case "CanEditUser":
				step.CanEditUser = p.nextText();
				break;
			}
		}
		return list;
	}

	/**
	 * The flow history as an html table for the 步骤 page.
	 */
	public static String pingProcessXML_WS(List<FlowInfoModel> flowList) {
		// The header fixes six columns; the loop below writes the same six fields in that order.
		String html = "<html><body><table border=\"1\" cellspacing=\"0\" width=\"100%\">"
				+ "<tr><th>步骤</th><th>办理人</th><th>操作</th><th>收到时间</th><th>处理时间</th><th>意见</th></tr>";
		for (FlowInfoModel f : flowList) {
			html += "<tr>";
			for (String s : new String[] { f.ActivityName, f.HandleUserName, f.OperationName,
					f.ReceiveDateTime, f.HandleDateTime, f.Opinion }) {
				// Encoding keeps < and & in names or opinions from being read as markup.
				html += "<td>" + TextUtils.htmlEncode(s) + "</td>";
			}
			html += "</tr>";
		}
		return html + "</table></body></html>";
	}
}
