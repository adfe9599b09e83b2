package com.quaralia.androidphone.mobileoa.ui.todostandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oastub.TodoMethods;

@RunWith(RobolectricTestRunner.class)
public class TodoStandardDetailViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** Opens row of the 待办 (or 已办) list of loginid and waits for the detail. */
	static TodoStandardDetailView detail(String loginid, boolean done, int row) {
		TodoStandardListView v = TodoStandardListViewTest.list(loginid, done, row + 1);
		v.lv.performItemClick(null, row, 0);
		TestSupport.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		TodoStandardDetailView d = TestSupport.next(v, TodoStandardDetailView.class);
		TestSupport.waitFor(() -> d.activityInfoModel != null);
		return d;
	}

	/** The texts of the operation buttons. */
	static String operations(TodoStandardDetailView d) {
		String s = "";
		for (int i = 0; i < d.llNextBtn.getChildCount(); i++) {
			s += ((Button) d.llNextBtn.getChildAt(i)).getText() + ";";
		}
		return s;
	}

	@Test
	public void showsMaterialsFormFlowAndOperations() {
		TodoStandardDetailView d = detail("zhangwei", false, 0);
		assertEquals("待办详情", d.getTvTitle().getText().toString());
		assertEquals("送领导批示;退回;转办;", operations(d));
		assertTrue(shadowOf(d.wvZW).getLastLoadedUrl().endsWith("/d-0001.html"));
		assertEquals("附件(1)", d.btFj.getText().toString()); // not the form, not the big file
		d.btFj.performClick();
		TodoStandardListViewTest.pick(new String[] { "工作总结模板.txt" }, 0);
		TestSupport.waitToast("下载完成");

		d.btBz.performClick();
		assertEquals(View.VISIBLE, d.lvBz.getVisibility());
		View row = d.lvBz.getAdapter().getView(0, null, d.lvBz);
		assertEquals("意见：请张科长拟办。", ((TextView) row.findViewById(R.id.tvClyj)).getText().toString());
		d.btZw.performClick();
		assertEquals(View.VISIBLE, d.wvZW.getVisibility());
	}

	@Test
	public void readCopyIsMarkedReadAndThenListedAsDone() {
		TodoStandardDetailView d = detail("wangqiang", false, 1);
		assertEquals(View.GONE, d.llNextBtn.getVisibility());
		TestSupport.waitFor(() -> TodoMethods.pendingCount("u-0003") == 1);

		d = detail("wangqiang", true, 0);
		assertEquals("已办详情", d.getTvTitle().getText().toString());
		assertEquals("", operations(d));
		assertEquals(2, d.lvBz.getAdapter().getCount()); // 送批阅, 阅读
	}

	@Test
	public void pdfOfTheItemOpensInHandwritingMode() throws Exception {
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
		assertEquals(Color.YELLOW, ((ColorDrawable) d.ivWrite.getBackground()).getColor());
		d.ivCx.performClick();
		assertEquals(0, d.ivWrite.getBackground().getAlpha());
		d.ivNext.performClick();

		d.llNextBtn.getChildAt(0).performClick(); // 批示 saves the document first
		String saved = new String(Files.readAllBytes(new File(TodoStandardDetailView.savePath).toPath()),
				StandardCharsets.ISO_8859_1);
		assertTrue(saved.startsWith("%PDF-1.4") && saved.contains("(d-0002)"));
	}
}
