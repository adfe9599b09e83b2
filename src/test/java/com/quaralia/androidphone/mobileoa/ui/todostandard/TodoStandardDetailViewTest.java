/*
 * Tests the standard to-do detail screen against the data that TestSupport.server prepares before
 * each test. The static helper detail logs in, opens the list, clicks a row and waits until the
 * detail has loaded its activityInfoModel. The list and next-step tests reuse it, so its waiting
 * rules hold for them too. operations reads the operation button labels in order, and pdf forces
 * the deferred PDF view into existence and gives it a surface. The tests cover buttons, attachment
 * download, the flow tab, read copies, handwriting ink appended to the saved PDF, and the document
 * being saved before an operation continues.
 */
package com.quaralia.androidphone.mobileoa.ui.todostandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidphone.mobileoa.ui.login.LoginView;
import com.quaralia.androidphone.mobileoa.ui.main.MainView_Dynamic;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oastub.LoginMethods;
import oastub.TodoMethods;

@RunWith(RobolectricTestRunner.class)
public class TodoStandardDetailViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the titles, counts and document ids asserted below are the data
		// this call sets up.
		TestSupport.server();
	}

	/** Opens row of the 待办 (or 已办) list of loginid and waits for the detail. */
	static TodoStandardDetailView detail(String loginid, boolean done, int row) {
		// Asks the list for row + 1 rows so the clicked position exists; for example, row 1 waits
		// for at least two items.
		TodoStandardListView v = TodoStandardListViewTest.list(loginid, done, row + 1);
		// The click is simulated by position alone, with a null row view and id 0.
		v.lv.performItemClick(null, row, 0);
		// The detail may start after a server round trip (the handwriting test shows a device
		// registration can come first), so wait until a start is queued before taking it.
		TestSupport.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		TodoStandardDetailView d = TestSupport.next(v, TodoStandardDetailView.class);
		// Waits until the item's data has arrived, so callers can read buttons, flow rows and the
		// content view right after.
		TestSupport.waitFor(() -> d.activityInfoModel != null);
		return d;
	}

	/** The texts of the operation buttons. */
	static String operations(TodoStandardDetailView d) {
		// Stays empty when llNextBtn has no children, as for a read copy or a done item.
		String s = "";
		for (int i = 0; i < d.llNextBtn.getChildCount(); i++) {
			// Every label is followed by ';', including the last, so three buttons give "A;B;C;".
			s += ((Button) d.llNextBtn.getChildAt(i)).getText() + ";";
		}
		return s;
	}

	@Test
	public void showsMaterialsFormFlowAndOperations() {
		TodoStandardDetailView d = detail("zhangwei", false, 0);
		assertEquals("待办详情", d.getTvTitle().getText().toString());
		// The order is the child order of llNextBtn, which is also the index that tap in the
		// next-step tests clicks.
		assertEquals("送领导批示;退回;转办;", operations(d));
		// The body of this item is shown in the web view, loaded from a URL ending in its document
		// id.
		assertTrue(shadowOf(d.wvZW).getLastLoadedUrl().endsWith("/d-0001.html"));
		assertEquals("附件(1)", d.btFj.getText().toString()); // not the form, not the big file
		d.btFj.performClick();
		// pick fails unless the attachment menu lists exactly this one file, then chooses it.
		TodoStandardListViewTest.pick(new String[] { "工作总结模板.txt" }, 0);
		TestSupport.waitToast("下载完成");

		d.btBz.performClick();
		assertEquals(View.VISIBLE, d.lvBz.getVisibility());
		// Row 0 is built straight from the adapter rather than read from a laid-out list.
		View row = d.lvBz.getAdapter().getView(0, null, d.lvBz);
		assertEquals("意见：请张科长拟办。", ((TextView) row.findViewById(R.id.tvClyj)).getText().toString());
		// Switching back to the body tab makes the web view visible again.
		d.btZw.performClick();
		assertEquals(View.VISIBLE, d.wvZW.getVisibility());
	}

	@Test
	public void readCopyIsMarkedReadAndThenListedAsDone() {
		// The second to-do row of this user is a read-only copy, so no operation buttons are
		// shown.
		TodoStandardDetailView d = detail("wangqiang", false, 1);
		assertEquals(View.GONE, d.llNextBtn.getVisibility());
		// Opening the copy marks it read on the server; waiting until user u-0003 has one pending
		// item shows that the call arrived.
		TestSupport.waitFor(() -> TodoMethods.pendingCount("u-0003") == 1);

		// The same copy now comes back as the first row of the done list.
		d = detail("wangqiang", true, 0);
		assertEquals("已办详情", d.getTvTitle().getText().toString());
		assertEquals("", operations(d));
		assertEquals(2, d.lvBz.getAdapter().getCount()); // 送批阅, 阅读
	}

	/** Builds the detail's PDF view as its first draw does and gives it a surface. */
	private static DJContentView pdf(TodoStandardDetailView d) {
		// The PDF view is added to llPDFContent from a pre-draw listener, so dispatching the
		// pre-draw by hand creates it as child 0.
		d.llPDFContent.getViewTreeObserver().dispatchOnPreDraw();
		DJContentView pdf = (DJContentView) d.llPDFContent.getChildAt(0);
		// Without a surface size nothing can be laid out; 720x1280 is a portrait screen.
		shadowOf(pdf).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
		return pdf;
	}

	@Test
	public void handwritingOnThePdfReachesTheNextHandler() {
		TodoStandardDetailView.savePath = new File(tmp.getRoot(), "wstemp.pdf").getPath();
		// Logs in through the real login screen rather than with loginAs, so the settings that
		// come with this login (handwriting on) apply.
		MainView_Dynamic m = TestSupport.open(MainView_Dynamic.class);
		GridView gv = (GridView) m.findViewById(R.id.gv);
		gv.performItemClick(null, 0, 0); // 登录
		LoginView login = TestSupport.next(m, LoginView.class);
		((EditText) login.findViewById(R.id.etLoginId)).setText("lina"); // handwriting on
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btLogin).performClick();
		TestSupport.waitFor(login::isFinishing);
		// Consumes the MainView start that the login queues, so it is not mistaken for a later
		// start.
		shadowOf(login).getNextStartedActivity(); // its MainView
		gv.performItemClick(null, 3, 0); // 标准待办
		TodoStandardListView list = TestSupport.next(m, TodoStandardListView.class);
		TestSupport.waitFor(() -> list.list.size() > 0);
		// Cleared so the assertion below proves that this click made the registration.
		LoginMethods.devices.clear();
		list.lv.performItemClick(null, 0, 0); // registers this host's device, then opens the detail
		TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertTrue(LoginMethods.devices.containsKey("lina"));
		TodoStandardDetailView d = TestSupport.next(list, TodoStandardDetailView.class);
		TestSupport.waitFor(() -> d.activityInfoModel != null);
		DJContentView pdf = pdf(d);
		// ISO-8859-1 maps every byte to exactly one char, so the PDF bytes can be compared as
		// strings by prefix and length.
		String opened = new String(pdf.getFile(), StandardCharsets.ISO_8859_1);
		d.getBtRight().performClick(); // 手写
		d.ivWrite.performClick();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Four events 50 ms apart step by (40,30) from (100,200), giving the points (100,200),
			// (140,230), (180,260) and (220,290).
			pdf.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, actions[i], 100 + 40 * i, 200 + 30 * i, 0));
		}
		String strokes = pdf.getNodes();
		// Takes the text after ": " and splits it on spaces; four points means the ACTION_UP point
		// is stored as well.
		assertEquals(4, strokes.trim().split(": ")[1].split(" ").length); // the lift point too

		d.llNextBtn.getChildAt(0).performClick(); // 办理完毕 saves the document first
		AlertDialog branches = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the multi-choice branch dialog is checked, then confirmed with the positive
		// button.
		shadowOf(branches).clickOnItem(1); // 归档, back to 李娜
		branches.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		TodoStandardNextStepView n = TestSupport.next(d, TodoStandardNextStepView.class);
		n.btSubmit.performClick();
		TestSupport.waitFor(n::isFinishing);

		// The item has come back to this user, so reopening the first to-do row loads the file
		// that was saved.
		String got = new String(pdf(detail("lina", false, 0)).getFile(), StandardCharsets.ISO_8859_1);
		// The saved file is the opened bytes with more appended, not a rewrite.
		assertTrue(got.startsWith(opened) && got.length() > opened.length());
		// The ink is written in the appended part as a stream whose content is exactly the nodes
		// string read before saving.
		assertTrue(got.substring(opened.length()).contains("stream\n" + strokes));
	}

	@Test
	public void inkOnAnEmptyPageOutlivesASurfaceSizeChange() {
		// A content view built on its own, not from a detail; the page count asserted below shows
		// it holds one page.
		DJContentView pdf = new DJContentView(RuntimeEnvironment.getApplication(), true, 600, 800, 0);
		shadowOf(pdf).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
		pdf.setUseFingerWrite(true);
		pdf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		pdf.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 140, 230, 0));
		String strokes = pdf.getNodes();
		// Width and height are swapped as on rotation; the page and its ink must survive the new
		// size.
		shadowOf(pdf).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720); // rotated
		assertEquals(1, pdf.getPageCount());
		assertEquals(strokes, pdf.getNodes());
		assertTrue(strokes.contains(": "));
	}

	@Test
	public void pdfOfTheItemOpensInHandwritingMode() throws Exception {
		// With isWrite set to "1", the detail shows the body as a PDF and hides the web view, as
		// asserted below.
		new DBFrameUtil(RuntimeEnvironment.getApplication()).setConfigValue("isWrite", "1");
		TodoStandardDetailView.savePath = new File(tmp.getRoot(), "wstemp.pdf").getPath();
		TodoStandardDetailView d = detail("zhaomin", false, 0);
		assertEquals(View.GONE, d.wvZW.getVisibility());
		d.llPDFContent.getViewTreeObserver().dispatchOnPreDraw();
		DJContentView pdf = (DJContentView) d.llPDFContent.getChildAt(0);
		shadowOf(pdf).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
		assertEquals(1, pdf.getPageCount());

		d.getBtRight().performClick(); // 手写
		assertEquals(View.VISIBLE, d.llWirteOperate.getVisibility());
		d.ivWrite.performClick();
		// An active pen is marked with a yellow background.
		assertEquals(Color.YELLOW, ((ColorDrawable) d.ivWrite.getBackground()).getColor());
		d.ivCx.performClick();
		// Clicking ivCx takes the highlight away: the background alpha drops to 0.
		assertEquals(0, d.ivWrite.getBackground().getAlpha());
		d.ivNext.performClick();

		d.llNextBtn.getChildAt(0).performClick(); // 批示 saves the document first
		// The file is read right after the click with no wait, so the save happens synchronously
		// before the operation goes on.
		String saved = new String(Files.readAllBytes(new File(TodoStandardDetailView.savePath).toPath()),
				StandardCharsets.ISO_8859_1);
		// Checks the PDF header and that the document id string is in the file.
		assertTrue(saved.startsWith("%PDF-1.4") && saved.contains("(d-0002)"));
	}
}
