package com.quaralia.androidphone.mobileoa.ui.mail;

import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.box;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.detail;
import static com.quaralia.androidphone.mobileoa.ui.mail.MailSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quaralia.androidphone.mobileoa.ui.filechoose.FileChooseView;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.testsupport.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MailInBoxDetailViewTest {

	private static final String MEETING = "关于召开第一季度工作会议的通知";
	/**
	 * Captured when the class loads, before any test changes the static path, so tearDown can put
	 * it back.
	 */
	private static final String DOWNLOADS = InitView.attachdownMainPath;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		InitView.attachdownMainPath = DOWNLOADS;
	}

	@Test
	public void showsTheMailMarksItReadAndOffersItsOperations() {
		MailBoxListView b = box("lina", 0, 20);
		// haveread is "0" before the mail is opened; reopening the box afterwards shows "1".
		assertEquals("0", b.inboxlist.get(0).haveread);
		MailInBoxDetailView d = detail(b, 0);
		// The mail is rendered as HTML handed to the web view, so the checks look for substrings
		// of that page.
		String page = shadowOf(d.wv).getLastLoadDataWithBaseURL().data;
		for (String s : new String[] { MEETING, "张伟 2024-04-01 09:00", "收件人：李娜;王强;", "抄送人：赵敏;",
				"<p>请各科室负责人于4月3日下午三点到三楼会议室参加第一季度工作会议。</p>" }) {
			assertTrue(s, page.contains(s));
		}
		assertEquals("1", box("lina", 0, 20).inboxlist.get(0).haveread);

		assertEquals("附件(2)", d.btFj.getText().toString());
		d.btFj.performClick();
		pick("附件下载", new String[] { "会议议程.txt", "会议录像.mp4" }, 1);
		// The second attachment is refused as too large, so only a toast follows.
		TestSupport.waitToast("大附件无法下载！");

		// 操作 shows once the reply gave NeedTaskMonitor; only the sender may make it a task mail
		assertEquals(View.VISIBLE, d.getBtRight().getVisibility());
		assertEquals("操作", d.getBtRight().getText().toString());
		d.getBtRight().performClick();
		pick("操作选项", new String[] { "转任务邮件" }, 0);
		// The reader is not the sender, so the conversion is refused.
		TestSupport.waitToast("只有发件人可以操作任务邮件");
	}

	@Test
	public void replyGoesBackToTheSenderQuotingTheMail() {
		MailInBoxDetailView d = detail(box("lina", 0, 20), 0);
		d.btHf.performClick();
		MailSendView r = TestSupport.next(d, MailSendView.class);
		assertEquals("邮件回复", r.getTvTitle().getText().toString());
		assertEquals("张伟;", r.etSjr.getText().toString());
		// The tag carries the recipients' guids next to the names shown.
		assertEquals("u-0001;", r.etSjr.getTag());
		assertEquals("回复:" + MEETING, r.etMailTitle.getText().toString());
		r.etMailContent.setText("收到，准时参加。");
		MailSteps.send(r);

		MailInBoxDetailView back = detail(box("zhangwei", 0, 3), 0);
		assertEquals("回复:" + MEETING, back.Subject);
		// The reply places the new text above a rule. The sender, time and subject of the original
		// follow in bold labels, then the original body.
		assertEquals("收到，准时参加。<br><br><hr><br><br><b>发件人：</b>张伟<br><br><b>发件时间：</b>2024-04-01 09:00<br><br>"
				+ "<b>主题：</b>" + MEETING + "<br><br><p>请各科室负责人于4月3日下午三点到三楼会议室参加第一季度工作会议。</p>",
				back.MailContent);
	}

	@Test
	public void attachmentTravelsWithTheMailAndItsForward() throws Exception {
		File f = tmp.newFile("报告.txt");
		Files.write(f.toPath(), "第一季度报告".getBytes(StandardCharsets.UTF_8));
		// Downloads now land in a temporary folder, and tearDown restores the shared path
		// afterwards.
		InitView.attachdownMainPath = tmp.newFolder("down").getPath();
		MailSendView v = MailSteps.fromMain("zhangwei", 3, MailSendView.class);
		MailSteps.recipients(v, v.etSjr, "u-0002;", "李娜;");
		v.etMailTitle.setText("季度报告");
		v.getIvRight().performClick();
		// Answers the chooser as FileChooseView would, with the file's path under "path".
		MailSteps.answer(v, FileChooseView.class, "path", f.getPath());
		MailSteps.send(v);

		MailInBoxDetailView d = detail(box("lina", 0, 20), 0);
		download(d, "第一季度报告");
		d.btZf.performClick();
		MailSendView fw = TestSupport.next(d, MailSendView.class);
		assertEquals("转发:季度报告", fw.etMailTitle.getText().toString());
		// The forward carries the received attachment over as its first entry.
		assertEquals(2, fw.attachList.get(0).type);
		MailSteps.recipients(fw, fw.etSjr, "u-0003;", "王强;");
		MailSteps.send(fw);
		download(detail(box("wangqiang", 0, 5), 0), "第一季度报告");
	}

	private static void download(MailInBoxDetailView d, String content) {
		assertEquals("附件(1)", d.btFj.getText().toString());
		d.btFj.performClick();
		pick("附件下载", new String[] { "报告.txt" }, 0);
		// Downloads are stored under the mail's guid, so each mail's files get their own folder.
		File got = new File(InitView.attachdownMainPath, d.MailGuid + "/报告.txt");
		// Polls until the file exists with the expected UTF-8 text; a read error while it is still
		// being written counts as not ready yet.
		TestSupport.waitFor(() -> {
			try {
				return got.exists() && content.equals(new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				return false;
			}
		});
	}
}
