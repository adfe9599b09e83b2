/*
 * Browses a department and person tree one level at a time from dbUtil, searches contacts through
 * a background task, and in selection mode (enterflag 2) collects people and returns them to the
 * caller. mData holds the rows on screen and MyAdapter reads it directly, so each reassignment is
 * followed by notifyDataSetChanged. backflaglist records the department guids entered, which lets
 * backLogic and the sync refresh reload the right level. SelectedPerson holds the chosen guids;
 * each row's checkbox is set from it when bound, and onClick joins it into ";"-separated guids and
 * names for the result intent.
 */
package com.quaralia.androidphone.mobileoa.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.contacts.SearchContactsByPinyinTask;
import com.quaralia.androidmobile.bizlogic.syn.task.SynTask;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListView extends SuperPhonePage {

	private ListView lv;
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	private EditText etCondition;
	private ImageView ivQuery;
	/**
	 * refreshUI compares incoming task ids with these two fields to tell a sync result from a
	 * search result.
	 */
	private long synTaskID;
	private long queryTaskID;
	/**
	 * Stack of entered department guids; the last entry is the level shown, and an empty list
	 * means the top level.
	 */
	private ArrayList<String> backflaglist = new ArrayList<String>();
	/**
	 * The value 2 switches the page into person selection mode.
	 */
	private int ENTER_FLAG;
	/**
	 * Kept in step with SelectedPerson by the checkbox listener, but the result intent is built
	 * from SelectedPerson only.
	 */
	private List<Map<String, Object>> choosedPerson = new ArrayList<Map<String, Object>>();
	String ChoosePersonGuids = "";
	List<String> SelectedPerson = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentViewAndTitle(R.layout.contactslist_ws, getIntentViewTitle());

		getBtRight().setVisibility(View.VISIBLE);
		getBtRight().setText("同步");

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		etCondition = (EditText) findViewById(R.id.etCondition);
		ivQuery = (ImageView) findViewById(R.id.ivQuery);
		ivQuery.setOnClickListener(this);

		// mData must be filled before the adapter is attached, since getCount reads its size; the
		// empty guid is what this code uses for the top level.
		mData = getData("");
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		this.ENTER_FLAG = getIntent().getIntExtra("enterflag", 0);
		if (this.ENTER_FLAG == 2) {
			this.getTvTitle().setText("人员选择");
			this.getTvTitle().setOnClickListener(this);
			this.getBtRight().setText("确定");
			ChoosePersonGuids = getIntent().getStringExtra("guids");
			String ChoosePersonNames = getIntent().getStringExtra("names");
			// Entry i of guids is paired with entry i of names. For example, "a;b;" and "A;B;"
			// split to two entries each, because trailing empty strings are dropped, and empty
			// entries such as those in "a;;b" are skipped. A names string with fewer entries than
			// guids throws ArrayIndexOutOfBoundsException. Both extras must be present in this
			// mode.
			String[] guids = ChoosePersonGuids.split(";");
			String[] names = ChoosePersonNames.split(";");
			for (int i = 0; i < guids.length; i++) {
				if (!guids[i].equals("")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("guid", guids[i]);
					map.put("name", names[i]);
					choosedPerson.add(map);
					SelectedPerson.add(guids[i]);
				}
			}
		}

	}

	private String getNameByGuid(String guid) {
		return dbUtil.getNameByGuid(guid);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press dials only outside selection mode and only on person rows; a person with an
		// empty mobile number gets a warning toast instead.
		if (this.ENTER_FLAG != 2 && parent.getId() == lv.getId()) {
			if (mData.get(position).get("info").equals("人员")) {
				String mobile = mData.get(position).get("mobile").toString();
				if (mobile.equals("")) {
					ToastUtil.toastWorning(this, "没有手机号码！");
				} else {
					PhoneHelp.Call(this, mobile);
				}
			}
		}
		return super.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == lv.getId()) {
			// A department row pushes its guid before loading its children, so backLogic can step
			// back out. Any other row is treated as a person.
			if (mData.get(position).get("info").equals("部门")) {
				String ouname = mData.get(position).get("title").toString();
				this.backflaglist.add(mData.get(position).get("guid")
						.toString());
				System.out.println(mData.get(position).get("guid").toString());
				mData = getData(mData.get(position).get("guid").toString());
				adapter.notifyDataSetChanged();
			} else {
				if (this.ENTER_FLAG != 2) {
					Intent intent = new Intent(this, ContactsDetailView.class);
					intent.putExtra("userguid", mData.get(position).get("guid")
							.toString());
					super.startActivity(intent);
				} else {
					// In selection mode a tap on a person only prints; choosing is done through
					// the row checkbox.
					System.out.println(parent.getChildCount());
				}
			}
		}
	}

	private List<Map<String, Object>> getData(String guid) {
		return dbUtil.getRootDeptMapReturn(0, guid);

	}

	@Override
	public void onClick(View v) {
		if (v == getBtRight()) {
			if (this.ENTER_FLAG == 2) {
				String EnterClassName = getIntent().getStringExtra(
						"EnterClassName");
				Class<?> EnterClass = null;
				try {
					EnterClass = Class.forName(EnterClassName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this, EnterClass);
				String guids = "";
				String names = "";
				// Builds strings such as "g1;g2;" in selection order. Each name is looked up again
				// by guid, and the trailing ";" matches the split format read in onCreate.
				for (int i = 0; i < this.SelectedPerson.size(); i++) {
					String guid = this.SelectedPerson.get(i);
					guids = guids + guid + ";";
					names = names + getNameByGuid(guid) + ";";
				}
				intent.putExtra("guids", guids);
				intent.putExtra("names", names);
				// The chosen people go back to the calling screen as the result, and this page
				// closes.
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else {
				// Sync runs with an empty ParentOUGuid; its Boolean result arrives in refreshUI
				// under synTaskID.
				showDialogMiddle("正在同步数据...");
				HashMap<String, Object> param = getPassMap();
				param.put("ParentOUGuid", "");
				synTaskID = new SynTask(this, param).startTask();

			}
		} else if (v == getIvLeft()) {
			backLogic();
		} else if (v == ivQuery) {

			// The query is trimmed and lowercased, and a blank query starts nothing. The keyboard
			// is hidden only after a search has started.
			String tj = etCondition.getText().toString().trim().toLowerCase();

			if (tj.length() != 0) {

				this.showTopProgressBar();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("tj", tj.toLowerCase());
				param.put("context", this);
				queryTaskID = new SearchContactsByPinyinTask(this, param)
						.startTask();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCondition.getWindowToken(), 0);

			}

		}
	}

	/**
	 * 返回逻辑
	 */
	public void backLogic() {
		// Trace with backflaglist [A, B] (inside B): size 2 loads A (index size-2), then B is
		// removed, leaving [A]. Size 1 loads the top level and empties the list. Size 0 finishes
		// the page.
		if (this.backflaglist.size() == 0)
			finish();
		else if (this.backflaglist.size() == 1) {
			mData = getData("");
			adapter.notifyDataSetChanged();
		} else {
			mData = getData(this.backflaglist.get(this.backflaglist.size() - 2));
			adapter.notifyDataSetChanged();
		}
		if (this.backflaglist.size() > 0)
			this.backflaglist.remove(this.backflaglist.size() - 1);
	}

	/**
	 * 刷新UI
	 * 
	 * @param taskId
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void refreshUI(long taskId, Object obj) {

		super.refreshUI(taskId, obj);

		// Search results replace the list; a successful sync reloads the level on screen.
		if (taskId == queryTaskID) {
			// Search results replace the rows without touching backflaglist, so the next back step
			// reloads from the recorded level.
			this.mData = (List<Map<String, Object>>) obj;
			adapter.notifyDataSetChanged();
		} else if (taskId == synTaskID && (Boolean) obj) {
			// The current level is reloaded: the last entered department, or the top level when
			// none was entered.
			mData = getData(backflaglist.isEmpty() ? "" : backflaglist.get(backflaglist.size() - 1));
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key goes through backLogic, so it climbs one department level before leaving
		// the page. The method returns false for every key.
		case KeyEvent.KEYCODE_BACK: {
			backLogic();
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public CheckBox cbPerson;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * A single field reused by every getView call; it is reassigned before each use.
		 */
		ViewHolder holder = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return fixed values; rows are read from mData by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.listviewwithbtnandimg,
						null);

				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.cbPerson = (CheckBox) convertView
						.findViewById(R.id.cbPerson);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> mp = mData.get(position);

			// Department rows hide the checkbox (INVISIBLE keeps its space) and the info line.
			// Person rows show the checkbox only in selection mode.
			if (mp.get("info").equals("部门")) {
				holder.cbPerson.setVisibility(View.INVISIBLE);
				holder.title.setTextColor(getResources()
						.getColor(R.color.black));
				holder.img.setBackgroundResource(R.drawable.img_ou);
				holder.info.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(R.drawable.img_user);
				holder.title.setTextColor(getResources()
						.getColor(R.color.blue));
				if (ENTER_FLAG == 2) {
					holder.cbPerson.setVisibility(View.VISIBLE);
				} else {
					holder.cbPerson.setVisibility(View.GONE);
				}

				holder.info.setVisibility(View.VISIBLE);
			}
			// Selection mode reads the "name" key for the title, and other modes read "title".
			if (ENTER_FLAG == 2) {
				holder.title.setText((String) mp.get("name"));
			} else {
				holder.title.setText((String) mp.get("title"));
			}

			holder.info.setText(Html.fromHtml("<font color='orange'>"
					+ (String) mp.get("dp") + "</font>"));
			// The listener is replaced before setChecked runs below. The restore therefore reaches
			// this row's own map, and because adding happens only when the guid is absent and
			// removing only when it is present, restoring the state never changes the selection.
			holder.cbPerson
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							System.out.println(buttonView.getClass().getName());
							if (mp.get("info").equals("人员")) {
								if (isChecked) {
									if (!SelectedPerson.contains(mp.get(
											"guid").toString())) {
										choosedPerson.add(mp);
										SelectedPerson.add(mp.get("guid")
												.toString());
									}
								} else {
									if (SelectedPerson.contains(mp
											.get("guid").toString())) {
										choosedPerson.remove(mp);
										SelectedPerson.remove(mp.get("guid"));
									}
								}

							}
							// The count is refreshed on every callback, including state restores
							// and department rows, e.g. "人员选择(3)".
							getTvTitle().setText(
									"人员选择(" + SelectedPerson.size() + ")");
						}
					});
			// Checkbox state comes from SelectedPerson by guid, so choices survive scrolling and
			// level changes, and guids passed in through the intent show as checked.
			if (SelectedPerson.contains(mp.get("guid").toString())) {
				holder.cbPerson.setChecked(true);
			} else {
				holder.cbPerson.setChecked(false);
			}

			return convertView;
		}
	}
}
