/*
 * Settings screen built as a list. refreshListView rebuilds slist from the current config values,
 * where each SettingListModel holds a title, info text, icons and a click action, and then
 * installs a new MyAdapter that draws those entries. A row click runs the matching entry's action,
 * which writes config through dbUtil and calls refreshListView again so the text and switch icons
 * follow the stored values. The server test and the update check run as tasks, and their ids are
 * kept so refreshUI can tell the results apart.
 */
package com.quaralia.androidphone.mobileoa.ui.sysconfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.setting.model.SettingListModel;
import com.quaralia.androidmobile.bizlogic.setting.task.ConnectionTestTask;
import com.quaralia.androidmobile.bizlogic.update.task.UpdateTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.xml.ResourcesXmlTool;
import com.quaralia.androidmobile.core.xml.SkinInfo;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @类作用 ：个人配置视图类.
 */
public class SysConfigView extends SuperPhonePage {

	ListView lv;
	/**
	 * Rows in display order; the adapter and onItemClick both index this list by position, so its
	 * order must match what is shown.
	 */
	private List<SettingListModel> slist = new ArrayList<SettingListModel>();
	/**
	 * Ids of the latest update and connection-test tasks; refreshUI compares incoming results
	 * against them.
	 */
	long updateClientTaskId;
	long testConnctionTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.sysconfig, "系统设置");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		refreshListView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The position maps straight into slist, so the clicked row's own action runs.
		slist.get(position).executeOnClickListener(view);
	}

	private void refreshListView() {
		// Cleared first because every toggle calls this method again; without it, rows would be
		// appended a second time.
		slist.clear();

		// 服务器设置
		SettingListModel slm = new SettingListModel();
		slm.title = "服务器设置";
		slm.info = dbUtil.getConfigValue("webserviceurl");
		slm.icon_left = R.drawable.spanner_64;
		slm.img_right = R.drawable.img_sys_lvright1;

		slm.setOnClickListener(new SettingListModel.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext())
						.inflate(R.layout.alertinput_editview, null);
				final EditText et = (EditText) ll.findViewById(R.id.ai_et);
				// The edit box starts with the stored URL, so the user edits the current value.
				et.setText(dbUtil.getConfigValue("webserviceurl"));
				new AlertDialog.Builder(getContext()).setTitle("服务器设置").setView(ll)
						.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Save stores the typed text, then rebuilds the list so the row's
								// info shows the new URL.
								dbUtil.setConfigValue("webserviceurl", et.getText().toString());
								refreshListView();
								AlertUtil.Hide(dialog);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AlertUtil.Hide(dialog);
							}
						}).setNeutralButton("测试", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								HashMap<String, Object> param = getPassMap();
								// Test passes the typed, unsaved URL as "newURL", so an address
								// can be tried before saving it; the reply comes back through
								// refreshUI.
								param.put("newURL", et.getText().toString());
								ConnectionTestTask task = new ConnectionTestTask(SysConfigView.this, param);
								testConnctionTaskId = task.startTask();
								AlertUtil.Keep(dialog);
							}
						}).create().show();
			}
		});

		slist.add(slm);

		// 自动登录设置
		SettingListModel slm1 = new SettingListModel();
		slm1.title = "自动登录";
		// Only "1" counts as on; any other stored value, including empty, shows the off text and
		// icon, and the next click stores "1".
		if (dbUtil.getConfigValue("autologin").equals("1")) {
			slm1.info = "自动登陆";
			slm1.img_right = R.drawable.bg_settings_drag_on;
		} else {
			slm1.info = "自动登陆已取消";
			slm1.img_right = R.drawable.bg_settings_drag_off;
		}
		slm1.icon_left = R.drawable.key_64;

		slm1.setOnClickListener(new SettingListModel.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between "1" and "0", then rebuilds the list so the row's text and icon
				// match the new value.
				if (dbUtil.getConfigValue("autologin").equals("1")) {
					dbUtil.setConfigValue("autologin", "0");
				} else {
					dbUtil.setConfigValue("autologin", "1");
				}
				refreshListView();
			}
		});

		slist.add(slm1);

		// 全屏设置
		slm1 = new SettingListModel();
		slm1.title = "全屏切换";
		if (dbUtil.getConfigValue("isFullScreen").equals("1")) {
			slm1.info = "当前全屏";
			slm1.img_right = R.drawable.bg_settings_drag_on;
		} else {
			slm1.info = "当前非全屏";
			slm1.img_right = R.drawable.bg_settings_drag_off;
		}
		slm1.icon_left = R.drawable.resize_64;

		slm1.setOnClickListener(new SettingListModel.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dbUtil.getConfigValue("isFullScreen").equals("1")) {
					dbUtil.setConfigValue("isFullScreen", "0");
				} else {
					dbUtil.setConfigValue("isFullScreen", "1");
				}
				// Applies the new setting to this window right away; other pages pick it up in
				// their onResume.
				setScreenMode();
				refreshListView();
			}
		});

		slist.add(slm1);

		// 软件更新设置
		SettingListModel slm2 = new SettingListModel();
		slm2.title = "软件更新";
		// The info line shows the installed version name.
		slm2.info = PhoneHelp.getVersionName(this);
		slm2.icon_left = R.drawable.reload_64;
		slm2.img_right = R.drawable.img_sys_lvright1;

		slm2.setOnClickListener(new SettingListModel.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar is shown before the update task starts; the task's Boolean
				// result comes back through refreshUI.
				SysConfigView.this.showTopProgressBar();
				HashMap<String, Object> param = getPassMap();
				param.put("updatepath", InitView.updatenPath);
				UpdateTask task = new UpdateTask(SysConfigView.this, param);
				updateClientTaskId = task.startTask();
			}
		});

		slist.add(slm2);
		
		// 切换皮肤设置（未加入列表）
		slm1 = new SettingListModel();
		slm1.title = "皮肤设置";
		slm1.info = PhoneHelp.getVersionName(this);
		slm1.icon_left = R.drawable.reload_64;
		slm1.img_right = R.drawable.img_sys_lvright1;
		
		slm1.setOnClickListener(new SettingListModel.OnClickListener() {
			String[] titles;

			@Override
			public void onClick(View v) {
				List<SkinInfo> list = ResourcesXmlTool.getSkinInfo(getContext(), R.xml.skin_config, R.xml.skin_blue);
				// titles is sized to the skin list and filled with each skin's name resource, in
				// list order, so menu indexes match list entries.
				titles = new String[list.size()];
				int i = 0;
				for (SkinInfo si : list) {
					titles[i++] = getString(si.skinName);
				}

				AlertUtil.showAlertMenu(getContext(), "皮肤设置", titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 selects the default skin with skin_blue data and index 1 selects
						// skin_one. Each stores the name and reloads skinRes before the restart;
						// any other index only restarts.
						if (which == 0) {
							String skinName = getString(R.string.skin_default);
							dbUtil.setConfigValue("skinName", skinName);
							skinRes = ResourcesXmlTool.readSkinConfigure(getContext(), skinName,
									R.xml.skin_config, R.xml.skin_blue);
						} else if (which == 1) {
							String skinName = getString(R.string.skin_one);
							dbUtil.setConfigValue("skinName", skinName);
							skinRes = ResourcesXmlTool.readSkinConfigure(getContext(), skinName,
									R.xml.skin_config, R.xml.skin_one);
						}
						reStartActivity();
					}
				});
			}
		});

		// A new adapter is set on each rebuild so the ListView redraws from the refilled slist.
		MyAdapter adapter = new MyAdapter();
		lv.setAdapter(adapter);
	}
	
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == updateClientTaskId) {
			// The update result is a Boolean; false shows the "already latest version" toast, and
			// true adds no message here.
			boolean hasUpdate = (Boolean) obj;
			if (!hasUpdate) {
				ToastUtil.toastLong(this, "当前已经是最新版本");
			}
		} else if (taskId == testConnctionTaskId && validateXML(obj)) {
			ToastUtil.toastLong(this, "连接成功");
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return slist.size();
		}

		@Override
		public Object getItem(int position) {
			// These return fixed values; rows are read from slist by position in getView and
			// onItemClick instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_setting, null);
				holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivIconLeft);
				holder.ivRight = (ImageView) convertView.findViewById(R.id.ivImgRight);
				holder.tvTop = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvBottom = (TextView) convertView.findViewById(R.id.tvInfo);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is reset from the model on each call, because a recycled view still
			// shows the previous row's icons and text.
			SettingListModel slm = slist.get(position);
			holder.ivLeft.setImageResource(slm.icon_left);
			holder.ivRight.setImageResource(slm.img_right);
			holder.tvTop.setText(slm.title);
			holder.tvBottom.setText(slm.info);

			return convertView;
		}
	}

	/**
	 * Holds the four views of one lv_setting row, cached by getView.
	 */
	public class ViewHolder {
		public TextView tvTop;
		public TextView tvBottom;
		public ImageView ivLeft;
		public ImageView ivRight;
	}
}
