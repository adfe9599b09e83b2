/*
 * Checks that the mail entry screen lists three boxes and the compose entry, and that each entry
 * opens the right page. For every position the row label is read from the adapter.
 * MailSteps.fromMain then logs in again, taps that position and returns the started screen. That
 * screen's title must match the row, and for the three boxes its boxType must match the expected
 * box code.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.superview.SuperPhonePage;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailMainTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every test starts from the server setup that TestSupport
		// provides.
		TestSupport.server();
	}

	@Test
	public void listsTheBoxesAndComposeAndOpensEach() {
		ListView lv = (ListView) TestSupport.open(MailMain.class).findViewById(R.id.lv);
		String[] titles = { "收件箱", "发件箱", "回收站", "写邮件" };
		String[] boxes = { "100000", "100001", "100003" };
		assertEquals(4, lv.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			TextView row = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvInfo);
			assertEquals(titles[i], row.getText().toString());
			// Positions 0 to 2 are boxes and open MailBoxListView, while position 3 is compose and
			// opens MailSendView, so the cast below is done only for i < 3.
			Class<? extends SuperPhonePage> cls = i < 3 ? MailBoxListView.class : MailSendView.class;
			SuperPhonePage p = MailSteps.fromMain("zhangwei", i, cls);
			assertEquals(titles[i], p.getTvTitle().getText().toString());
			if (i < 3) {
				// boxes is indexed by the same position, so the recycle bin at 2 maps to 100003,
				// not 100002.
				assertEquals(boxes[i], ((MailBoxListView) p).boxType);
			}
		}
	}
}
