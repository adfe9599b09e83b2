/*
 * Mail home screen built from a fixed list of four entries in lvtitle. A tap on one of the first
 * three opens MailBoxListView with a box type code and that entry's title, and a tap on the last
 * opens MailSendView. The row position is the only link between the list and the actions, so the
 * order of lvtitle and the branches in onItemClick must stay in step.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.core.phoneutil.Service;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

public class MailMain extends SuperPhonePage {
	ListView lv;
	CateAdapter adapter;

	/**
	 * Order matters: positions 0 to 3 map, in onItemClick, to box types "100000", "100001" and
	 * "100003" and then to the compose screen.
	 */
	String[] lvtitle = { "收件箱", "发件箱","回收站", "写邮件" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentViewAndTitle(R.layout.webinfocommonlist, getIntentViewTitle());
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		CateAdapter adapter = new CateAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The box type is passed as a string code together with the tapped entry's title, which
		// the list screen reads as "viewtitle".
		if (position == 0) {
			Intent intent = new Intent(this, MailBoxListView.class);
			intent.putExtra("boxType", "100000");
			intent.putExtra("viewtitle", lvtitle[position]);
			startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(this, MailBoxListView.class);
			intent.putExtra("boxType", "100001");
			intent.putExtra("viewtitle", lvtitle[position]);
			startActivity(intent);
		}else if(position == 2){
			Intent intent = new Intent(this, MailBoxListView.class);
			intent.putExtra("boxType", "100003");
			intent.putExtra("viewtitle", lvtitle[position]);
			startActivity(intent);
		}else if (position == 3) {
			Service.intentViewWithTitle(this, MailSendView.class,
					lvtitle[position]);
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so click handling relies on the position
	 * alone.
	 */
	class CateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lvtitle.length;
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

			ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// A recycled row keeps its ViewHolder in the view tag, so only the text is reset; a
			// new row is inflated once and then tagged.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.catelayout, null);

				holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvInfo.setText(lvtitle[position]);

			return convertView;
		}

	}

	class ViewHolder {
		public TextView tvInfo;
	}

}
