/*
 * Plain field holder for one feedback entry, with every value kept as a string.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 信息反馈实体类. AttachFiles holds the raw XML of the entry's attachment list.
 */
public class WebInfoFeedBackInfoModel {
	public String FeedBackContent, DispName, BackTime, AttachFiles;
}
