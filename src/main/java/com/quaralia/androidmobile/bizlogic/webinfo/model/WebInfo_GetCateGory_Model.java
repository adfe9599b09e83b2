/*
 * Plain field holder for one category row, in the column order WebInfoDb inserts.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 信息栏目实体类: one row of the category tree, saved by WebInfoDb.
 */
public class WebInfo_GetCateGory_Model {
	public String CategoryGuid, CateNum, CategoryName, ParentGuid;
}
