/*
 * Activity for browsing the external storage tree and picking one file. showDir fills the shared
 * files list for a folder, records it in dir and refreshes the adapter, which draws its rows from
 * both. onItemClick either calls showDir again for a folder or the parent row, or returns the
 * chosen file's absolute path to the caller and finishes.
 */
package com.quaralia.androidphone.mobileoa.ui.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择：从存储卡根目录浏览文件夹，选中文件后以 RESULT_OK 返回其绝对路径（path）
 */
public class FileChooseView extends SuperPhonePage {

	/**
	 * Browsing starts here and can't climb above it, because the parent row is added only for
	 * other folders.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private File dir;
	/** 当前目录的行：不在根目录时第一行是上级目录，然后是文件夹、文件 */
	private final List<File> files = new ArrayList<File>();
	private final BaseAdapter adapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.filechooseview, "选择文件");
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		showDir(root);
	}

	/**
	 * dir is set before the adapter redraws, since getView compares it with root to decide whether
	 * row 0 is the parent link.
	 */
	private void showDir(File d) {
		dir = d;
		files.clear();
		if (!d.equals(root)) {
			files.add(d.getParentFile());
		}
		// listFiles gives null for an unreadable folder. The list then shows only the parent row,
		// or nothing at all at root.
		File[] list = d.listFiles();
		if (list != null) {
			// Folders sort before files, and each group is sorted by name ignoring case: [b.txt,
			// Docs, a.txt] becomes [Docs, a.txt, b.txt].
			Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
					: a.getName().compareToIgnoreCase(b.getName()));
			files.addAll(Arrays.asList(list));
		}
		getTvTitle().setText(d.getAbsolutePath());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		File f = files.get(position);
		// The parent row is a directory too, so going up takes this same branch.
		if (f.isDirectory()) {
			showDir(f);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
			finish();
		}
	}

	class FileAdapter extends BaseAdapter {
		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and reused through convertView. Both icon and title are
				// set on every call, so a recycled row never keeps stale content.
				convertView = getInflater().inflate(R.layout.listviewfile, null);
			}
			File f = files.get(position);
			// Row 0 is the back link only below root; at root it is an ordinary entry.
			boolean up = position == 0 && !dir.equals(root);
			((ImageView) convertView.findViewById(R.id.fc_img))
					.setImageResource(up ? R.drawable.fc_back : f.isDirectory() ? R.drawable.fc_dir : R.drawable.fc_file);
			((TextView) convertView.findViewById(R.id.fc_title)).setText(up ? "返回上一级" : f.getName());
			return convertView;
		}
	}
}
