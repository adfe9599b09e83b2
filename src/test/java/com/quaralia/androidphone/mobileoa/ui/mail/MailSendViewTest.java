/*
 * Drives composing and sending a mail from start to end. An empty To field is refused, and
 * recipients come back from the contacts picker. An attachment that cannot be read blocks the send
 * until it is removed. The mail then shows in the sender's sent box and at the top of both
 * recipients' inboxes with the status icon shown. Each box check logs in as that user again
 * through MailSteps.box.
 */
package com.quaralia.androidphone.mobileoa.ui.mail;

import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.box;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidphone.mobileoa.ui.filechoose.FileChooseView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailSendViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void sentMailReachesEachRecipientsInboxAndTheSentBox() {
		MailSendView v = MailSteps.fromMain("zhangwei", 3, MailSendView.class);
		v.btSend.performClick();
		// The send button checks for recipients first, so this click only toasts.
		assertEquals("请添加收件人", ShadowToast.getTextOfLatestToast());
		Intent picker = MailSteps.recipients(v, v.etSjr, "u-0002;", "李娜;");
		assertEquals(2, picker.getIntExtra("enterflag", 0));
		assertEquals(MailSendView.class.getName(), picker.getStringExtra("EnterClassName"));
		// The picker is started with empty guids because no recipient has been chosen yet.
		assertEquals("", picker.getStringExtra("guids"));
		MailSteps.recipients(v, v.etCsr, "u-0003;", "王强;");
		// The To field holds only names, and choosing CC recipients leaves it unchanged.
		assertEquals("李娜;", v.etSjr.getText().toString());
		v.etMailTitle.setText("周末加班安排");
		v.etMailContent.setText("周六上午九点到岗。");

		// a chosen file that is gone by sending time stops the mail; removed, the mail goes
		v.getIvRight().performClick();
		MailSteps.answer(v, FileChooseView.class, "path", "/nonexistent/清单.txt");
		// Choosing the same path a second time is refused with a toast, so only one attachment row
		// exists.
		v.getIvRight().performClick();
		MailSteps.answer(v, FileChooseView.class, "path", "/nonexistent/清单.txt");
		assertEquals("该附件已添加", ShadowToast.getTextOfLatestToast());
		v.btSend.performClick();
		// The missing file is detected only when sending, and the toast names just the file, not
		// its folder.
		TestSupport.waitToast("附件读取失败：清单.txt");
		v.llAttach.getChildAt(0).performLongClick();
		MailSteps.pick("附件操作", new String[] { "移除" }, 0);
		assertEquals(0, v.llAttach.getChildCount());
		MailSteps.send(v);

		// Position 1 is the sent box; the test waits until it holds 9 mails and takes the first
		// row as the newly sent mail.
		MailInfoModel sent = box("zhangwei", 1, 9).inboxlist.get(0);
		assertEquals("周末加班安排", sent.Subject);
		assertEquals("0", sent.IsAllSign);
		for (String user : new String[] { "lina", "wangqiang" }) {
			// Inbox sizes differ per user, so box waits for the count that includes the new mail,
			// 20 for one recipient and 5 for the other.
			MailBoxListView inbox = box(user, 0, user.equals("lina") ? 20 : 5);
			assertEquals("周末加班安排", inbox.inboxlist.get(0).Subject);
			assertEquals("张伟", inbox.inboxlist.get(0).FROMDISPNAME);
			// The row is rebuilt from the adapter, so the status icon reflects the mail's current
			// data.
			assertEquals(View.VISIBLE, MailSteps.row(inbox, 0).findViewById(R.id.ivStatus).getVisibility());
		}
	}
}
