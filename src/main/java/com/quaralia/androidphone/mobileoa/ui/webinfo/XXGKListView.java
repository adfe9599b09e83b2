/*
 * Shows a paged, searchable list of information items for the CateNum given in the intent. Each
 * getData call starts XXGK_GetView_Task and remembers its id, and refreshUI appends the parsed
 * page to the shared list behind LstAdapter. The 更多... footer asks for the next page and is
 * removed once a reply holds fewer than pagesize items. The query icon clears the list and
 * restarts from page 1 with the search text, and tapping an item opens XXGKDetailView with its id,
 * title and date.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXGKListView extends SuperPhonePage {

	ImageView ivQuery;
	EditText etCondition;
	ListView lv;
	/**
	 * Pages are 1-based, and pagesize is both the page size requested and the threshold that ends
	 * paging.
	 */
	int pageindex = 1;
	int pagesize = 20;
	/**
	 * Shared with LstAdapter. It grows one page at a time and is emptied only by the query icon.
	 */
	List<InfoListModel> list = new ArrayList<InfoListModel>();
	LstAdapter adapter = new LstAdapter();
	/**
	 * Only the reply of the most recently started request is applied; refreshUI ignores replies
	 * with any older id.
	 */
	long getListTaskId;
	String CateNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.todolistview, getIntentViewTitle());
		CateNum = getIntent().getStringExtra("CateNum");
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		etCondition = (EditText) findViewById(R.id.etCondition);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		addFoot();
		lv.setAdapter(adapter);
		getData(pageindex, pagesize, "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the last item and loads the next page
		if (position == list.size()) {
			// The next page uses whatever text is in the search box now, even if the query icon
			// was not pressed. It is the page after the items shown, so a failed or repeated tap
			// asks for the same page again.
			pageindex = list.size() / pagesize + 1;
			getData(pageindex, pagesize, etCondition.getText().toString());
		} else {
			Intent i = new Intent(this, XXGKDetailView.class);
			i.putExtra("InfoID", list.get(position).InfoID);
			i.putExtra("Title", list.get(position).Title);
			// An empty poster name makes the detail header show only the date.
			i.putExtra("PostUserName", "");
			i.putExtra("PostDate", list.get(position).InfoDate);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			list.clear();
			adapter.notifyDataSetChanged();
			pageindex = 1;
			// A short page may already have removed the footer, so it is added back only when none
			// is present, avoiding a second footer.
			if (lv.getFooterViewsCount() == 0)
				addFoot();
			// The list stays hidden until the reply makes it visible again.
			lv.setVisibility(View.INVISIBLE);
			getData(pageindex, pagesize, etCondition.getText().toString());

		}
	}

	/**
	 * Kept so refreshUI can remove this exact footer view.
	 */
	private LinearLayout foot;

	public void addFoot() {
		TextView load_bt = new TextView(this);
		load_bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		load_bt.setText("更多...");
		load_bt.setGravity(Gravity.CENTER);
		foot = new LinearLayout(this);
		foot.addView(load_bt, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 55));
		foot.setGravity(Gravity.CENTER);
		lv.addFooterView(foot);
		registerForContextMenu(lv);
	}

	/**
	 * The base map from getPassMap is extended with the paging values, CateNum and the keyword.
	 * The keyword is passed raw and processed in the task.
	 */
	public void getData(int _pageindex, int _pagesize, String _keyWord) {
		showTopProgressBar();
		HashMap<String, Object> params = getPassMap();
		params.put("CurrentPageIndex", _pageindex);
		params.put("PageSize", _pagesize);
		params.put("CateNum", CateNum);
		params.put("Title", _keyWord);
		getListTaskId = new XXGK_GetView_Task(this, params)
				.startTask();
	}

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getListTaskId) {
			// Made visible for any reply with this id, valid or not, which undoes the INVISIBLE
			// set by the query icon.
			lv.setVisibility(View.VISIBLE);
			if (validateXML(obj)) {
				String InfoListXml = StringHelp.getXMLAttOut(obj.toString(),
						"InfoList");
				List<InfoListModel> listtemp = XMLUtil.DomAnalysisCommon(
						InfoListXml, InfoListModel.class);
				for (InfoListModel a : listtemp) {
					list.add(a);
				}
				adapter.notifyDataSetChanged();
				// A page shorter than pagesize means there is no more data. For example, pages of
				// 20 and then 7 remove the footer after 27 items, and an empty page removes it at
				// once.
				if (listtemp.size() < pagesize) {
					lv.removeFooterView(foot);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	class LstAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the items; ListView adds the footer itself, so the footer's position
			// equals list.size().
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			// No item objects or ids are exposed; onItemClick reads the list directly.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvSender;
			public TextView tvTime;
			public ImageView ivStatus;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder stored as the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.noticelistlayout, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView
						.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.ivStatus = (ImageView) convertView
						.findViewById(R.id.ivStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InfoListModel a = list.get(position);
			holder.tvTitle.setText(a.Title);
			// Only the part of InfoDate before the first space is shown.
			holder.tvTime.setText(a.InfoDate.split(" ")[0]);
			// The status icon is always hidden and tvSender is never filled.
			holder.ivStatus.setVisibility(View.GONE);
			return convertView;
		}
	}

}
