/*
 * Drives the address book against the stub server. The book stays empty until its sync button
 * loads one top unit. One test walks down through units, dials by long press, steps back up, opens
 * a person's detail to send an SMS, and then searches. The other opens the book as a picker with
 * one person already chosen and checks the guids and names it returns.
 */
package com.quaralia.androidphone.mobileoa.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loginAs("zhangwei");
	}

	/** Opens the address book, empty before a sync, and syncs it with its 同步 button. */
	private static ListView synced() {
		ContactsListView c = TestSupport.open(ContactsListView.class);
		ListView lv = (ListView) c.findViewById(R.id.lv);
		assertEquals(0, lv.getAdapter().getCount());
		c.getBtRight().performClick();
		// The sync finishes off the main thread, so the test polls until the single top-level row
		// appears.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		return lv;
	}

	private static String title(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.title)).getText().toString();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void browsesDialsSearchesAndShowsPerson() {
		ListView lv = synced();
		ContactsListView c = (ContactsListView) lv.getContext();
		assertEquals("市政府办公室", title(lv, 0));
		// Clicking a unit row replaces the list with that unit's contents; person rows read
		// name:mobile.
		lv.performItemClick(null, 0, 0);
		assertEquals("信息科", title(lv, 1));
		lv.performItemClick(null, 1, 0);
		assertEquals("李娜:13800000002", title(lv, 0));
		// A long press on a person dials. A row without a mobile number shows a toast instead of
		// starting an intent.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		assertEquals("没有手机号码！", ShadowToast.getTextOfLatestToast());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("tel:13800000002", started(c).getDataString());
		// The left icon goes back one level.
		c.getIvLeft().performClick();
		assertEquals("赵敏:13800000004", title(lv, 2));

		lv.performItemClick(null, 2, 0);
		ContactsDetailView d = TestSupport.next(c, ContactsDetailView.class);
		assertEquals("市政府办公室", ((TextView) d.findViewById(R.id.tvOuName)).getText().toString());
		assertEquals(R.drawable.img_woman,
				shadowOf(((ImageButton) d.findViewById(R.id.ibHead)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.llMobile).performClick();
		// In the mobile number dialog the neutral button sends an SMS; idling lets its click
		// handler start the intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 短信
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("smsto:13800000004", started(d).getDataString());

		((EditText) c.findViewById(R.id.etCondition)).setText(" Z ");
		// The keyword carries surrounding spaces and still finds two people, so the search must
		// trim it.
		c.findViewById(R.id.ivQuery).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("赵敏:13800000004", title(lv, 0));
		assertEquals("张伟:13800000001", title(lv, 1));
	}

	@Test
	public void pickerReturnsChosenPeople() {
		synced();
		// enterflag 2 together with names and guids opens the book as a picker with that person
		// already chosen. Each list entry ends in a semicolon.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ContactsListView.class).putExtra("names", "张伟;")
				.putExtra("guids", "u-0001;").putExtra("enterflag", 2)
				.putExtra("EnterClassName", "com.quaralia.androidphone.mobileoa.ui.mail.MailSendView"); // as MailSendView asks
		ContactsListView p = TestSupport.open(ContactsListView.class, it);
		ListView lv = (ListView) p.findViewById(R.id.lv);
		lv.performItemClick(null, 0, 0);
		// The checkbox is clicked on a freshly built row, and the title count still rises to 2, so
		// the choice must be kept outside the row view.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.cbPerson).performClick(); // 赵敏
		assertEquals("人员选择(2)", p.getTvTitle().getText().toString());
		p.getBtRight().performClick(); // 确定
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The new pick is appended after the preloaded one, each guid and name ending in a
		// semicolon.
		assertEquals("u-0001;u-0004;", shadowOf(p).getResultIntent().getStringExtra("guids"));
		assertEquals("张伟;赵敏;", shadowOf(p).getResultIntent().getStringExtra("names"));
	}
}
