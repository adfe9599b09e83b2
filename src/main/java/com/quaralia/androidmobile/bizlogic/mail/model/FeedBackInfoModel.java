/*
 * One feedback entry on a task mail: its text, author name and time.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 任务邮件的一条反馈
 */
public class FeedBackInfoModel {
	public String Content;
	public String DISPNAME;
	public String BackTime;
}
