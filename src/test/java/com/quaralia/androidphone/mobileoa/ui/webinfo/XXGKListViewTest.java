/*
 * Tests the public information list opened from main-screen icon 5. It loads three items, opens
 * one and checks the attachments and the HTML body of the detail. It also checks searching: a
 * search clears a full list straight away, and a failed search leaves the list visible with only
 * its footer.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.main.MainViewIconInstance;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XXGKListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void listsDisclosuresAndShowsDetailWithAttachment() {
		XXGKListView v = TestSupport.open(XXGKListView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(5).intent);
		TestSupport.waitFor(() -> v.list.size() == 3);
		// Three rows are fewer than a page, so no footer is added.
		assertEquals(0, v.lv.getFooterViewsCount());
		v.lv.performItemClick(null, 0, 0);
		XXGKDetailView d = TestSupport.next(v, XXGKDetailView.class);
		// Attachments load asynchronously, so wait for the single entry before reading it.
		TestSupport.waitFor(() -> d.attList.size() == 1);
		assertEquals("年度报告.txt", d.attList.get(0).AttFileName);
		String html = shadowOf(d.wv).getLastLoadDataWithBaseURL().data;
		// The HTML is passed as the failure message, so a mismatch shows what was loaded.
		assertTrue(html, html.contains("2023年度政府信息公开工作年度报告") && html.contains("主动公开、依申请公开"));
	}

	@Test
	public void searchEmptiesAFullListAtOnceAndAFailedOneShowsIt() {
		XXGKListView v = TestSupport.open(XXGKListView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(5).intent);
		TestSupport.waitFor(() -> v.list.size() == 3);
		v.pagesize = 3; // the three items fill a page, so the footer stays
		v.ivQuery.performClick();
		TestSupport.waitFor(() -> v.list.size() == 3);
		v.CateNum = "999"; // the server fails the next search
		v.ivQuery.performClick();
		// Read before the reply: the old rows are gone at once, leaving only the footer.
		assertEquals(1, v.lv.getCount()); // just the footer
		TestSupport.waitFor(() -> v.findViewById(R.id.pbGress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, v.lv.getVisibility());
	}
}
