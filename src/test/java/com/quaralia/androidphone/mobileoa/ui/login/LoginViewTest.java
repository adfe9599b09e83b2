/*
 * Covers login against the stub server. login() fills the form and presses the button, with one
 * flag setting both remember-password and auto-login. One test checks the blank-field toast and
 * the server's asynchronous refusals for an unregistered device and a wrong password. The other
 * checks what a good login stores and that the next start fills the password and logs in by
 * itself.
 */
package com.quaralia.androidphone.mobileoa.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidphone.mobileoa.ui.main.MainView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import oastub.LoginMethods;
import oastub.OaStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	private static LoginView login(String loginid, String password, boolean remember) {
		LoginView v = TestSupport.open(LoginView.class);
		((EditText) v.findViewById(R.id.etLoginId)).setText(loginid);
		((EditText) v.findViewById(R.id.etPassword)).setText(password);
		((CheckBox) v.findViewById(R.id.cbRempsw)).setChecked(remember);
		((CheckBox) v.findViewById(R.id.cbAutoLogin)).setChecked(remember);
		v.findViewById(R.id.btLogin).performClick();
		return v;
	}

	@Test
	public void refusesEmptyFieldsUnknownDeviceAndWrongPassword() {
		// A whitespace-only password counts as empty, and that toast is checked at once rather
		// than waited for.
		login("zhangwei", " ", false);
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		login("nobody", "123456", false);
		TestSupport.waitToast("用户nobody未登记，本设备不能使用");
		login("zhangwei", "654321", false);
		TestSupport.waitToast("用户名或密码错误!");
	}

	@Test
	public void goodLoginIsStoredRememberedAndRepeatedOnNextStart() {
		DBFrameUtil db = new DBFrameUtil(RuntimeEnvironment.getApplication());
		// the device check supplies the service address
		db.setConfigValue("webserviceurl", "");
		LoginView v = login("lina", "123456", true);
		TestSupport.waitFor(v::isFinishing);
		assertEquals(MainView.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		// The emptied address is replaced by the one the device check returned.
		assertEquals(OaStubServer.BASE + "/oa/services/OAWebService", db.getConfigValue("webserviceurl"));
		assertTrue(LoginMethods.devices.containsKey("lina"));
		assertEquals("u-0002", db.getUserGuid());
		assertEquals("李娜", db.getConfigValue("displayname"));
		assertEquals("ou-0003", db.getConfigValue("BaseOuGuid"));
		assertEquals("lina", db.getConfigValue("loginid"));
		assertArrayEquals(new String[] { "lina" }, db.getLoginHistoryInfo());
		assertEquals("1", db.getConfigValue("isWrite"));

		// With both boxes ticked, opening the page again restores the password and logs in without
		// any click.
		LoginView again = TestSupport.open(LoginView.class);
		assertEquals("123456", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
		TestSupport.waitFor(again::isFinishing);
		assertEquals(MainView.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
