/*
 * Runs executeInSubThread on a new thread, then posts its result with an id to the page's
 * refreshUI on the main thread. The id lets a page running several tasks tell their results apart.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;

/**
 * 异步任务：executeInSubThread在工作线程执行，结果在主线程交给页面的refreshUI
 */
public abstract class EpointTask {
	/**
	 * Shared by all tasks; only nextId touches it, under the class lock.
	 */
	private static long taskCount = 0;
	private EpointActivityBase eab;
	private Map<String, Object> params;

	public EpointTask(EpointActivityBase eab, Map<String, Object> params) {
		this.eab = eab;
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public abstract Object executeInSubThread();

	/**
	 * 启动任务，返回任务id（从1开始，不重复）
	 */
	public long startTask() {
		final long taskId = nextId();
		new Thread() {
			public void run() {
				final Object result = executeInSubThread();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Runs even if the page has been closed in the meantime.
						eab.refreshUI(taskId, result);
					}
				});
			}
		}.start();
		return taskId;
	}

	private static synchronized long nextId() {
		// Pre-increment, so the first id is 1.
		return ++taskCount;
	}
}
