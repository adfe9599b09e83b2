/*
 * Holds one main-menu tile: its icon, its title and the Intent to launch. The constructor creates
 * an empty Intent when none is given, adds the title as the viewtitle extra, and sets the target
 * class when one is given.
 */
package com.quaralia.androidphone.mobileoa.ui.main;

import android.content.Context;
import android.content.Intent;

/**
 * GridView上每个Item的Model实体类
 */
public class GVIcon {
	public int iconImage;
	public String iconTitle;
	public Class<?> intentviews;
	public Intent intent;
	public GVIcon(Context con,int iconImage,String iconTitle,Class<?> intentviews,Intent intent)
	{
		this.iconImage=iconImage;
		this.iconTitle=iconTitle;
		this.intentviews=intentviews;		
		if(intent==null)
		{
			intent=new Intent();
		}
		intent.putExtra("viewtitle", iconTitle);
		this.intent=intent;
		if(intentviews!=null)
		{
			this.intent.setClass(con, intentviews);
		}
	}
}
