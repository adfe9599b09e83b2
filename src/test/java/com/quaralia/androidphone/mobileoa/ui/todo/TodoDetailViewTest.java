package com.quaralia.androidphone.mobileoa.ui.todo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TodoDetailViewTest {

	/**
	 * Root folder for attachment downloads, set on InitView before the first download.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** Opens the detail of an item of loginid and waits for it. */
	static TodoDetailView detail(String loginid, String guid) {
		TodoDetailView d = open(loginid, guid);
		// The flow view is loaded with HTML data, so a non-null last load shows that the detail
		// has arrived.
		TestSupport.waitFor(() -> shadowOf(d.wvBZ).getLastLoadDataWithBaseURL() != null);
		return d;
	}

	static TodoDetailView open(String loginid, String guid) {
		TestSupport.loginAs(loginid);
		// The item is passed by its guid in the MessageItemGuid extra. open does not wait, which
		// suits tests that expect the screen to close at once.
		return TestSupport.open(TodoDetailView.class,
				new Intent(RuntimeEnvironment.getApplication(), TodoDetailView.class).putExtra("MessageItemGuid", guid));
	}

	/** Checks the items of the latest menu and picks one. */
	static void pick(String[] items, int which) {
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		// Compares the labels exactly and in order before clicking, so any change in the menu
		// fails here.
		assertArrayEquals(items, shadowOf(m).getItems());
		shadowOf(m).clickOnItem(which);
	}

	@Test
	public void showsFormFlowAndAttachmentsAndOpensTheNextStep() throws Exception {
		TodoDetailView d = detail("zhangwei", "mi-0001");
		// The form view is given a URL, so the test fetches that URL itself to read the page text.
		String form = new String(new URL(shadowOf(d.wvZW).getLastLoadedUrl()).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		assertTrue(form.contains("请于3月15日前将本科室2024年度工作总结报送办公室"));
		d.btBz.performClick();
		assertEquals(View.VISIBLE, d.wvBZ.getVisibility());
		assertEquals(View.GONE, d.wvZW.getVisibility());
		// After the tab switch only the flow view shows, and its HTML holds the step's opinion as
		// a table cell.
		assertTrue(shadowOf(d.wvBZ).getLastLoadDataWithBaseURL().data.contains("<td>请张科长拟办。</td>"));

		// The button label carries the attachment count.
		assertEquals("附件(2)", d.btFj.getText().toString());
		// Set before the tap because downloads are written under this folder.
		InitView.attachdownMainPath = tmp.getRoot().getPath();
		d.btFj.performClick();
		pick(new String[] { "工作总结模板.txt", "往年总结汇编.zip" }, 1);
		// The second attachment is refused as too large.
		TestSupport.waitToast("大附件无法下载！");
		d.btFj.performClick();
		pick(new String[] { "工作总结模板.txt", "往年总结汇编.zip" }, 0);
		// Downloads are saved as item guid, then file name, under the root folder.
		TestSupport.waitToast("下载完成");
		assertEquals("一、主要工作 二、存在问题 三、下一步打算",
				Files.readString(new File(tmp.getRoot(), "mi-0001/工作总结模板.txt").toPath()));

		d.getBtRight().performClick();
		pick(new String[] { "登记", "领导批示" }, 1); // the return step, then the next step
		TodoNextStepView n = TestSupport.next(d, TodoNextStepView.class);
		// The next handler comes filled in from the step and the chooser icon is hidden, so it
		// cannot be changed.
		assertEquals("赵敏;", ((EditText) n.findViewById(R.id.etPersonChoose)).getText().toString());
		assertEquals(View.GONE, n.findViewById(R.id.ivPersonChoose).getVisibility());
	}
}
