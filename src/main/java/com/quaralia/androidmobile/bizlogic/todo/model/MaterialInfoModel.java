/*
 * A standard-flow material: name, download URL, big-file flag and type.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

/**
 * 标准流程的材料
 */
public class MaterialInfoModel {
	public String MaterialInstanceName;
	public String DownLoadUrl;
	public String isBigFile;
	public String MaterialType;
}
