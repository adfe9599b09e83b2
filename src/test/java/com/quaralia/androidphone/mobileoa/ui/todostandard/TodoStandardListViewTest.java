/*
 * Tests the standard to-do list. The right button opens a two-entry menu that switches between the
 * to-do and done lists. The tests also cover keyword search, the paging footer, reloading on
 * resume, and how an item click behaves in handwriting mode, where the device is registered first
 * and the detail opens only after that. The static helpers pick, list and titles are shared with
 * the detail and next-step tests. list logs in with TestSupport.loginAs, opens the screen,
 * switches to done if asked and waits until at least count rows have arrived.
 */
package com.quaralia.androidphone.mobileoa.ui.todostandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.todo.model.HandleListModel;
import com.quaralia.androidphone.mobileoa.ui.mail.MailBoxListViewTest;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import oastub.LoginMethods;

@RunWith(RobolectricTestRunner.class)
public class TodoStandardListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** Checks the items of the latest menu and picks one. */
	static void pick(String[] items, int which) {
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		// assertArrayEquals fails if the items differ in text or order, so the menu layout is
		// checked every time a choice is made.
		assertArrayEquals(items, shadowOf(m).getItems());
		shadowOf(m).clickOnItem(which);
	}

	/** The list of loginid, 待办 or 已办, once it shows count rows or more. */
	static TodoStandardListView list(String loginid, boolean done, int count) {
		TestSupport.loginAs(loginid);
		TodoStandardListView v = TestSupport.open(TodoStandardListView.class);
		if (done) {
			// The menu lists the done entry first, so index 0 switches to the done list.
			v.getBtRight().performClick();
			pick(new String[] { "已办事宜", "待办事宜" }, 0);
		}
		// At least count, not exactly, so a caller that needs row r passes r + 1.
		TestSupport.waitFor(() -> v.list.size() >= count);
		return v;
	}

	static List<String> titles(String loginid, boolean done, int count) {
		List<String> titles = new ArrayList<String>();
		for (HandleListModel m : list(loginid, done, count).list) {
			// Titles are kept in list order, so callers can assert on the first or first few rows.
			titles.add(m.Title);
		}
		return titles;
	}

	@Test
	public void listsToDoAndDoneAndRegistersTheDeviceFirstInHandwritingMode() {
		assertEquals("关于调整办公用房的请示", list("zhaomin", false, 1).list.get(0).Title);
		TodoStandardListView v = list("zhaomin", true, 2);
		assertEquals("已办事宜", v.getTvTitle().getText().toString());
		// The keyword narrows the done list to one matching row.
		v.etCondition.setText("纪要");
		v.ivQuery.performClick();
		TestSupport.waitFor(() -> v.list.size() == 1);
		v.lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(v).getNextStartedActivity();
		assertEquals("d-0004-f1", detail.getStringExtra("MessageItemGuid"));
		assertEquals("QT", detail.getStringExtra("FileType"));
		assertEquals("1", detail.getStringExtra("todoFlag"));

		new DBFrameUtil(v).setConfigValue("isWrite", "1");
		// Fixes ANDROID_ID so the value the device registration sends can be compared below.
		Settings.Secure.putString(v.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		v.lv.performItemClick(null, 0, 0);
		// Nothing starts synchronously: in handwriting mode the click first makes the registration
		// call, and the detail is started only when it returns.
		assertNull(shadowOf(v).getNextStartedActivity());
		TestSupport.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		assertEquals("9774d56d682e549c", LoginMethods.devices.get("zhaomin"));
	}

	@Test
	public void switchedAndReloadedListsKeepTheirFooterAndKeyword() {
		TodoStandardListView v = list("lina", false, 20);
		v.getBtRight().performClick();
		pick(new String[] { "已办事宜", "待办事宜" }, 0);
		// Lays out lv with the mail test's helper before the done list arrives.
		MailBoxListViewTest.layout(v.lv);
		TestSupport.waitFor(() -> v.list.size() == 4);
		v.getBtRight().performClick();
		pick(new String[] { "已办事宜", "待办事宜" }, 1);
		TestSupport.waitFor(() -> v.list.size() == 20);
		assertEquals(1, v.lv.getFooterViewsCount());
		// The second tap must not load another page: 20 + 3 gives 23, not 26.
		v.lv.performItemClick(null, 20, 0); // 更多..., tapped twice before the reply
		v.lv.performItemClick(null, 20, 0);
		TestSupport.waitFor(() -> v.list.size() == 23);
		v.onResume(); // back from an item
		// Resume reloads from the first page: 20 rows, and the footer is still the only one.
		TestSupport.waitFor(() -> v.list.size() == 20);
		assertEquals(1, v.lv.getFooterViewsCount());
		v.etCondition.setText("第2");
		// Resume keeps the typed keyword, so the reload returns only the 4 matching rows.
		v.onResume();
		// Waits on the progress bar rather than the size, so the count is read after the reload
		// has finished.
		TestSupport.waitFor(() -> v.findViewById(R.id.pbGress).getVisibility() == View.GONE);
		assertEquals(4, v.list.size());
	}
}
