/*
 * Opens the region overview with the intent from main-screen icon 0. It waits until the web view
 * has been given HTML through loadDataWithBaseURL, checks that the text is there, and checks that
 * the operations bar stays hidden.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quaralia.androidphone.mobileoa.ui.main.MainViewIconInstance;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QYGKDetailViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void showsTheRegionOverview() {
		QYGKDetailView v = TestSupport.open(QYGKDetailView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(0).intent);
		// The content arrives asynchronously, so poll the shadow's last loadDataWithBaseURL call
		// until there is one.
		TestSupport.waitFor(() -> shadowOf(v.wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(v.wv).getLastLoadDataWithBaseURL().data.contains("本市地处长江三角洲"));
		assertEquals(View.GONE, v.llOperate.getVisibility()); // no 附件 / 反馈 here
	}
}
