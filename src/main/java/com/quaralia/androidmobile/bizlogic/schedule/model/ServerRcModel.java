/*
 * Implements Serializable so an instance can be written out whole; every field, times and
 * importance included, stays a string.
 */
package com.quaralia.androidmobile.bizlogic.schedule.model;

import java.io.Serializable;

/**
 * 一条日程, 字段名与服务端返回的节点名相同; 时间为 "yyyy-MM-dd HH:mm"
 */
public class ServerRcModel implements Serializable {
	public String ActivityID;
	public String Subject;
	public String Location;
	public String FromDateTime;
	public String ToDateTime;
	public String ActivityDescription;
	/** "1" 无, "0" 低, "2" 高 **/
	public String Importance;
}
