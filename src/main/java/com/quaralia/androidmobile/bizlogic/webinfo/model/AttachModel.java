/*
 * Plain field holder for one attachment; every value is kept as a string.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 附件实体类: one attachment of an info item or a feedback entry.
 */
public class AttachModel {
	public String AttFileName, DownLoadUrl, isBigFile;
}
