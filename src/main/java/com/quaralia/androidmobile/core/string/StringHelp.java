/*
 * Plain substring helpers that pull the first tagged value out of XML text, plus XML escaping and
 * unescaping. No parser is used, so tags must appear literally as <tag>, with no attributes.
 */
package com.quaralia.androidmobile.core.string;

/**
 * 字符串和xml片段处理
 */
public class StringHelp {
	/** 详情页面的样式 */
	public static final String OschinaStyle = "<style type='text/css'>"
			+ "body{font-size:16px;line-height:1.6;color:#333;margin:8px;word-wrap:break-word;}"
			+ "#oschina_title{color:#000;font-size:20px;font-weight:bold;text-align:center;margin:8px 0;}"
			+ "#oschina_outline{color:#888;font-size:13px;text-align:center;}"
			+ "#epoint_sender{color:#555;font-size:14px;}"
			+ "img{max-width:100%;}</style>";

	/**
	 * 取第一个&lt;tag&gt;与&lt;/tag&gt;之间的内容（不含标签）
	 */
	public static String getXMLAtt(String xml, String tag) {
		// Example: getXMLAtt("<a><b>1</b></a>", "b") gives "1", while "<b x='1'>" would not match.
		return mid(xml, "<" + tag + ">", "</" + tag + ">", false);
	}

	/**
	 * 取第一个&lt;tag&gt;...&lt;/tag&gt;（含标签）
	 */
	public static String getXMLAttOut(String xml, String tag) {
		// With the same input, this gives "<b>1</b>".
		return mid(xml, "<" + tag + ">", "</" + tag + ">", true);
	}

	public static String getAttOut(String xml, String tag) {
		return getXMLAttOut(xml, tag);
	}

	/**
	 * 取begin与其后第一个end之间的内容
	 */
	public static String get2AttMid(String src, String begin, String end) {
		return mid(src, begin, end, false);
	}

	/**
	 * A null input, or a missing begin or end marker, gives "" rather than null, so callers can
	 * compare the result without null checks.
	 */
	private static String mid(String s, String begin, String end, boolean withMarks) {
		if (s == null) {
			return "";
		}
		int b = s.indexOf(begin);
		if (b == -1) {
			return "";
		}
		// end is searched only after the begin marker, so an earlier end cannot produce a reversed
		// range.
		int e = s.indexOf(end, b + begin.length());
		if (e == -1) {
			return "";
		}
		return withMarks ? s.substring(b, e + end.length()) : s.substring(b + begin.length(), e);
	}

	/**
	 * xml转义
	 */
	public static String XMLSwitched(String s) {
		// & is replaced first; otherwise "<" would become "&lt;" and then "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * xml反转义
	 */
	public static String XMLSwitchedOrigion(String s) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
