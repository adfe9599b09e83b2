/*
 * Shared steps that walk the mail screens the way a user would, so tests read as sequences of
 * taps. Most steps start from fromMain, which logs in and taps an entry of MailMain, then pass on
 * the activity it started. The waiting steps poll through TestSupport.waitFor until background
 * work has filled the screen. Dialog and picker steps read Robolectric's record of the latest
 * dialog or started-for-result intent. They must therefore run right after the action that shows
 * or starts it.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.contacts.ContactsListView;
import com.quaralia.testsupport.TestSupport;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the mail tests through the screens. */
final class MailSteps {

	/**
	 * Private so the class holds only static steps and cannot be created from outside.
	 */
	private MailSteps() {
	}

	/** Logs loginid in and opens entry position of MailMain (0 收件箱, 1 发件箱, 2 回收站, 3 写邮件). */
	static <T extends Activity> T fromMain(String loginid, int position, Class<T> cls) {
		// Logging in on every call lets one test switch users between steps.
		TestSupport.loginAs(loginid);
		MailMain m = TestSupport.open(MailMain.class);
		((ListView) m.findViewById(R.id.lv)).performItemClick(null, position, 0);
		return TestSupport.next(m, cls);
	}

	/** Opens a box of loginid and waits until it shows rows mails. */
	static MailBoxListView box(String loginid, int position, int rows) {
		MailBoxListView b = fromMain(loginid, position, MailBoxListView.class);
		// Waits for an exact count, so a box that ends with more or fewer mails than rows never
		// satisfies the wait.
		TestSupport.waitFor(() -> b.inboxlist.size() == rows);
		return b;
	}

	/** Taps a row of the box and waits for the detail. */
	static MailInBoxDetailView detail(MailBoxListView b, int row) {
		b.lv.performItemClick(null, row, 0);
		MailInBoxDetailView d = TestSupport.next(b, MailInBoxDetailView.class);
		// Polls until Subject is set, which is taken as the sign that the detail has loaded.
		TestSupport.waitFor(() -> d.Subject != null);
		return d;
	}

	static View row(MailBoxListView b, int row) {
		// Builds the row fresh from the adapter with no view to reuse, so it reflects the current
		// data.
		return b.adapter.getView(row, null, b.lv);
	}

	static void longPress(MailBoxListView b, int row) {
		// Calls the listener directly with a null view, so the listener must work from the
		// position alone.
		b.lv.getOnItemLongClickListener().onItemLongClick(b.lv, null, row, 0);
	}

	/** Waits for a showing dialog with the title. */
	static AlertDialog dialog(String title) {
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null title into text, so a dialog without a title never
			// matches instead of throwing.
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Checks the items of the showing dialog with the title and picks one. */
	static void pick(String title, String[] items, int which) {
		AlertDialog d = dialog(title);
		assertArrayEquals(items, shadowOf(d).getItems());
		shadowOf(d).clickOnItem(which);
	}

	/** Answers the picker that v started last with RESULT_OK and the extras. */
	static Intent answer(Activity v, Class<?> picker, String... extras) {
		ShadowActivity.IntentForResult r = shadowOf(v).getNextStartedActivityForResult();
		assertEquals(picker.getName(), r.intent.getComponent().getClassName());
		Intent data = new Intent();
		// extras are key and value pairs read two at a time, so the array must have an even
		// length.
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		// Delivers the result to v as if the picker had finished, using the picker's own intent so
		// v can match the request.
		shadowOf(v).receiveResult(r.intent, Activity.RESULT_OK, data);
		return r.intent;
	}

	/** Picks recipients of the To (or CC) field as ContactsListView returns them. */
	static Intent recipients(MailSendView v, View field, String guids, String names) {
		field.performClick();
		return answer(v, ContactsListView.class, "guids", guids, "names", names);
	}

	/** Sends the mail and waits for the screen to close. */
	static void send(MailSendView v) {
		v.btSend.performClick();
		// Waits on isFinishing because the screen closes itself after a successful send.
		TestSupport.waitFor(v::isFinishing);
		assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
	}
}
