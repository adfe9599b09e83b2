package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 把只读的待阅事宜标记为已阅
 */
public class Handle_ReadWaitHandle_Task extends EpointTask {

	public Handle_ReadWaitHandle_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_ReadWaitHandle", "UserGuid", "MessageItemGuid");
	}
}
