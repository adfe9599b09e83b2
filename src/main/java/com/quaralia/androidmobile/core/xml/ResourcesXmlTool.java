/*
 * Reads skin settings from compiled res/xml files. A config file lists skins, each naming a string
 * resource and a skin file, and a skin file maps keys to resource ids. readSkinConfigure picks the
 * skin whose name text matches, then loads that file's item entries.
 */
package com.quaralia.androidmobile.core.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读取皮肤配置（res/xml）
 */
public class ResourcesXmlTool {
	/**
	 * 读取皮肤配置中的皮肤列表（skin节点的name、res属性），未给res的用skinXmlRes
	 */
	public static List<SkinInfo> getSkinInfo(Context con, int configXmlRes, int skinXmlRes) {
		List<SkinInfo> list = new ArrayList<SkinInfo>();
		XmlResourceParser xrp = con.getResources().getXml(configXmlRes);
		try {
			// A pull-parser loop over every event; only skin start tags are read, at any depth.
			for (int e = xrp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xrp.next()) {
				if (e == XmlPullParser.START_TAG && "skin".equals(xrp.getName())) {
					SkinInfo si = new SkinInfo();
					// name is read as a resource id, and 0 when it is absent.
					si.skinName = xrp.getAttributeResourceValue(null, "name", 0);
					si.skinRes = xrp.getAttributeResourceValue(null, "res", skinXmlRes);
					list.add(si);
				}
			}
		} catch (Exception e) {
			// A parse error keeps the skins read so far.
			e.printStackTrace();
		} finally {
			xrp.close();
		}
		return list;
	}

	/**
	 * 按皮肤名称找到皮肤xml（找不到时用skinXmlRes），返回其中item的key与资源id
	 */
	public static HashMap<String, Integer> readSkinConfigure(Context con, String skinName, int configXmlRes, int skinXmlRes) {
		int res = skinXmlRes;
		for (SkinInfo si : getSkinInfo(con, configXmlRes, skinXmlRes)) {
			// The name resource's text is compared, and with no break the last matching skin wins.
			// A skin with no name has id 0, for which getString throws.
			if (con.getString(si.skinName).equals(skinName)) {
				res = si.skinRes;
			}
		}
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		XmlResourceParser xrp = con.getResources().getXml(res);
		try {
			for (int e = xrp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xrp.next()) {
				if (e == XmlPullParser.START_TAG && "item".equals(xrp.getName())) {
					// A repeated key keeps the later value; a missing value attribute maps to 0.
					map.put(xrp.getAttributeValue(null, "key"), xrp.getAttributeResourceValue(null, "value", 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			xrp.close();
		}
		return map;
	}
}
