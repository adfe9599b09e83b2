/*
 * Tests the settings screen reached from the login page's right button. It covers testing and
 * saving the server address, the auto-login and full-screen switches, and the client update check.
 * setUp opens the screen into s, with lv as its option list, and rows are addressed by position: 0
 * address, 1 auto-login, 2 full screen, 3 update. The download test points the stub server at a
 * copied data folder that holds a newer client description.
 */
package com.quaralia.androidphone.mobileoa.ui.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.login.LoginView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oastub.OaStubServer;

@RunWith(RobolectricTestRunner.class)
public class SysConfigViewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SysConfigView s;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		LoginView login = TestSupport.open(LoginView.class);
		login.getBtRight().performClick(); // 设置
		s = TestSupport.next(login, SysConfigView.class);
		lv = (ListView) s.findViewById(R.id.lv);
	}

	private String info(int row) {
		// Reads the tvInfo text of a freshly built row, which shows the current value of that
		// option.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tvInfo)).getText().toString();
	}

	@Test
	public void serverAddressIsTestedThenSaved() {
		lv.performItemClick(null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) d.findViewById(R.id.ai_et);
		et.setText(OaStubServer.BASE + "/oa/services/NewOAWebService"); // no service there
		// The neutral button tests the address without saving it; with no service at that path the
		// test ends in the timeout toast.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.waitToast("网络超时");
		String url = OaStubServer.BASE + "/oa/OAWebService.asmx";
		et.setText(url);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.waitToast("连接成功");
		// Testing leaves the dialog open, and only the positive button saves.
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the save and the row update are done before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, s.dbUtil.getConfigValue("webserviceurl"));
		assertEquals(url, info(0));
	}

	@Test
	public void switchesPersistAndUpdateShowsOutcome() {
		lv.performItemClick(null, 1, 0);
		assertEquals("1", s.dbUtil.getConfigValue("autologin"));
		// One tap turns auto-login on, storing 1 and changing the row text.
		assertEquals("自动登陆", info(1));
		lv.performItemClick(null, 2, 0);
		assertEquals("1", s.dbUtil.getConfigValue("isFullScreen"));
		// The full-screen switch takes effect on the open window as well as in the config.
		assertTrue((s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		lv.performItemClick(null, 3, 0);
		// With the stub's default client description the check finds no newer version.
		TestSupport.waitToast("当前已经是最新版本");
	}

	@Test
	public void newerClientIsDownloadedToTheUpdateFolder() throws Exception {
		File data = tmp.newFolder("data");
		for (File f : new File("stubs/oaserver/data").listFiles()) {
			// Copies the stub's default data so that only client.xml differs from a normal run.
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		Files.write(new File(data, "client.xml").toPath(),
				"<client version=\"2.0\" name=\"mobileoa.apk\">新版客户端</client>".getBytes(StandardCharsets.UTF_8));
		InitView.updatenPath = tmp.newFolder("update").getPath() + "/";
		System.setProperty("oastub.data", data.getPath());
		try {
			// reset comes after the property is set so the server runs with the copied data.
			OaStubServer.reset();
			lv.performItemClick(null, 3, 0);
			TestSupport.waitToast("下载完成");
		} finally {
			// Cleared in finally so a failed wait does not leave the property set for other tests.
			System.clearProperty("oastub.data");
		}
		assertEquals("新版客户端", new String(Files.readAllBytes(new File(InitView.updatenPath, "mobileoa.apk").toPath()),
				StandardCharsets.UTF_8));
	}
}
