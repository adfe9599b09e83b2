/*
 * Main screen: starts MainService and shows a grid of tiles from MainViewIconInstance. A tap
 * starts that tile's stored Intent. onCreate also starts an UpdateTask using InitView.updatenPath,
 * and refreshUI prints its result. The back key asks for confirmation. On confirm it finishes the
 * screen, stops the service's check loop, sets isLogin to 0, stops the service and ends the
 * process.
 */
package com.quaralia.androidphone.mobileoa.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.update.task.UpdateTask;
import com.quaralia.androidphone.mobileoa.service.MainService;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
//主界面
public class MainView extends SuperPhonePage {
	private GridView gv;
	List<GVIcon> list;
	long synDataTaskId;  //同步数据
	/**
	 * Id of the update check, matched in refreshUI to pick out its result.
	 */
	private long updateClientTaskId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//开启Service
		Intent intent = new Intent(MainService.ServiceName).setClass(this, MainService.class);
		this.startService(intent);
		
		addContentViewAndTitle(R.layout.mainview,this.getString(R.string.app_name));
		//隐藏左面的按钮
		this.getIvLeft().setVisibility(View.GONE);
		gv=(GridView)findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		MainViewIconInstance mvi=new MainViewIconInstance();
		// The list order is the grid order, so a grid position indexes straight into list in
		// onItemClick and getView.
		list=mvi.iconDataSource(this);
		GVAdapter adapter=new GVAdapter();
		gv.setAdapter(adapter);
		//检查更新
		HashMap<String, Object>param =this.getPassMap();
			param.put("updatepath", InitView.updatenPath);
			updateClientTaskId=new UpdateTask(MainView.this, param).startTask();
	}

	@Override
	public void refreshUI(long taskID, Object taskobj) {
		super.refreshUI(taskID, taskobj);
		if(taskID==updateClientTaskId)
		{
			System.out.println(taskobj.toString());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The tile's Intent already has its target class or action and the viewtitle extra set by
		// GVIcon.
		startActivity(list.get(position).intent);
	}
	
	class GVAdapter extends BaseAdapter
	{
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A new row is inflated only when no recycled view is given; otherwise the cached
			// ViewHolder is reused.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.iconlayout, null);
				holder.iv=(ImageView)convertView.findViewById(R.id.ivIcoImg);
				holder.tv=(TextView)convertView.findViewById(R.id.tvIcoTitle);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			GVIcon icon=list.get(position);
			holder.iv.setImageResource(icon.iconImage);
			holder.tv.setText(icon.iconTitle);
			holder.tv.setTextColor(getResources().getColor(R.color.black));
			return convertView;
		}
	}
	public class ViewHolder
	{
		public ImageView iv;
		public TextView tv;
	}
	//退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens a confirm dialog; Cancel just closes the dialog.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您是否要退出软件？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					MainService.isCheckTreadRun=false;
					// The stored isLogin flag is set to 0 before the service is stopped and
					// System.exit ends the process.
					dbUtil.setConfigValue("isLogin", "0");
					Intent intent  = new Intent(MainService.ServiceName).setClass(MainView.this, MainService.class);
					 stopService(intent);//停止服务
					 System.exit(0);
				}
			}).setNegativeButton("取消", null).create().show();
			break;
		default:
				
			break;
		}
		
		// Every key returns false here and super.onKeyDown is never called, so Activity's own back
		// handling does not run from this method.
		return false;
	}
	
}
