/*
 * Prepares and drives the app under Robolectric for tests: server() starts OaStubServer, reloads
 * its seed data and writes its address into the app's config store, and loginAs() then writes the
 * config keys of a seed user as if a login had succeeded. open() and next() build activities
 * through their whole lifecycle, and waitFor() pumps the main looper until a condition holds. Call
 * server() before loginAs(), since the reset reloads the users that byLoginId reads.
 */
package com.quaralia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import oastub.OaStubServer;
import oastub.Users;

/** Shared steps of the tests: the stand-in server, the stored login, waiting for tasks. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in once, loads its seed data anew and stores its address as InitView does. */
	public static void server() throws Exception {
		OaStubServer.start();
		// start() resets only on its first call and returns early after that, so this reset is
		// what gives each test fresh seed data.
		OaStubServer.reset();
		Context c = RuntimeEnvironment.getApplication();
		new DBFrameUtil(c).setConfigValue("webserviceurl", c.getString(R.string.app_webservice_java));
	}

	/** Stores a seed user as logged in, with the config keys LoginView writes after a good login. */
	public static void loginAs(String loginid) {
		// An unknown loginid makes u null (LoginMethods checks for exactly that), and the next
		// statement then throws NullPointerException.
		Users.User u = Users.byLoginId(loginid);
		DBFrameUtil db = new DBFrameUtil(RuntimeEnvironment.getApplication());
		db.setConfigValue("userguid", u.guid);
		db.setConfigValue("displayname", u.name);
		db.setConfigValue("loginid", u.loginid);
		db.setConfigValue("BaseOuGuid", u.ou);
		db.setConfigValue("isLogin", "1");
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// ready for clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity that from started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started activity can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Runs the main looper until cond holds (tasks deliver their results there), 20 s at most. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle() runs only what is already posted; results posted later from background
			// threads are picked up on the next pass after the sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that first holds after
			// the final idle still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with the given text. */
	public static void waitToast(String text) {
		// Only the latest toast is compared, so a matching toast followed by another toast is
		// missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
