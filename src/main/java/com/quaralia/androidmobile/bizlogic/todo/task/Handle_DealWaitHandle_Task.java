package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 按所选操作办理标准流程的待办，送往目标活动的处理人
 */
public class Handle_DealWaitHandle_Task extends EpointTask {

	public Handle_DealWaitHandle_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_DealWaitHandle", "UserGuid", "MessageItemGuid",
				"OperationGuid", "Opinion", "TargetActivityList", "PiBanUserGuidLst",
				"YueDuUserGuidLst", "PDFPath", "SendSms", "SendSms_JJCD");
	}
}
