/*
 * Tests the mailbox list through MailSteps helpers, where box(user, type, n) opens a box and waits
 * for n rows. In these tests type 0 is the inbox, 1 the sent box and 2 the recycle bin. They cover
 * paging through the footer row, keyword search and its survival across a resume, unread markers,
 * deletion into the bin, the sent box's sign-in list and recall, an empty bin, and the task-mail
 * filter.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.box;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.dialog;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.longPress;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.pick;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MailBoxListViewTest {

	/**
	 * Long-press menu of the sent box; the tests pick its items by index.
	 */
	private static final String[] SENT_MENU = { "删除邮件", "签收信息", "邮件收回" };

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void inboxPagesSearchesAndMarksUnread() {
		// The first page has 20 rows, so position 20 is the footer row that loads the next page.
		MailBoxListView b = box("lina", 0, 20);
		assertEquals("关于召开第一季度工作会议的通知", b.inboxlist.get(0).Subject);
		assertEquals(View.VISIBLE, row(b, 0).findViewById(R.id.ivStatus).getVisibility());
		assertEquals(View.GONE, row(b, 1).findViewById(R.id.ivStatus).getVisibility());
		b.lv.performItemClick(null, 20, 0);
		TestSupport.waitFor(() -> b.inboxlist.size() == 22);
		// Once all 22 mails are loaded, the footer is removed.
		assertEquals(0, b.lv.getFooterViewsCount());

		b.etCondition.setText("会议");
		b.ivQuery.performClick();
		TestSupport.waitFor(() -> b.inboxlist.size() == 4);
		for (MailInfoModel m : b.inboxlist) {
			assertTrue(m.Subject.contains("会议"));
		}
		b.etCondition.setText("没有这样的主题");
		b.ivQuery.performClick();
		// A search with no hits shows the all-loaded toast and leaves the list empty.
		TestSupport.waitToast("数据已加载完成!");
		assertEquals(0, b.inboxlist.size());
	}

	/** A layout pass of the list at its size, as the next frame brings. */
	public static void layout(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, lv.getWidth(), lv.getHeight());
	}

	/** The return to the page (from a mail) and its reload. */
	static void resume(MailBoxListView b) {
		b.onResume();
		// The reload counts as done once the progress bar is hidden.
		TestSupport.waitFor(() -> b.findViewById(R.id.pbGress).getVisibility() == View.GONE);
	}

	@Test
	public void searchAndReturnKeepTheKeywordAndTheFooter() {
		MailBoxListView b = box("lina", 0, 20);
		b.etCondition.setText("会议");
		b.ivQuery.performClick();
		layout(b.lv);
		TestSupport.waitFor(() -> b.inboxlist.size() == 4);
		resume(b);
		assertEquals(4, b.inboxlist.size());
		// Clearing the keyword before resuming reloads the full first page, and with it the
		// footer.
		b.etCondition.setText("");
		resume(b);
		assertEquals(20, b.inboxlist.size());
		assertEquals(1, b.lv.getFooterViewsCount());
	}

	@Test
	public void deleteMovesTheMailToTheRecycleBin() {
		MailBoxListView inbox = box("zhangwei", 0, 2);
		longPress(inbox, 0);
		pick("操作", new String[] { "删除邮件" }, 0);
		TestSupport.waitToast("删除成功");
		assertEquals(1, inbox.inboxlist.size());
		assertEquals("任务：整理上半年信息化项目台账", inbox.inboxlist.get(0).Subject);

		// the stand-in's extra last record is dropped, every real mail stays
		MailBoxListView bin = box("zhangwei", 2, 2);
		assertEquals("信息科周报（第13周）", bin.inboxlist.get(0).Subject);
		assertEquals("春节值班安排", bin.inboxlist.get(1).Subject);
		ShadowAlertDialog.reset();
		longPress(bin, 0);
		// The recycle bin offers no long-press menu, so no dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void signListAndRecallOfUnsignedRecipients() {
		MailBoxListView sent = box("zhangwei", 1, 8);
		assertEquals(View.VISIBLE, row(sent, 0).findViewById(R.id.ivStatus).getVisibility());
		longPress(sent, 0);
		pick("操作", SENT_MENU, 1);
		// Unsigned recipients are marked (未签收), and signed ones show their sign time in brackets.
		assertArrayEquals(new String[] { "李娜(未签收)", "王强[2024-04-01 09:40]", "赵敏(未签收)" },
				shadowOf(dialog("签收列表")).getItems());

		longPress(sent, 0);
		pick("操作", SENT_MENU, 2);
		AlertDialog d = dialog("邮件收回");
		// Only the unsigned recipients are offered for recall.
		assertArrayEquals(new String[] { "李娜", "赵敏" }, shadowOf(d).getItems());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming with nobody ticked is refused with a toast.
		TestSupport.waitToast("请选择人员！");
		longPress(sent, 0);
		pick("操作", SENT_MENU, 2);
		d = dialog("邮件收回");
		shadowOf(d).clickOnItem(0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitToast("邮件回收成功");

		// Once the first unsigned recipient's copy is recalled, another mail heads that inbox. The
		// second recipient, not ticked, still has one mail.
		MailBoxListView inbox = box("lina", 0, 20);
		assertEquals("任务：整理上半年信息化项目台账", inbox.inboxlist.get(0).Subject);
		box("zhaomin", 0, 1);
	}

	@Test
	public void emptyRecycleBinAndTaskMailFilter() {
		// fromMain reaches the box through the main page's module grid; this user's recycle bin is
		// empty.
		MailBoxListView bin = MailSteps.fromMain("lina", 2, MailBoxListView.class);
		TestSupport.waitToast("数据已加载完成!");
		assertEquals(0, bin.inboxlist.size());

		Intent i = new Intent(RuntimeEnvironment.getApplication(), MailBoxListView.class)
				.putExtra("boxType", "100000").putExtra("viewtitle", "收件箱").putExtra("NeedTaskMonitor", "1");
		MailBoxListView b = TestSupport.open(MailBoxListView.class, i);
		TestSupport.waitFor(() -> b.inboxlist.size() == 1);
		assertEquals("任务：整理上半年信息化项目台账", b.inboxlist.get(0).Subject);
		assertEquals("操作", b.getBtRight().getText().toString());
		b.getBtRight().performClick();
		// Choosing 已结束任务 reloads the list with the finished task instead.
		pick("查询", new String[] { "已结束任务", "待办任务" }, 0);
		layout(b.lv);
		TestSupport.waitFor(() -> b.inboxlist.size() == 1 && b.inboxlist.get(0).Subject.equals("任务：网站栏目内容自查"));
	}
}
