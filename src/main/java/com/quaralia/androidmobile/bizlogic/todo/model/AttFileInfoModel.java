/*
 * A to-do attachment: name, download URL and a big-file flag string.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

/**
 * 待办附件
 */
public class AttFileInfoModel {
	public String AttFileName;
	public String DownLoadUrl;
	public String isBigFile;
}
