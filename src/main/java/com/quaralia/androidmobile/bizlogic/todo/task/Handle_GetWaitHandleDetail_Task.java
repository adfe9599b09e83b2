/*
 * Fetches a pending standard-flow item through Handle_GetWaitHandleDetail and parses the operation
 * list of such a reply. getOperationInfoModelList makes one pass over start tags, keeping the
 * current operation, target activity, transactor list and transactor. Each container tag creates
 * or selects one of these objects, and each leaf tag's text goes into whichever of them is current
 * at that point.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import android.util.Xml;

import com.quaralia.androidmobile.bizlogic.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.bizlogic.todo.model.TransactorModel;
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
 * 取标准流程待办的详情：材料、表单、流程、当前活动及其操作
 */
public class Handle_GetWaitHandleDetail_Task extends EpointTask {

	public Handle_GetWaitHandleDetail_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_GetWaitHandleDetail", "UserGuid", "MessageItemGuid");
	}

	/**
	 * Reads &lt;OperationList&gt;&lt;OperationInfo&gt;… with its TargetActivityList of
	 * TargetActivityInfo, each with a DefaultTransactorList and a TransactorFilterList of
	 * Transactor; all lists are always set.
	 */
	public static List<OperationInfoModel> getOperationInfoModelList(String xml)
			throws XmlPullParserException, IOException {
		List<OperationInfoModel> list = new ArrayList<OperationInfoModel>();
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new StringReader(xml));
		OperationInfoModel op = null;
		TargetActivityInfoModel target = null;
		List<TransactorModel> transactors = null;
		TransactorModel t = null;
		// END_DOCUMENT ends the loop; other non-start events are skipped, and nextText moves past
		// each leaf's text to its end tag.
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			// Order in the XML decides ownership: a leaf fills the object opened by the latest
			// matching container tag.
			switch (p.getName()) {
			case "OperationInfo":
				op = new OperationInfoModel();
				op.TargetActivityList = new ArrayList<TargetActivityInfoModel>();
				list.add(op);
				break;
			case "TargetActivityInfo":
				target = new TargetActivityInfoModel();
				target.DefaultTransactorList = new ArrayList<TransactorModel>();
				target.TransactorFilterList = new ArrayList<TransactorModel>();
				// TargetActivityInfo must come after an OperationInfo, since it is added to op's
				// list.
				op.TargetActivityList.add(target);
				break;
			case "DefaultTransactorList":
				// Example: a Transactor under DefaultTransactorList goes into that list; once
				// TransactorFilterList opens, later Transactor tags go into the filter list
				// instead.
				transactors = target.DefaultTransactorList;
				break;
			case "TransactorFilterList":
				transactors = target.TransactorFilterList;
				break;
			case "Transactor":
				t = new TransactorModel();
				// Transactor must follow one of the two list tags, since transactors starts as
				// null.
				transactors.add(t);
				break;
			case "UserGuid":
				// UserGuid and DisplayName fill the latest Transactor, so one must have been
				// opened before them.
				t.UserGuid = p.nextText();
				break;
			case "DisplayName":
				t.DisplayName = p.nextText();
				break;
			case "ActivityGuid":
				// Activity fields fill the latest TargetActivityInfo, not the operation.
				target.ActivityGuid = p.nextText();
				break;
			case "ActivityName":
				target.ActivityName = p.nextText();
				break;
			case "Is_TargetTransactor_Editable":
				target.Is_TargetTransactor_Editable = p.nextText();
				break;
			case "TransactorAllowMaxCount":
				target.TransactorAllowMaxCount = p.nextText();
				break;
			case "OperationGuid":
				// Operation fields fill the latest OperationInfo, so they may come before or after
				// its TargetActivityList.
				op.OperationGuid = p.nextText();
				break;
			case "OperationName":
				op.OperationName = p.nextText();
				break;
			case "OperationType":
				op.OperationType = p.nextText();
				break;
			case "IsSongPY":
				op.IsSongPY = p.nextText();
				break;
			case "PYNeedUsers":
				op.PYNeedUsers = p.nextText();
				break;
			case "Is_ShowOperationPage":
				op.Is_ShowOperationPage = p.nextText();
				break;
			case "Is_RequireOpinion":
				op.Is_RequireOpinion = p.nextText();
				break;
			}
		}
		return list;
	}
}
