package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 取已办事宜的详情（材料、表单、流程）
 */
public class Handle_GetWaitHandleDetail_Done_Task extends EpointTask {

	public Handle_GetWaitHandleDetail_Done_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_GetWaitHandleDetail_Done", "UserGuid", "MessageItemGuid");
	}
}
