/*
 * Tests the news list opened from main-screen icon 1: paging through the footer, title search, the
 * detail's feedback count and attachment download, the feedback list with its downloads and
 * adding, and how failed searches, reloads and submits affect the lists. news opens the list and
 * waits for the first full page of 20. Downloads go under InitView.attachdownMainPath, pointed
 * into a temporary folder, as infoGuid/filename.
 */
package com.quaralia.androidphone.mobileoa.ui.webinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.main.MainView;
import com.quaralia.androidphone.mobileoa.ui.main.MainViewIconInstance;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import oastub.OaStubServer;

@RunWith(RobolectricTestRunner.class)
public class WebInfoListViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** The news list as MainView's grid item 新闻中心 opens it. */
	private WebInfoListView news() {
		WebInfoListView v = TestSupport.open(WebInfoListView.class,
				new MainViewIconInstance().iconDataSource(RuntimeEnvironment.getApplication()).get(1).intent);
		// A first page holds 20 rows; the tests below page or search from there.
		TestSupport.waitFor(() -> v.list.size() == 20);
		return v;
	}

	@Test
	public void pagesWithMoreAndSearchesTitles() {
		MainView main = TestSupport.open(MainView.class);
		((GridView) main.findViewById(R.id.gv)).performItemClick(null, 1, 0);
		WebInfoListView v = TestSupport.next(main, WebInfoListView.class);
		TestSupport.waitFor(() -> v.list.size() == 20);
		assertEquals("新闻中心", v.getIntentViewTitle());
		assertEquals(1, v.lv.getFooterViewsCount());
		// Position 20 is the footer, just past the 20 rows, and clicking it loads the next page.
		v.lv.performItemClick(null, 20, 0);
		TestSupport.waitFor(() -> v.list.size() == 23);
		assertEquals("政务简报（第18期）", v.list.get(22).Title);
		// The next page brings only 3 rows, fewer than a full page, so the footer is removed.
		assertEquals(0, v.lv.getFooterViewsCount());
		v.etCondition.setText("常务会议");
		v.ivQuery.performClick();
		// The list is hidden while a search runs, so its visibility marks when the search is done.
		TestSupport.waitFor(() -> v.lv.getVisibility() == View.VISIBLE);
		assertEquals(1, v.list.size());
		assertEquals("市政府召开第十二次常务会议", v.list.get(0).Title);
	}

	@Test
	public void detailShowsFeedbackCountAndDownloadsAttachment() throws Exception {
		InitView.attachdownMainPath = tmp.getRoot().getPath();
		WebInfoListView list = news();
		list.lv.performItemClick(null, 0, 0);
		WebInfoDetailView d = TestSupport.next(list, WebInfoDetailView.class);
		// The feedback count is loaded after the detail opens, so wait for the button label.
		TestSupport.waitFor(() -> "反馈(2)".equals(d.btFk.getText().toString()));
		assertTrue(shadowOf(d.wv).getLastLoadDataWithBaseURL().data.contains("研究部署防汛抗旱"));
		d.btFj.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitToast("下载完成");
		assertEquals("第十二次常务会议纪要：一、防汛抗旱工作部署；二、安全生产大检查安排。",
				new String(Files.readAllBytes(new File(tmp.getRoot(), "xw-001/会议纪要.txt").toPath()), "UTF-8"));
	}

	@Test
	public void feedbackAttachmentDownloadsAndAddedFeedbackIsListed() throws Exception {
		InitView.attachdownMainPath = tmp.getRoot().getPath();
		// A login is needed so that the added feedback carries this user's display name.
		TestSupport.loginAs("zhangwei");
		WebInfoListView list = news();
		list.lv.performItemClick(null, 0, 0);
		WebInfoDetailView d = TestSupport.next(list, WebInfoDetailView.class);
		d.btFk.performClick();
		WebInfoFeedBackListView fb = TestSupport.next(d, WebInfoFeedBackListView.class);
		TestSupport.waitFor(() -> fb.feedBackList.size() == 2);
		assertEquals("建议公开各区防汛值班电话。", fb.feedBackList.get(0).FeedBackContent);
		// Only feedback that has an attachment shows the attachment icon in its row.
		assertEquals(View.VISIBLE, fb.lv.getAdapter().getView(0, null, fb.lv).findViewById(R.id.iv_fj).getVisibility());
		assertEquals(View.GONE, fb.lv.getAdapter().getView(1, null, fb.lv).findViewById(R.id.iv_fj).getVisibility());
		fb.lv.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitToast("下载完成");
		assertEquals("建议按区公开防汛值班电话和值班领导名单。",
				new String(Files.readAllBytes(new File(tmp.getRoot(), "xw-001/值班电话建议.txt").toPath()), "UTF-8"));

		fb.getBtRight().performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.webinfo_add_feedback_content)).setText("请公布排水检查结果");
		add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 添加
		TestSupport.waitToast("添加成功");
		TestSupport.waitFor(() -> fb.feedBackList.size() == 3);
		// New feedback is added at the end of the list, under the logged-in user's name.
		assertEquals("张伟", fb.feedBackList.get(2).DispName);
		assertEquals("请公布排水检查结果", fb.feedBackList.get(2).FeedBackContent);
	}

	@Test
	public void searchEmptiesTheListAtOnceAndAFailedOneShowsIt() {
		WebInfoListView v = news();
		v.CateNum = "999"; // the server fails the search
		v.ivQuery.performClick();
		// The rows are cleared as soon as the search starts, before the server replies.
		assertEquals(1, v.lv.getCount()); // just the footer
		TestSupport.waitFor(() -> v.findViewById(R.id.pbGress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, v.lv.getVisibility());
	}

	@Test
	public void feedbackReloadAndSubmitThatFailEmptyTheListAndSaySo() {
		WebInfoFeedBackView v = TestSupport.open(WebInfoFeedBackView.class,
				new Intent(RuntimeEnvironment.getApplication(), WebInfoFeedBackView.class).putExtra("InfoGuid", "xw-001"));
		TestSupport.waitFor(() -> v.flist.size() == 2);
		assertEquals(2, v.lv.getCount());
		v.dbUtil.setConfigValue("webserviceurl", OaStubServer.BASE + "/oa/services/None"); // the calls fail
		// Reloads directly; with the service unreachable, the list must empty rather than keep the
		// old rows.
		v.getListData();
		TestSupport.waitFor(() -> v.flist.isEmpty());
		// The adapter is emptied along with flist, so the list view shows no rows.
		assertEquals(0, v.lv.getCount());
		v.etContent.setText("意见");
		v.btSubmit.performClick();
		TestSupport.waitToast("提交失败");
	}
}
