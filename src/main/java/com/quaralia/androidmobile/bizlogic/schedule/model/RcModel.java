/*
 * A calendar cell; serverRcList starts empty, never null, so callers can add schedules to it
 * directly.
 */
package com.quaralia.androidmobile.bizlogic.schedule.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日历的一个单元格
 */
public class RcModel {
	public Date date;
	public int day;
	/** -1 上个月, 0 当前显示的月, 1 下个月 **/
	public int monthType;
	/** 这一天的日程 **/
	public List<ServerRcModel> serverRcList = new ArrayList<ServerRcModel>();
}
