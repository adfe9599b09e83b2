/*
 * Follows a task mail from the sender's side. The sender converts a sent mail into a task mail,
 * opens its feedback list, is refused a blank entry, adds one and sees it under the sender's name.
 * After ending the task, the menu offers only feedback, and the list opens with its add button
 * hidden while the earlier entry stays readable.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.pick;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailFeedBackListViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void senderMakesATaskMailTakesFeedbackAndEndsIt() {
		MailInBoxDetailView d = MailSteps.detail(MailSteps.box("zhangwei", 1, 8), 1);
		assertEquals("办公用品申领", d.Subject);
		// The right-button menu depends on state: a plain mail offers conversion, an open task
		// offers end and feedback, and an ended task offers only feedback.
		d.getBtRight().performClick();
		pick("操作选项", new String[] { "转任务邮件" }, 0);
		TestSupport.waitToast("当前邮件已经转成任务邮件");
		d.getBtRight().performClick();
		pick("操作选项", new String[] { "结束任务", "反馈信息" }, 1);
		MailFeedBackListView f = TestSupport.next(d, MailFeedBackListView.class);
		assertEquals(View.VISIBLE, f.getBtRight().getVisibility());
		// Whitespace-only feedback counts as empty.
		feedback(f, " ");
		TestSupport.waitToast("反馈信息内容不能为空");
		feedback(f, "请各位本周内报送");
		TestSupport.waitToast("添加成功");
		TestSupport.waitFor(() -> f.feedBackList.size() == 1);
		View row = f.adapter.getView(0, null, f.lv);
		assertEquals("请各位本周内报送", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("张伟 说：", ((TextView) row.findViewById(R.id.tvSender)).getText().toString());

		d.getBtRight().performClick();
		pick("操作选项", new String[] { "结束任务", "反馈信息" }, 0);
		TestSupport.waitToast("当前任务邮件已经完成结束操作");
		d.getBtRight().performClick();
		pick("操作选项", new String[] { "反馈信息" }, 0);
		MailFeedBackListView ended = TestSupport.next(d, MailFeedBackListView.class);
		assertEquals(View.GONE, ended.getBtRight().getVisibility());
		TestSupport.waitFor(() -> ended.feedBackList.size() == 1);
	}

	private static void feedback(MailFeedBackListView f, String text) {
		f.getBtRight().performClick();
		AlertDialog d = MailSteps.dialog("处理意见添加");
		((EditText) d.findViewById(R.id.mail_add_feedback_content)).setText(text);
		// In this dialog the negative button submits the entry.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}
}
