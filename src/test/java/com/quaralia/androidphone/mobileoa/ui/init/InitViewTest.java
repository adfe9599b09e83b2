/*
 * Checks the start page. It starts MainService immediately and switches to MainView only after 1.5
 * seconds of main-looper time, then finishes. The main page must show the app name and nine module
 * tiles in a fixed order.
 */
package com.quaralia.androidphone.mobileoa.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.service.MainService;
import com.quaralia.androidphone.mobileoa.ui.main.MainView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void startsMainViewAfterOneAndAHalfSecondsWithNineModules() {
		InitView init = TestSupport.open(InitView.class);
		assertEquals(MainService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The two idles bracket the delay: nothing has started at 1.4 s, and by 1.5 s the page is
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(init).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(init.isFinishing());
		MainView main = TestSupport.next(init, MainView.class);
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		GridView gv = (GridView) main.findViewById(R.id.gv);
		StringBuilder titles = new StringBuilder();
		// Tile titles are read by building each grid cell from the adapter.
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			titles.append(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tvIcoTitle)).getText()).append(' ');
		}
		assertEquals("区域概况 新闻中心 通知公告 传媒聚焦 部门动态 政府信息公开 回复选编 公众监督 示例政务号", titles.toString().trim());
	}
}
