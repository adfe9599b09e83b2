/*
 * Checks that the dynamic main screen builds its grid of nine modules in the configured order. It
 * also checks that tapping the mail module opens the mail screen. Titles come from freshly built
 * grid cells, joined by spaces and trimmed, so the expected string lists them in grid order.
 */
package com.quaralia.androidphone.mobileoa.ui.main;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.mail.MailMain;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainView_DynamicTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void showsTheNineModulesOfMdconfigAndOpensOne() {
		MainView_Dynamic v = TestSupport.open(MainView_Dynamic.class);
		GridView gv = (GridView) v.findViewById(R.id.gv);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			titles.append(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tvIcoTitle)).getText()).append(' ');
		}
		assertEquals("登录 邮件 待办事宜 标准待办 日程安排 通讯录 数据同步 附件管理 系统设置", titles.toString().trim());
		// Position 1 is the mail module in the order checked above.
		gv.performItemClick(null, 1, 0);
		MailMain mail = TestSupport.next(v, MailMain.class);
		assertEquals("邮件", mail.getTvTitle().getText().toString());
	}
}
