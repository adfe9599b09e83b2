/*
 * Same request shape as the pending list, sent to Handle_GetHandleList_YiBan for done items:
 * UserGuid, KeyWord, page index, page size and HandleType, all required in params.
 */
package com.quaralia.androidmobile.bizlogic.todo.task;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 取当前用户的已办列表的一页，可按关键字查询
 */
public class Handle_GetHandleList_YiBan_Task extends EpointTask {

	public Handle_GetHandleList_YiBan_Task(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		return TodoWebService.start(getParams(), "Handle_GetHandleList_YiBan", "UserGuid",
				"KeyWord", "CurrentPageIndex", "PageSize", "HandleType");
	}
}
