/*
 * Screen that lists downloaded attachment files found one folder level below
 * InitView.attachdownMainPath, and lets the user open, delete, rename, inspect or clear them.
 * getData scans the disk into mData, a list of maps keyed path, time, title, info and icon.
 * refreshData orders that list by modification time and binds LstAdapter, which reads mData
 * directly for every row. The query button swaps mData for a filtered list, and each long-press
 * action that changes files calls refreshData afterwards so that row positions match the disk
 * again.
 */
package com.quaralia.androidphone.mobileoa.ui.attachmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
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
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.tools.Arithmetic;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachManagerView extends SuperPhonePage {
	EditText etCondition;
	ImageView ivQuery;

	ListView lv;
	/**
	 * Rows currently shown; click positions index this list, and LstAdapter reads it on every
	 * getCount and getView call, so replacing it changes what the list shows.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.attachmanagerview, getIntentViewTitle());

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		etCondition = (EditText) findViewById(R.id.etCondition);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);

		// The folder is made before refreshData because getData calls listFiles on it and iterates
		// the result.
		IOHelp.FoldCreate(InitView.attachdownMainPath);// 创建主目录
		refreshData();// 刷新数据
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Opens the file at the tapped row's absolute path, taken from the current, possibly
		// filtered, mData.
		String filepath = mData.get(position).get("path").toString();
		IOHelp.doOpenFile(this, filepath);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Menu indices map in order: 0 open, 1 delete, 2 clear all, 3 rename, 4 properties.
		// position indexes mData as it is when an item is chosen.
		AlertUtil.showAlertMenu(AttachManagerView.this, "操作", new String[] { "打开", "删除", "清空附件", "重命名", "属性" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							String filepath = mData.get(position).get("path").toString();
							IOHelp.doOpenFile(AttachManagerView.this, filepath);
						} else if (which == 1) {
							// Deletes only if the file still exists, then rescans so the removed
							// row disappears and positions line up with the disk.
							File file = new File(mData.get(position).get("path").toString());
							if (file.exists()) {
								file.delete();
							}
							refreshData();
						} else if (which == 2) {
							// Clearing asks for confirmation first; only the positive button
							// removes anything.
							AlertDialog ad = new AlertDialog.Builder(AttachManagerView.this.getContext())
									.setTitle("属性").setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											IOHelp.deleteFile(new File(InitView.attachdownMainPath));
											// The whole main folder is removed, so it is recreated
											// here; otherwise refreshData's getData would list a
											// missing directory.
											File f = new File(InitView.attachdownMainPath);
											if (!f.exists()) {
												f.mkdirs();
											}
											refreshData();
											ToastUtil.toastShort(AttachManagerView.this.getContext(), "附件已经全部清空");
										}
									}).setNegativeButton("取消", null)
									.setMessage(Html.fromHtml("确定要删除所有附件吗？")).create();
							ad.show();
						} else if (which == 3) {
							LinearLayout ll = (LinearLayout) LayoutInflater.from(AttachManagerView.this).inflate(
									R.layout.alertinput_editview, null);
							final EditText et = (EditText) ll.findViewById(R.id.ai_et);
							et.setText(mData.get(position).get("title").toString());
							new AlertDialog.Builder(AttachManagerView.this).setTitle("重命名").setView(ll)
									.setPositiveButton("保存", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											String path = mData.get(position).get("path").toString();
											String prefiledir = path.substring(0, path.lastIndexOf("/"));
											File f = new File(mData.get(position).get("path").toString());
											f.renameTo(new File(prefiledir + "/" + et.getText().toString()));
											refreshData();
										}
									}).setNegativeButton("取消", null).create().show();

						} else if (which == 4) {
							File f = new File(mData.get(position).get("path").toString());
							AlertUtil.showFileAttribute(AttachManagerView.this.getContext(), f);
						}
					}

				});
		return super.onItemLongClick(parent, view, position, id);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {// 查询
			// An empty box skips filtering and restores the full, time-ordered list through
			// refreshData.
			if (etCondition.getText().toString().length() > 0) {
				// Each query rescans the disk instead of filtering the shown list, so results keep
				// getData's directory order, not refreshData's time order.
				mData = getData(InitView.attachdownMainPath);
				List<Map<String, Object>> mData_search = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < mData.size(); i++) {
					String content = mData.get(i).get("title").toString();
					// Pattern.quote makes the input a literal, so '.' or '(' match themselves;
					// with (?i), the input PDF matches report.pdf.
					String wordReg = "(?i)" + Pattern.quote(etCondition.getText().toString());// 不区分大小写
					Pattern pattern = Pattern.compile(wordReg);
					Matcher matcher = pattern.matcher(content);
					if (matcher.find()) {
						mData_search.add(mData.get(i));
					}
				}
				mData = mData_search;
				LstAdapter adapter = new LstAdapter(AttachManagerView.this);
				lv.setAdapter(adapter);
			} else {
				refreshData();
			}
		}
	}

	/**
	 * Orders rows by modification time: timestamps are copied into an array, sorted with
	 * Arithmetic.sort, then walked from the last index down, and each entry whose time matches is
	 * appended to templist.
	 */
	public void refreshData() {
		mData = getData(InitView.attachdownMainPath);

		Long time[] = new Long[mData.size()];
		for (int i = 0; i < mData.size(); i++) {
			time[i] = (Long) mData.get(i).get("time");
		}
		time = Arithmetic.sort(time);
		List<Map<String, Object>> templist = new ArrayList<Map<String, Object>>();
		// With a sorted array [10, 20, 30], index 2 is taken first, so the row whose time is 30
		// leads.
		for (int i = mData.size() - 1; i >= 0; i--) {
			for (int j = 0; j < mData.size(); j++) {
				if (time[i] == (Long) mData.get(j).get("time")) {
					templist.add(mData.get(j));
				}
			}
		}

		mData = templist;
		LstAdapter adapter = new LstAdapter(AttachManagerView.this);
		lv.setAdapter(adapter);
	}

	/**
	 * Reads only files inside the direct subfolders of dir; plain files in dir itself and anything
	 * in deeper folders are skipped.
	 */
	private List<Map<String, Object>> getData(String dir) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		File file = new File(dir);
		File[] files = file.listFiles();// 所有文件夹
		for (File currentFile : files) {
			if (currentFile.isDirectory()) {
				File[] subfiles = currentFile.listFiles();
				for (File subfile : subfiles) {
					if (!subfile.isDirectory()) {
						map = new HashMap<String, Object>();
						map.put("path", subfile.getAbsolutePath());
						map.put("time", subfile.lastModified());
						map.put("title", subfile.getName());
						String timestr = DateFormat.format("yyyy.MM.dd kk:mm:ss",
								subfile.lastModified()).toString();
						// The formatted date is stored under info, but LstAdapter does not display
						// it.
						map.put("info", timestr);
						// Default icon, kept when none of the extension tests below match.
						map.put("icon", R.drawable.img_file_48);
						String hz = subfile.getName();
						// Each test finds the extension anywhere in the name, in this order, and
						// the first hit wins: report.docx hits .doc, and a.doc.zip also gets the
						// doc icon.
						if (hz.lastIndexOf(".doc") > -1 || hz.lastIndexOf(".docx") > -1) {
							map.put("icon", R.drawable.img_attach_doc);
						} else if (hz.lastIndexOf(".xls") > -1 || hz.lastIndexOf(".xlsx") > -1) {
							map.put("icon", R.drawable.img_attach_excel);
						} else if (hz.lastIndexOf(".ppt") > -1) {
							map.put("icon", R.drawable.img_attach_ppt);
						} else if (hz.lastIndexOf(".rar") > -1) {
							map.put("icon", R.drawable.img_rar_48);
						} else if (hz.lastIndexOf(".zip") > -1) {
							map.put("icon", R.drawable.img_zip_48);
						} else if (hz.lastIndexOf(".jpeg") > -1 || hz.lastIndexOf(".jpg") > -1) {
							map.put("icon", R.drawable.img_jpg_48);
						} else if (hz.lastIndexOf(".png") > -1) {
							map.put("icon", R.drawable.img_pngb_48);
						} else if (hz.lastIndexOf(".mp3") > -1) {
							map.put("icon", R.drawable.img_mp3b_48);
						} else if (hz.lastIndexOf(".txt") > -1) {
							map.put("icon", R.drawable.img_txt_48);
						} else if (hz.lastIndexOf(".pdf") > -1) {
							map.put("icon", R.drawable.img_pdf_48);
						} else if (hz.lastIndexOf(".html") > -1) {
							map.put("icon", R.drawable.img_html_48);
						}
						list.add(map);
					}

				}
			}
		}
		return list;
	}

	/*********** 自定义ListView适配器 ***********/
	class LstAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LstAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		/**
		 * Returns null and 0; the click handlers use positions into mData instead of items or ids.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag, inflating lv_attach only when
		 * convertView is null, then sets the icon and file name from mData.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.lv_attach, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.lv_attach_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.lv_attach_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is a drawable resource id stored as an Integer, parsed back from its string
			// form.
			int image = Integer.parseInt(mData.get(position).get("icon").toString());

			holder.iv.setBackgroundResource(image);
			String fileName = (String) mData.get(position).get("title");
			holder.tv.setText(fileName);
			return convertView;
		}

	}

	/**
	 * Caches the two views of one row so that getView skips findViewById when a row is reused.
	 */
	public final class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}
}
