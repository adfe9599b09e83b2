/*
 * Formats, parses and splits dates with SimpleDateFormat and Calendar, using the default time zone
 * and locale.
 */
package com.quaralia.androidmobile.core.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理
 */
public class DateUtil {
	/** 24小时制日期时间格式 */
	public static final String DateFormat_24 = "yyyy-MM-dd HH:mm:ss";

	private static final String[] weekNames = { "日", "一", "二", "三", "四", "五", "六" };

	public static String convertDate(Date date, String pattern) {
		// A new formatter is made on each call, since SimpleDateFormat instances are not
		// thread-safe and none is shared here.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析日期，解析不了返回null
	 */
	public static Date convertString2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentTime() {
		return convertDate(new Date(), DateFormat_24);
	}

	/**
	 * 某月的天数，year为Date.getYear()的值（年份-1900），month为1-12
	 */
	@SuppressWarnings("deprecation")
	public static int getMonthLastDay(int year, int month) {
		// Date months are zero-based and day 0 rolls back one day. So month 4 gives the day before
		// May 1, which is April 30, and the method returns 30.
		return new Date(year, month, 0).getDate();
	}

	/**
	 * 星期几：星期日为0，星期一为1……星期六为6
	 */
	public static int getWeekByDateTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives Sunday 0
		// through Saturday 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 星期名称：1为日，2为一……7为六
	 */
	public static String getWeekNameByNum(int num) {
		// Takes 1 to 7, one more than getWeekByDateTime returns; 0 or 8 throws
		// ArrayIndexOutOfBoundsException.
		return weekNames[num - 1];
	}
}
