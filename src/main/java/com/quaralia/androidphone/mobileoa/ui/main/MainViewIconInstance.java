/*
 * Builds the fixed, ordered list of nine main-screen tiles. Five open list screens that differ
 * only by their CateNum extra. Two open HFXBListView and differ by their BoxGroupID and puball
 * extras. One opens QYGKDetailView. The last has no target class and uses a view action on a web
 * address instead. The list order is the grid order in MainView.
 */
package com.quaralia.androidphone.mobileoa.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.webinfo.HFXBListView;
import com.quaralia.androidphone.mobileoa.ui.webinfo.QYGKDetailView;
import com.quaralia.androidphone.mobileoa.ui.webinfo.WebInfoListView;
import com.quaralia.androidphone.mobileoa.ui.webinfo.XXGKListView;

import java.util.ArrayList;
import java.util.List;

public class MainViewIconInstance {
	
	public List<GVIcon> iconDataSource(Context con)
	{
		List<GVIcon> iconList=new ArrayList<GVIcon>();
		
		// A null Intent makes GVIcon create one and point it at QYGKDetailView.
		GVIcon gi=new GVIcon(con,R.drawable.qygk,"区域概况",QYGKDetailView.class,null);
		iconList.add(gi);
		
		Intent xwzx=new Intent(con,WebInfoListView.class);
		xwzx.putExtra("CateNum", "002");
		 // This Intent already targets WebInfoListView; GVIcon sets the same class again and adds
		 // the tile title as viewtitle.
		 gi=new GVIcon(con,R.drawable.xwzx,"新闻中心",WebInfoListView.class,xwzx);
		iconList.add(gi);
		Intent intentTzgg=new Intent(con,WebInfoListView.class);
		intentTzgg.putExtra("CateNum", "011");
		 gi=new GVIcon(con,R.drawable.tzgg,"通知公告",WebInfoListView.class,intentTzgg);
		iconList.add(gi);
		
		
		Intent cmjj=new Intent(con,WebInfoListView.class);
		cmjj.putExtra("CateNum", "009");
		 gi=new GVIcon(con,R.drawable.cmjj,"传媒聚焦",WebInfoListView.class,cmjj);
		iconList.add(gi);
		
		
		
		Intent bmdt=new Intent(con,WebInfoListView.class);
		bmdt.putExtra("CateNum", "026");
		 gi=new GVIcon(con,R.drawable.bmdt,"部门动态",WebInfoListView.class,bmdt);
		iconList.add(gi);
		
		Intent xxgk=new Intent(con,XXGKListView.class);
		xxgk.putExtra("CateNum", "001");
		 gi=new GVIcon(con,R.drawable.xxgk,"政府信息公开",XXGKListView.class,xxgk);
		iconList.add(gi);
		
		Intent hfxb=new Intent(con,HFXBListView.class);
		hfxb.putExtra("BoxGroupID", "6f25569a-d734-4d53-8ea4-926d7d8cb022");
		hfxb.putExtra("puball", "0");
		 gi=new GVIcon(con,R.drawable.hfxb,"回复选编",HFXBListView.class,hfxb);
		iconList.add(gi);
		

		// The same HFXBListView as the tile above, opened on a different box group with puball set
		// to 1 instead of 0.
		Intent gzjd=new Intent(con,HFXBListView.class);
		gzjd.putExtra("BoxGroupID", "2a72d3d3-5efe-4b1b-b0ed-28868db9b7ce");
		gzjd.putExtra("puball", "1");
		
		 gi=new GVIcon(con,R.drawable.gzjd,"公众监督",HFXBListView.class,gzjd);
		iconList.add(gi);
		
		
		Uri uri =Uri.parse("http://weibo.example/u/1000000000");
		// With a null class, GVIcon leaves this ACTION_VIEW Intent implicit, so the system chooses
		// which app opens the address.
		Intent gxq=new Intent(Intent.ACTION_VIEW, uri);
		
		 gi=new GVIcon(con,R.drawable.gxqfb,"示例政务号",null,gxq);
		iconList.add(gi);
		
		return iconList;
	}
	
}
