/*
 * Exercises the attachment manager on a real download folder holding three files with rising
 * modification times. It checks newest-first listing, case-insensitive search, opening through a
 * view intent, and the long-press menu's delete, rename, properties and clear-all actions. names()
 * reads the row titles through the adapter, and menu() long-presses a row and clicks an item of
 * the dialog that appears.
 */
package com.quaralia.androidphone.mobileoa.ui.attachmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AttachManagerViewTest {
	private File dir;
	private AttachManagerView v;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// the download folder on the device's storage, as FileDownService fills it: <guid>/<name>
		InitView.attachdownMainPath = Environment.getExternalStorageDirectory() + "/mobileoa/attachdownload/";
		dir = new File(InitView.attachdownMainPath, "g-1");
		dir.mkdirs();
		String[] names = { "a.pdf", "b.doc", "c.txt" };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			Files.write(f.toPath(), names[i].getBytes());
			// Each file is one minute newer than the one before, so c.txt is newest and expected
			// first.
			f.setLastModified(1000000000000L + i * 60000);
		}
		v = TestSupport.open(AttachManagerView.class);
		lv = (ListView) v.findViewById(R.id.lv);
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so its title reflects the adapter's
			// current data.
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.lv_attach_tv)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private void menu(int row, int item) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listsNewestFirstSearchesAndOpens() {
		assertEquals("c.txt b.doc a.pdf", names());
		((EditText) v.findViewById(R.id.etCondition)).setText("PDF");
		// The upper-case keyword still finds a.pdf, so matching ignores case.
		v.findViewById(R.id.ivQuery).performClick();
		assertEquals("a.pdf", names());
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(dir, "a.pdf").getAbsolutePath(), open.getData().getPath());
		((EditText) v.findViewById(R.id.etCondition)).setText("");
		// An empty keyword restores the full list.
		v.findViewById(R.id.ivQuery).performClick();
		assertEquals("c.txt b.doc a.pdf", names());
	}

	@Test
	public void deletesRenamesShowsPropertiesAndClears() {
		// Row indexes shift as rows go: after c.txt is deleted, b.doc is row 0 and a.pdf is row 1.
		menu(0, 1); // 删除 c.txt
		assertEquals("b.doc a.pdf", names());
		menu(0, 3); // 重命名 b.doc
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.ai_et)).setText("d.doc");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The rename dialog's work is run through the main looper, and idling executes it before
		// the file is checked on disk.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "d.doc").exists());
		menu(1, 4); // 属性 a.pdf
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("a.pdf"));
		menu(0, 2); // 清空附件
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("附件已经全部清空", ShadowToast.getTextOfLatestToast());
		assertEquals("", names());
		// Clearing removes the g-1 folder itself and not just its files, so the download root ends
		// up empty.
		assertEquals(0, new File(InitView.attachdownMainPath).list().length);
	}
}
