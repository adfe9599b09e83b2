/*
 * Exercises the month calendar of schedule entries. It covers which days carry marks, tapping a
 * day to list its entries, month navigation, and adding, editing and deleting entries through
 * ScheduleAddView. Grid positions map onto rcList offset by 7, and pos and cell convert between a
 * date and its cell. Every change is followed by idle, which waits for the progress bar to hide as
 * the month is loaded again. Tests that leave for ScheduleAddView pause and stop the month screen
 * by hand and restart it afterwards, so coming back shows the change.
 */
package com.quaralia.androidphone.mobileoa.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.schedule.model.RcModel;
import com.quaralia.androidmobile.bizlogic.schedule.model.ServerRcModel;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ScheduleMainViewTest {

	/** The first of the current month: the seed entries of zhangwei are on its days 3, 10-12 and 20. */
	private final LocalDate first = LocalDate.now().withDayOfMonth(1);

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// All tests act as the one user whose seeded entries the day counts below depend on.
		TestSupport.loginAs("zhangwei");
	}

	/** Opens the month screen and waits for its entries. */
	private static ScheduleMainView open(ActivityController<ScheduleMainView> c) {
		// setup runs create, start and resume, so the month load has already been requested when
		// idle starts waiting.
		ScheduleMainView m = c.setup().get();
		idle(m);
		return m;
	}

	/** Waits until the screen's requests are answered (the top progress bar is hidden again). */
	private static void idle(ScheduleMainView m) {
		// Only GONE counts as done, and any other visibility keeps the wait going.
		TestSupport.waitFor(() -> m.findViewById(R.id.pbGress).getVisibility() == View.GONE);
	}

	/** Grid position of the cell showing day d. */
	private static int pos(ScheduleMainView m, LocalDate d) {
		for (int i = 0; i < m.rcList.size(); i++) {
			// Dates are compared as yyyy-MM-dd text, which is the form LocalDate.toString
			// produces.
			if (DateUtil.convertDate(m.rcList.get(i).date, "yyyy-MM-dd").equals(d.toString())) {
				// rcList starts at grid position 7, so list index i is grid position i + 7 (index
				// 0 is position 7), and cell subtracts the same 7.
				return i + 7;
			}
		}
		// A day not in the shown grid fails the test at once instead of returning a wrong
		// position.
		throw new AssertionError(d + " not shown");
	}

	private static RcModel cell(ScheduleMainView m, LocalDate d) {
		return m.rcList.get(pos(m, d) - 7);
	}

	private static void tapDay(ScheduleMainView m, LocalDate d) {
		((GridView) m.findViewById(R.id.gvCal)).performItemClick(null, pos(m, d), 0);
	}

	private static String row(ScheduleMainView m, int i) {
		ListView lv = (ListView) m.findViewById(R.id.lvRc);
		// The row view is itself the TextView, so its text holds start time, end time and subject
		// together.
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}

	private static int rows(ScheduleMainView m) {
		return ((ListView) m.findViewById(R.id.lvRc)).getAdapter().getCount();
	}

	/** Long-presses row 0 of the day list and picks item which (0 编辑, 1 删除) of its menu. */
	private static void menu(ScheduleMainView m, int which) {
		ListView lv = (ListView) m.findViewById(R.id.lvRc);
		// Calls the long-click listener directly, then clicks the item on the latest dialog, which
		// is the menu that the long press opened.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static String text(ScheduleAddView a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(ScheduleAddView a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void monthShowsTheUsersEntriesByDay() {
		ScheduleMainView m = open(Robolectric.buildActivity(ScheduleMainView.class));
		// Whatever the hour: day 3 (09:00-10:00) and day 20 (14:30-16:00) are both marked, the
		// trip marks all its days, and other users' entries are not shown.
		for (int d = 0; d < first.lengthOfMonth(); d++) {
			// d is a 0-based offset: d 2 is day 3, d 9 to 11 are days 10 to 12, and d 19 is day
			// 20, so n is 1 exactly for the seeded days.
			int n = d == 2 || (d >= 9 && d <= 11) || d == 19 ? 1 : 0;
			assertEquals(first.plusDays(d).toString(), n, cell(m, first.plusDays(d)).serverRcList.size());
		}
		tapDay(m, first.plusDays(10));
		// Tapping a day shows that day's date in the title in yyyy年MM月dd日 form.
		assertEquals(DateUtil.convertDate(cell(m, first.plusDays(10)).date, "yyyy年MM月dd日"), m.getTvTitle().getText().toString());
		assertEquals(1, rows(m));
		assertEquals("08:30 17:30 出差苏州", row(m, 0));

		m.findViewById(R.id.btNextMonth).performClick();
		idle(m);
		LocalDate next = first.plusMonths(1);
		// After a month change the title shows only year and month, with the month padded to two
		// digits, so month 3 shows as 03.
		assertEquals(next.getYear() + "年" + String.format("%02d", next.getMonthValue()) + "月", m.getTvTitle().getText().toString());
		for (RcModel r : m.rcList) {
			// Every cell of the next month itself (monthType 0) must be empty, while cells from
			// neighbouring months may still carry marks.
			assertTrue(r.monthType != 0 || r.serverRcList.isEmpty());
		}
		m.findViewById(R.id.btGotoToday).performClick();
		idle(m);
		// Going to today returns to the current month, so day 20 is marked again.
		assertEquals(1, cell(m, first.plusDays(19)).serverRcList.size());
	}

	@Test
	public void addedEntryIsMarkedOnItsDay() {
		ActivityController<ScheduleMainView> c = Robolectric.buildActivity(ScheduleMainView.class);
		ScheduleMainView m = open(c);
		m.findViewById(R.id.btAddSchedule).performClick();
		ScheduleAddView a = TestSupport.next(m, ScheduleAddView.class);
		// A new entry hides the edit button, while the edit path below hides add instead.
		assertEquals(View.GONE, a.findViewById(R.id.btEdit).getVisibility());
		// Day 15 of this month, which has no seeded entry, so the new entry is the cell's first
		// and only one.
		LocalDate day = first.plusDays(14);
		set(a, R.id.etZt, "  ");
		set(a, R.id.etDd, "市民中心");
		((Spinner) a.findViewById(R.id.spZyx)).setSelection(2);
		set(a, R.id.btKssj, day + " 10:00");
		set(a, R.id.btJssj, day + " 11:30");
		// Robolectric leaves the month screen resumed when another activity starts, so it is
		// paused and stopped by hand. The restart and resume below bring it back as a return from
		// the add page would.
		c.pause().stop();
		a.findViewById(R.id.btAdd).performClick();
		TestSupport.waitToast("保存成功");
		assertTrue(a.isFinishing());
		c.restart().resume();
		idle(m);
		ServerRcModel s = cell(m, day).serverRcList.get(0);
		// A subject of only spaces is saved as 无主题, and spinner position 2 is saved as importance
		// 2.
		assertEquals("无主题 市民中心 " + day + " 10:00 " + day + " 11:30 2",
				s.Subject + " " + s.Location + " " + s.FromDateTime + " " + s.ToDateTime + " " + s.Importance);
	}

	@Test
	public void editedEntryMovesToItsNewDay() {
		ActivityController<ScheduleMainView> c = Robolectric.buildActivity(ScheduleMainView.class);
		ScheduleMainView m = open(c);
		tapDay(m, first.plusDays(19));
		menu(m, 0);
		ScheduleAddView a = TestSupport.next(m, ScheduleAddView.class);
		// Choosing 编辑 from the long-press menu opens the same page in edit mode, with its own
		// title and the add button hidden.
		assertEquals("修改日程", a.getTvTitle().getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.btAdd).getVisibility());
		// The form is filled from the day-20 entry, with the start time given as the date followed
		// by HH:mm.
		assertEquals("项目评审 二楼会议室 评审办公系统二期方案 " + first.plusDays(19) + " 14:30 1",
				text(a, R.id.etZt) + " " + text(a, R.id.etDd) + " " + text(a, R.id.etNr) + " " + text(a, R.id.btKssj) + " "
						+ ((Spinner) a.findViewById(R.id.spZyx)).getSelectedItemPosition());
		LocalDate day = first.plusDays(21);
		set(a, R.id.etZt, "项目评审（改期）");
		set(a, R.id.btKssj, day + " 09:00");
		set(a, R.id.btJssj, day + " 10:00");
		c.pause().stop();
		a.findViewById(R.id.btEdit).performClick();
		TestSupport.waitToast("修改成功");
		assertTrue(a.isFinishing());
		c.restart().resume();
		idle(m);
		// The old day loses its mark and the new day gains it, so the edit moves the entry instead
		// of copying it.
		assertEquals(0, cell(m, first.plusDays(19)).serverRcList.size());
		ServerRcModel s = cell(m, day).serverRcList.get(0);
		assertEquals("项目评审（改期） 0", s.Subject + " " + s.Importance);
	}

	@Test
	public void deletedEntryLeavesGridAndDayList() {
		ScheduleMainView m = open(Robolectric.buildActivity(ScheduleMainView.class));
		// Day 3 of this month is a grey cell of the previous month's grid, with its mark.
		m.findViewById(R.id.btPreMonth).performClick();
		idle(m);
		assertEquals(1, cell(m, first.plusDays(2)).monthType);
		tapDay(m, first.plusDays(2));
		// Tapping a grey cell still lists that day's entries.
		assertEquals("09:00 10:00 部门例会", row(m, 0));
		menu(m, 1);
		TestSupport.waitToast("删除成功");
		idle(m);
		// After deletion both the day list and the cell's marks are refreshed.
		assertEquals(0, rows(m));
		assertEquals(0, cell(m, first.plusDays(2)).serverRcList.size());
	}

	@Test
	public void savingChecksTimesAndServerRefusal() {
		ScheduleMainView m = open(Robolectric.buildActivity(ScheduleMainView.class));
		tapDay(m, first.plusDays(2));
		((ListView) m.findViewById(R.id.lvRc)).performItemClick(null, 0, 0);
		ScheduleAddView a = TestSupport.next(m, ScheduleAddView.class);
		assertEquals("部门例会", text(a, R.id.etZt));
		set(a, R.id.btKssj, first.plusDays(2) + " 11:00");
		// btEdit is the save button here because the page was opened on an existing entry.
		Button save = (Button) a.findViewById(R.id.btEdit);
		save.performClick();
		// A start of 11:00 lies after the entry's 10:00 end, so saving is refused with a toast.
		TestSupport.waitToast("开始时间需要在结束时间之前!");
		// The entry is deleted on the month screen while its edit page is open.
		menu(m, 1);
		TestSupport.waitToast("删除成功");
		set(a, R.id.btKssj, first.plusDays(2) + " 09:30");
		save.performClick();
		// With valid times the save reaches the server, which reports the entry as gone, and the
		// edit page stays open.
		TestSupport.waitToast("日程不存在");
		assertFalse(a.isFinishing());
	}

	@Test
	public void dayListEmptiesAtOnceOnMonthChange() {
		ScheduleMainView m = open(Robolectric.buildActivity(ScheduleMainView.class));
		ListView lv = (ListView) m.findViewById(R.id.lvRc);
		tapDay(m, first.plusDays(10));
		assertEquals(1, lv.getCount());
		m.findViewById(R.id.btNextMonth).performClick();
		// There is no idle before this check, so the list must already be empty right after the
		// click, before the next month's entries arrive.
		assertEquals(0, lv.getCount());
	}
}
