package com.quaralia.androidmobile.core.xml;

/**
 * 皮肤配置中的一项
 */
public class SkinInfo {
	/** 皮肤名称（字符串资源id） */
	public int skinName;
	/** 皮肤xml资源id */
	public int skinRes;
}
