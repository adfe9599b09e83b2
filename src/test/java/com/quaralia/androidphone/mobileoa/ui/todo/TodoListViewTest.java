package com.quaralia.androidphone.mobileoa.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quaralia.androidmobile.bizlogic.todo.model.HandleListModel;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** The titles on the to-do list of loginid (fewer than a page). */
	static List<String> titles(String loginid) {
		TestSupport.loginAs(loginid);
		TodoListView v = TestSupport.open(TodoListView.class);
		// The more row is a footer, and once it is removed the whole list has arrived.
		TestSupport.waitFor(() -> v.lv.getFooterViewsCount() == 0);
		List<String> titles = new ArrayList<String>();
		for (HandleListModel m : v.list) {
			titles.add(m.Title);
		}
		return titles;
	}

	@Test
	public void pagesSearchesAndOpensAnItem() {
		TestSupport.loginAs("lina");
		TodoListView v = TestSupport.open(TodoListView.class);
		// A page holds 20 items, and this user has 23.
		TestSupport.waitFor(() -> v.list.size() == 20);
		assertEquals("关于开展安全生产大检查的通知", v.list.get(0).Title);
		v.lv.performItemClick(null, 20, 0); // 更多..., tapped twice before the reply
		v.lv.performItemClick(null, 20, 0);
		// The double tap must not load the next page twice, so the list grows to 23, not 26.
		TestSupport.waitFor(() -> v.list.size() == 23);
		assertEquals("信息简报（第1期）登记", v.list.get(22).Title);
		// With every item loaded the more row is removed.
		assertEquals(0, v.lv.getFooterViewsCount());

		v.etCondition.setText("第2");
		v.ivQuery.performClick();
		// Waits for the list to be visible again, which marks the search as done.
		TestSupport.waitFor(() -> v.lv.getVisibility() == View.VISIBLE);
		assertEquals(4, v.list.size()); // 第2、20、21、22期
		v.lv.performItemClick(null, 3, 0);
		TodoDetailView d = TestSupport.next(v, TodoDetailView.class);
		// Row 3 of the results opens the item whose guid the detail receives as an extra.
		assertEquals("mi-0100-2", d.getIntent().getStringExtra("MessageItemGuid"));
	}

	@Test
	public void itemForThePcOnlyIsNotOpened() {
		TestSupport.loginAs("zhangwei");
		TodoListView v = TestSupport.open(TodoListView.class);
		TestSupport.waitFor(() -> v.list.size() == 2);
		v.lv.performItemClick(null, 1, 0);
		// An item meant for the PC only shows a toast and starts nothing.
		assertEquals("该待办请在PC上处理！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(v).getNextStartedActivity());
	}
}
