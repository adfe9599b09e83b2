package com.quaralia.androidmobile.bizlogic.dbservice;

/**
 * config的key规则
 */
public class ConfigKey {
    //记住密码按钮
	public final static String rempass = "rempass";
	//自动登录按钮
	public final static String autologin = "autologin";
	
	//当前选择的皮肤名称
	public final static String skinName = "skinName";
	//登录用户ID号loginid
	public final static String loginid = "loginid";
	//登录用户密码
	public final static String pw_un = "pw_un";
	//登录用户显示名
	public final static String displayname = "displayname";
	//登录用户的userguid
	public final static String userguid = "userguid";
	//是否是登陆的
	public final static String isLogin = "isLogin";
	//判断是否全屏
	public final static String isFullScreen = "isFullScreen";
	//时间差
	public final static String dsTime = "dsTime";
	//用户baseouguid
	public final static String BaseOuGuid = "BaseOuGuid";
	//判断是否手写
	public final static String isWrite = "isWrite";
	//webService 地址
	public final static String webserviceurl = "webserviceurl";
}
