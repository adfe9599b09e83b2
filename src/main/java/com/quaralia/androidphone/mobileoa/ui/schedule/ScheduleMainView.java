/*
 * Month calendar for schedules. updateCal builds rcList with one RcModel per grid cell: the days
 * before the 1st, the month itself, and following days until six rows are filled. It then requests
 * the server schedules for the span from the first to the last cell. refreshUI attaches each
 * returned schedule to every cell whose day falls in its range. The grid marks those cells, and
 * the list below shows chooseDayServerRcList, which points at the serverRcList of the tapped cell
 * or of today's cell. Tapping a list row opens ScheduleAddView for editing; a long press also
 * offers delete, and a successful delete reloads the month.
 */
package com.quaralia.androidphone.mobileoa.ui.schedule;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.schedule.model.RcModel;
import com.quaralia.androidmobile.bizlogic.schedule.model.ServerRcModel;
import com.quaralia.androidmobile.bizlogic.schedule.task.GetScheduleListTask;
import com.quaralia.androidmobile.bizlogic.schedule.task.Schedule_DeleteTask;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleMainView extends SuperPhonePage {
	private GridView gvCal;
	/**
	 * Day cells in display order; grid position p shows rcList.get(p - 7) because the first seven
	 * positions are weekday headers.
	 */
	List<RcModel> rcList = new ArrayList<RcModel>();
	HashMap<String, RcModel> rcMap = new HashMap<String, RcModel>();
	CalAdapter adapter = new CalAdapter();
	/**
	 * All schedules from the latest list reply, before they are spread onto cells.
	 */
	List<ServerRcModel> allServerRcList = new ArrayList<ServerRcModel>();
	/** 选择的日期内对应的所有日程 **/
	List<ServerRcModel> chooseDayServerRcList = new ArrayList<ServerRcModel>();
	/** 选择的某一天内的日程列表 **/
	ListView lvRc;
	
	RcListAdapter rclistAdapter = new RcListAdapter();
	Button btPreMonth, btNextMonth, btGotoToday, btAddSchedule, btChooseDate;
	/**
	 * today is set once in onCreate; visibdate is kept on day 1 of the month being shown, so later
	 * setMonth or Calendar.MONTH changes cannot roll into another month.
	 */
	Date today, visibdate;
	/** 日程list数据绑定到的单元格position **/
	int clickPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.schedulemain, getIntent().getStringExtra("viewtitle"));
		btPreMonth = (Button) findViewById(R.id.btPreMonth);
		btPreMonth.setOnClickListener(this);
		btNextMonth = (Button) findViewById(R.id.btNextMonth);
		btNextMonth.setOnClickListener(this);
		
		btGotoToday = (Button) findViewById(R.id.btGotoToday);
		btGotoToday.setOnClickListener(this);
		
		btChooseDate = (Button) findViewById(R.id.btChooseDate);
		btChooseDate.setVisibility(View.GONE);
		btChooseDate.setOnClickListener(this);
		btAddSchedule = (Button) findViewById(R.id.btAddSchedule);
		btAddSchedule.setOnClickListener(this);
		
		lvRc = (ListView) findViewById(R.id.lvRc);
		lvRc.setAdapter(rclistAdapter);
		lvRc.setOnItemClickListener(this);
		lvRc.setOnItemLongClickListener(this);
		
		gvCal = (GridView) findViewById(R.id.gvCal);
		gvCal.setOnItemClickListener(this);
		
		gvCal.setAdapter(adapter);
		
		today = new Date();
		visibdate = new Date();
		visibdate.setDate(1);
		updateCal(visibdate);
	}
	
	class CalAdapter extends BaseAdapter {
		public int getCount() {
			// Seven weekday headers plus 42 day cells, i.e. six weeks of seven.
			return 49;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0L;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(getContext());
			LinearLayout ll = new LinearLayout(getContext());
			ll.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ll.setBackgroundColor(Color.WHITE);
			// Each row gets a seventh of the grid height after a 15-pixel allowance; the header
			// row is 10 pixels lower still.
			tv.setHeight((gvCal.getHeight() - 15) / 7);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			if (position < 7) {
				tv.setHeight((gvCal.getHeight() - 15) / 7 - 10);
				tv.setTextSize(16);
				// Header positions 0 to 6 are passed to getWeekNameByNum as 1 to 7.
				tv.setText(DateUtil.getWeekNameByNum(position + 1));
				tv.setBackgroundColor(getResources().getColor(R.color.cal_week_bg));
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			else if ((position - 7 < rcList.size()) && rcList.get(position - 7) != null) {
				RcModel r = rcList.get(position - 7);
				tv.setText(r.day + "");
				tv.setTextColor(Color.BLACK);
				// monthType is -1 for the previous month, 0 for the shown month and 1 for the
				// next; only the shown month's days stay black.
				if (r.monthType != 0) {
					tv.setTextColor(Color.GRAY);
				}
				// When today's cell is drawn while its month is shown, it is highlighted, the
				// title switches to the full date, and the list is bound to today's schedules.
				// Because this runs during drawing, it can replace the month title that updateCal
				// set.
				if (visibdate.getMonth() == today.getMonth() && r.date.getYear() == today.getYear() && r.date.getMonth() == today.getMonth() && r.date.getDate() == today.getDate()) {
					tv.setTextSize(20);
					tv.setTextColor(Color.RED);
					getTvTitle().setText(DateUtil.convertDate(r.date, "yyyy年MM月dd日"));
					chooseDayServerRcList = r.serverRcList;
					rclistAdapter.notifyDataSetChanged();
				}
				// Cells that have at least one schedule get the marked background.
				if ((r.serverRcList != null) && (r.serverRcList.size() > 0)) {
					tv.setBackgroundResource(R.drawable.mark_white);
				}
			}
			return ll;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == gvCal) {
			// Taps on the weekday header row do nothing.
			if (position < 7) {
				return;
			}
			if ((position - 7 < rcList.size()) && rcList.get(position - 7) != null) {
				
				// clickPosition is an index into rcList; reloadCal uses it to keep the list on the
				// same cell after a reload.
				clickPosition = position - 7;
				RcModel r = rcList.get(position - 7);
				// The list holds the cell's own serverRcList object, so schedules that refreshUI
				// adds later appear in it without reassigning.
				chooseDayServerRcList = r.serverRcList;
				rclistAdapter.notifyDataSetChanged();
				getTvTitle().setText(DateUtil.convertDate(r.date, "yyyy年MM月dd日"));
			}
		}
		else if (parent == lvRc) {
			go2Edit(position);
		}
	}
	
	/***
	 * 跳转到添加修改界面
	 * 
	 * @param position
	 */
	public void go2Edit(int position) {
		Intent it = new Intent(getContext(), ScheduleAddView.class);
		it.putExtra("operateflag", 2);
		// The schedule at this row goes in the "model" extra, which ScheduleAddView reads in edit
		// mode (operateflag 2).
		it.putExtra("model", chooseDayServerRcList.get(position));
		startActivity(it);
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is copied to a final local so the dialog callback can use it after this
		// method returns.
		final int fp = position;
		AlertUtil.showAlertMenu(this, "操作", new String[] { "编辑", "删除" }, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					go2Edit(fp);
				}
				else if (which == 1) {
					ServerRcModel srm = chooseDayServerRcList.get(fp);
					HashMap<String, Object> params = getPassMap();
					params.put("ActivityID", srm.ActivityID);
					// The task id is stored so refreshUI can recognise the delete reply and reload
					// the month.
					deleteScheduleId = new Schedule_DeleteTask(ScheduleMainView.this, params).startTask();
					
				}
			}
		});
		return super.onItemLongClick(parent, view, position, id);
	}
	
	public void moveDate(int value) {
		// chooseDayServerRcList may be the same object as a cell's serverRcList, so this also
		// empties that cell; updateCal builds new cells right after.
		chooseDayServerRcList.clear();
		rclistAdapter.notifyDataSetChanged();
		System.out.println(visibdate);
		Calendar c = Calendar.getInstance();
		c.setTime(visibdate);
		// visibdate is on day 1, so adding months stays on the 1st: the 1st of January plus 1
		// gives the 1st of February.
		c.add(Calendar.MONTH, value);
		visibdate = c.getTime();
		updateCal(c.getTime());
		System.out.println(visibdate);
	}
	
	public void moveToToday() {
		chooseDayServerRcList.clear();
		rclistAdapter.notifyDataSetChanged();
		visibdate = new Date();
		// Resets to day 1 of the current month, as in onCreate.
		visibdate.setDate(1);
		updateCal(visibdate);
	}
	
	public void chooseDate() {
		AlertUtil.showDatePickDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				chooseDayServerRcList.clear();
				rclistAdapter.notifyDataSetChanged();
				// Date.setYear takes years since 1900. The day stays at 1, so changing the month
				// cannot overflow.
				visibdate.setYear(year - 1900);
				visibdate.setMonth(monthOfYear);
				updateCal(visibdate);
			}
		}, "请选择日期");
	}
	
	public void onClick(View v) {
		super.onClick(v);
		if (v == btNextMonth) {
			moveDate(1);
		}
		else if (v == btPreMonth) {
			moveDate(-1);
		}
		else if (v == btGotoToday) {
			moveToToday();
		}
		else if (v == btChooseDate) {
			chooseDate();
		}
		else if (v == btAddSchedule) {
			Intent it = new Intent(this, ScheduleAddView.class);
			// operateflag 1 opens ScheduleAddView in add mode with no model.
			it.putExtra("operateflag", 1);
			startActivity(it);
		}
	}
	
	/**
	 * 更新日历
	 * 
	 * @param currentDate :传入的当前应该显示的月
	 */
	public void updateCal(Date currentDate) {
		// Both collections are rebuilt from scratch, so schedules attached to the old cells are
		// dropped until the new reply arrives.
		rcList.clear();
		rcMap.clear();
		// 当前月份天数
		int currentMonthday = DateUtil.getMonthLastDay(currentDate.getYear(), currentDate.getMonth() + 1);
		// 根据1号找到上个月的最后几天
		// 获取当前月第一天星期几
		int firstDaysWeek = DateUtil.getWeekByDateTime(currentDate);
		for (int i = 0; i < firstDaysWeek; i++) {// 日期需要空几个
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			// For i from 0, the offset runs from -firstDaysWeek up to -1; with firstDaysWeek 3 the
			// cells are 3, 2 and 1 days before the 1st, oldest first.
			c.add(Calendar.DATE, -(firstDaysWeek - i));
			RcModel rm = new RcModel();
			rm.date = c.getTime();
			rm.day = rm.date.getDate();
			rm.monthType = -1;
			rcMap.put(DateUtil.convertDate(rm.date, DateUtil.DateFormat_24), rm);
			rcList.add(rm);
		}
		// Dates of the shown month, each with monthType 0 and day i + 1.
		for (int i = 0; i < currentMonthday; i++) {
			Date d = new Date();
			// Day 1 first, so a late day of today (e.g. the 31st) cannot roll the month on.
			d.setDate(1);
			d.setYear(currentDate.getYear());
			d.setMonth(currentDate.getMonth());
			d.setDate(i + 1);
			RcModel rm = new RcModel();
			rm.day = i + 1;
			rm.date = d;
			rm.monthType = 0;
			rcList.add(rm);
			rcMap.put(DateUtil.convertDate(rm.date, DateUtil.DateFormat_24), rm);
		}
		// 后面用下个月的日期补满6行
		int remainNextDays = 7 * 6 - rcList.size();
		// Fills up to 42 cells; e.g. 3 leading days plus a 30-day month is 33 cells, leaving 9
		// cells for the 1st to the 9th of the next month.
		for (int i = 0; i < remainNextDays; i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			// Moves to the month's last day, then steps i + 1 days forward, so the first trailing
			// cell is the next month's 1st.
			c.set(Calendar.DATE, currentMonthday);
			c.add(Calendar.DATE, i + 1);
			RcModel rm = new RcModel();
			rm.date = c.getTime();
			rm.day = rm.date.getDate();
			rm.monthType = 1;
			rcList.add(rm);
			rcMap.put(DateUtil.convertDate(rm.date, DateUtil.DateFormat_24), rm);
		}
		adapter.notifyDataSetChanged();
		getTvTitle().setText(DateUtil.convertDate(currentDate, "yyyy年MM月"));
		// Requests every schedule from the first to the last visible cell, with an empty keyword,
		// so that leading and trailing cells get marked too.
		getServerScheduleListData("", DateUtil.convertDate(rcList.get(0).date, "yyyy-MM-dd"), DateUtil.convertDate(rcList.get(rcList.size() - 1).date, "yyyy-MM-dd"));
	}
	
	class RcListAdapter extends BaseAdapter {
		public int getCount() {
			return chooseDayServerRcList.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0L;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(getContext());
			tv.setPadding(10, 15, 10, 15);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundResource(R.drawable.listbg1);
			ServerRcModel r = chooseDayServerRcList.get(position);
			// For a value in "yyyy-MM-dd HH:mm" form, index 11 is just past the date and the
			// space, so only the HH:mm part is shown.
			String fromtime = r.FromDateTime.substring(11, r.FromDateTime.length());
			String totime = r.ToDateTime.substring(11, r.ToDateTime.length());
			tv.setText(fromtime + " " + totime + " " + r.Subject);
			return tv;
		}
	}
	
	private long getScheduleListId;
	
	/***
	 * 获取日程信息
	 * 
	 * @param keyword
	 * @param fromDateTime
	 * @param toDateTime
	 */
	void getServerScheduleListData(String keyword, String fromDateTime, String toDateTime) {
		HashMap<String, Object> params = getPassMap();
		params.put("KeyWord", keyword);
		params.put("FromDateTime", fromDateTime);
		params.put("ToDateTime", toDateTime);
		showTopProgressBar();
		// Stored so refreshUI can tell this reply apart from a delete reply.
		getScheduleListId = new GetScheduleListTask(this, params).startTask();
	}
	
	private long deleteScheduleId;
	
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getScheduleListId) {
			if (validateXML(obj)) {
				String bs = obj.toString();
				String UserArea = StringHelp.getXMLAtt(bs, "UserArea");
				// The schedules are read from the UserArea part of the reply and turned into
				// ServerRcModel objects.
				allServerRcList = XMLUtil.DomAnalysisCommon(UserArea, ServerRcModel.class);
				System.out.println(allServerRcList.size());
				for (int i = 0; i < rcList.size(); i++) {
					RcModel rm = rcList.get(i);
					// The cell date and both schedule times are parsed by their day only (the time
					// after "yyyy-MM-dd" is not read). A schedule is attached to a cell when the
					// cell's day lies inside its From..To days, both ends inclusive.
					String rcdateStr = DateUtil.convertDate(rm.date, "yyyy-MM-dd");
					for (int j = 0; j < allServerRcList.size(); j++) {
						ServerRcModel srm = allServerRcList.get(j);
						SimpleDateFormat sip = new SimpleDateFormat("yyyy-MM-dd");
						try {
							long FromDateTime = sip.parse(srm.FromDateTime).getTime();
							long ToDateTime = sip.parse(srm.ToDateTime).getTime();
							long nowdatetime = sip.parse(rcdateStr).getTime();
							Log.i("time", "from " + FromDateTime + "end" + ToDateTime + "now " + nowdatetime);
							// Example: a schedule from day 3 to day 5 is added to the cells of
							// days 3, 4 and 5, so it can appear on several cells.
							if ((nowdatetime >= FromDateTime) && (nowdatetime <= ToDateTime)) {
								rm.serverRcList.add(srm);
							}
						}
						catch (ParseException e) {
							// A schedule whose times cannot be parsed is left off this cell, and
							// the loop continues with the next one.
							e.printStackTrace();
						}
					}
					rcList.set(i, rm);
				}
				adapter.notifyDataSetChanged();
				// The list is refreshed as well, because it may be showing one of the cell lists
				// just filled.
				rclistAdapter.notifyDataSetChanged();
			}
		}
		else if (deleteScheduleId == taskId) {
			if (validateXML(obj)) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				// After a delete, the month is fetched again so the removed schedule disappears
				// from the grid and the list.
				reloadCal();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		// Runs when returning from ScheduleAddView, so schedules saved there are shown.
		super.onRestart();
		// 从添加、修改界面返回后显示保存后的日程
		reloadCal();
	}
	
	/** 重新获取当前月, 日程list仍绑定到clickPosition的单元格(若原先绑定在它上面) **/
	void reloadCal() {
		// This compares object identity: it checks whether the list is still showing the clicked
		// cell's own list before updateCal replaces that cell.
		boolean bound = chooseDayServerRcList == rcList.get(clickPosition).serverRcList;
		updateCal(visibdate);
		if (bound) {
			// The list is rebound to the new cell at the same index, whose serverRcList the
			// pending list reply will fill.
			chooseDayServerRcList = rcList.get(clickPosition).serverRcList;
		}
		rclistAdapter.notifyDataSetChanged();
	}
}
