/*
 * Plain field holder for one feedback entry's name, time and content.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

/**
 * 反馈实体类: one feedback entry of the GetFeedBackList reply.
 */
public class FeedBackModel {
	public String DispName, BackTime, FeedBackContent;
}
