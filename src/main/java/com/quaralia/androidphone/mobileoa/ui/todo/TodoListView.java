package com.quaralia.androidphone.mobileoa.ui.todo;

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
import com.quaralia.androidmobile.bizlogic.todo.model.HandleListModel;
import com.quaralia.androidmobile.bizlogic.todo.task.Get_Handle_GetUnHandleList_Task;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：待办列表
 *
 */
public class TodoListView extends SuperPhonePage {
	EditText etCondition;
	ImageView ivQuery;

	ListView lv;

	int pageindex = 1;
	int pagesize = 20;
	/**
	 * Holds every row loaded so far across pages. The adapter reads it directly, and its size is
	 * the footer's position in the ListView.
	 */
	List<HandleListModel> list = new ArrayList<HandleListModel>();

	LstAdapter adapter = new LstAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.todolistview, getIntentViewTitle());

		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);
		etCondition = (EditText) findViewById(R.id.etCondition);

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		// Called before setAdapter, which Android versions before KitKat require for footer views.
		addFoot();
		lv.setAdapter(adapter);

		// The first load sends no keyword, and HandleType is sent empty from every call on this
		// page.
		getData(pageindex, pagesize, "", "");
	}

	long getTodoListTaskID;

	public void getData(int _pageindex, int _pagesize, String _keyword,
			String _handletype) {
		showTopProgressBar();
		HashMap<String, Object> param = getPassMap();
		param.put("KeyWord", _keyword);
		param.put("CurrentPageIndex", _pageindex + "");
		param.put("PageSize", _pagesize + "");
		param.put("HandleType", _handletype);
		Get_Handle_GetUnHandleList_Task task = new Get_Handle_GetUnHandleList_Task(
				this, param);
		// A newer request overwrites the id, so a reply still pending for an older request is
		// ignored by refreshUI.
		getTodoListTaskID = task.startTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivQuery) {
			// A new query drops the loaded rows, restores the footer if a short page removed it,
			// and hides the list until refreshUI shows it again.
			list.clear();
			adapter.notifyDataSetChanged();
			pageindex = 1;
			if (lv.getFooterViewsCount() == 0) {
				addFoot();
			}
			lv.setVisibility(View.INVISIBLE);
			getData(pageindex, pagesize, etCondition.getText().toString(), "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits right after the data rows, so position list.size() is the "更多..." row.
		// Tapping it appends the page after the rows shown, so a second tap before the reply asks
		// for the same page again.
		if (position == list.size()) {
			// Example: with 40 rows loaded and pagesize 20, 40 / 20 + 1 requests page 3.
			pageindex = list.size() / pagesize + 1;
			getData(pageindex, pagesize, etCondition.getText().toString(), "");
		} else {
			// A CanHanle value of "0" shows a warning instead of opening the detail page.
			if (list.get(position).CanHanle.equalsIgnoreCase("0")) {
				ToastUtil.toastWorning(TodoListView.this, "该待办请在PC上处理！");
			} else {
				Intent intent = new Intent(TodoListView.this,
						TodoDetailView.class);
				intent.putExtra("MessageItemGuid",
						list.get(position).MessageItemGuid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Kept so that refreshUI removes the same footer instance that addFoot attached.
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

	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getTodoListTaskID) {
			// The list is made visible whatever the outcome, and a reply that fails validateXML
			// closes the page.
			lv.setVisibility(View.VISIBLE);
			if (validateXML(obj)) {
				String listxml = StringHelp
						.getXMLAttOut(obj.toString(), "HandleList");
				List<HandleListModel> listtemp = XMLUtil.DomAnalysisCommon(
						listxml, HandleListModel.class);
				for (HandleListModel a : listtemp) {
					list.add(a);
				}
				adapter.notifyDataSetChanged();

				// A page shorter than pagesize is taken as the last one: 13 rows with pagesize 20
				// removes the footer. A last page of exactly 20 keeps it, and the next tap returns
				// 0 rows and removes it then.
				if (listtemp.size() < pagesize) {
					lv.removeFooterView(foot);// 去除
				}
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
	}

	class LstAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem and getItemId return placeholders; onItemClick reads list by position instead.
		 */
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
			// Rows are inflated once and then recycled, with the ViewHolder in the tag saving the
			// findViewById lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.writesigntodolistlayout, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvSender = (TextView) convertView
						.findViewById(R.id.tvSender);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HandleListModel a = list.get(position);
			holder.tvTitle.setText(a.Title);
			holder.tvSender.setText(a.FromDispName);
			holder.tvTime.setText(a.GenerateDate);
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle, tvSender, tvTime;
		}
	}
}
