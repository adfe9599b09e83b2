/*
 * Launches the app from each launcher entry as the system would, with the server started first. It
 * follows every activity that a page starts until one starts nothing, printing each page's class
 * name. It then prints the final page's title and the label of every module in its grid.
 */
package com.quaralia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;
import com.quaralia.androidphone.mobileoa.ui.main.MainView_Dynamic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import oastub.OaStubServer;

/**
 * The start command (README): runs the app as its host does, from each launcher entry (InitView,
 * MainView_Dynamic) with the stand-in server up, follows it to the first screen and prints what
 * that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started once, before both launches, since every entry talks to it.
		OaStubServer.start();
		launch(InitView.class);
		launch(MainView_Dynamic.class);
	}

	private static void launch(Class<? extends Activity> entry) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), entry);
		// setup() takes the activity through create, start and resume, as a real launch does.
		Activity page = Robolectric.buildActivity(entry, launcher).setup().get();
		System.out.println("启动: " + page.getClass().getSimpleName());
		// Runs the main looper 1.5 s forward in simulated time so that delayed starts, such as a
		// timed hand-off, are queued before the first start is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(page).getNextStartedActivity();
		// Only the first page gets idle time; every later page is followed only if it starts
		// something while being set up.
		while (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			page = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("进入: " + page.getClass().getSimpleName());
			next = shadowOf(page).getNextStartedActivity();
		}
		// The last page must have a tvTitle and a gv; otherwise this throws.
		System.out.println("标题: " + ((TextView) page.findViewById(R.id.tvTitle)).getText());
		GridView gv = (GridView) page.findViewById(R.id.gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// Each grid cell is built from the adapter and its label read from tvIcoTitle.
			TextView tv = (TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tvIcoTitle);
			System.out.println("模块" + (i + 1) + ": " + tv.getText());
		}
	}
}
