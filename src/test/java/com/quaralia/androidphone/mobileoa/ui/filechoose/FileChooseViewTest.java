/*
 * Builds a small tree on external storage and checks the chooser. Folders list before files,
 * entering a folder adds the back row, the back row returns to the root, and picking a file
 * finishes with RESULT_OK and its absolute path.
 */
package com.quaralia.androidphone.mobileoa.ui.filechoose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileChooseViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	private static String titles(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.fc_title)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void browsesFoldersAndReturnsThePickedFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs");
		new File(docs, "sub").mkdirs();
		new File(docs, "plan.txt").createNewFile();
		new File(root, "a.txt").createNewFile();
		FileChooseView v = TestSupport.open(FileChooseView.class);
		ListView lv = (ListView) v.findViewById(R.id.lv);
		// At root there is no back row, and docs comes before a.txt because folders sort first.
		assertEquals("docs a.txt", titles(lv));
		lv.performItemClick(null, 0, 0);
		// Inside docs the back row is row 0, and sub precedes plan.txt because folders sort first.
		assertEquals("返回上一级 sub plan.txt", titles(lv));
		lv.performItemClick(null, 0, 0);
		assertEquals("docs a.txt", titles(lv));
		// Enter docs again, where row 2 is then plan.txt.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals(new File(docs, "plan.txt").getAbsolutePath(), shadowOf(v).getResultIntent().getStringExtra("path"));
	}
}
