/*
 * Posts an opinion with next step and person through Handle_PostAuditOpinion; all six keys,
 * PDFContentPath included, must be in params, and the path is sent as text, not file content.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 提交待办的处理意见，送往下一步骤的处理人
 */
public class Handle_PostAuditOpinion_Task extends EpointTask {

	public Handle_PostAuditOpinion_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_PostAuditOpinion", "UserGuid", "NextPersonGuid", "Opinion",
				"MessageItemGuid", "NextStepGuid", "PDFContentPath");
	}
}
