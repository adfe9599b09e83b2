/*
 * Tests the reply letters screen, opened with the intent that main-screen icon 6 builds. It loads
 * two letters, opens the first, and checks the title, department and reply that the detail loads
 * asynchronously. It also checks searching: a search clears the list straight away, and a search
 * that fails leaves the list visible with only its footer.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import static org.junit.Assert.assertEquals;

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
public class HFXBListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void listsRepliedLettersAndShowsTheReply() {
		HFXBListView v = TestSupport.open(HFXBListView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(6).intent);
		TestSupport.waitFor(() -> v.list.size() == 2);
		assertEquals("小区门口公交站点能否增设", v.list.get(0).title);
		v.lv.performItemClick(null, 0, 0);
		HFXBDetailView d = TestSupport.next(v, HFXBDetailView.class);
		// The detail fills its fields asynchronously, so wait until the department text has
		// arrived.
		TestSupport.waitFor(() -> d.etdept.getText().length() > 0);
		assertEquals("小区门口公交站点能否增设", d.ettitle.getText().toString());
		assertEquals("市交通运输局", d.etdept.getText().toString());
		assertEquals("经实地调研，我局已将增设站点纳入下半年线网优化方案。", d.etreplycontent.getText().toString());
	}

	@Test
	public void searchEmptiesAFullListAtOnceAndAFailedOneShowsIt() {
		HFXBListView v = TestSupport.open(HFXBListView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(6).intent);
		TestSupport.waitFor(() -> v.list.size() == 2);
		v.pagesize = 2; // the two letters fill a page, so the footer stays
		v.ivQuery.performClick();
		TestSupport.waitFor(() -> v.list.size() == 2);
		v.BoxGroupID = "none"; // the server fails the next search
		v.ivQuery.performClick();
		// Read right after the click, before any reply: the rows are already cleared, leaving only
		// the footer.
		assertEquals(1, v.lv.getCount()); // just the footer
		TestSupport.waitFor(() -> v.findViewById(R.id.pbGress).getVisibility() == View.GONE);
		// Once the failed search ends, the list is still visible rather than hidden.
		assertEquals(View.VISIBLE, v.lv.getVisibility());
	}
}
