package com.quaralia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.ui.init.InitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oastub.OaStubServer;

/**
 * The start command (README): runs the app as its host does, from the launcher InitView with the
 * stand-in server up, follows it to the first screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		OaStubServer.start();
		Activity page = Robolectric.buildActivity(InitView.class).setup().get();
		System.out.println("启动: " + page.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(page).getNextStartedActivity();
		while (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			page = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("进入: " + page.getClass().getSimpleName());
			next = shadowOf(page).getNextStartedActivity();
		}
		System.out.println("标题: " + ((TextView) page.findViewById(R.id.tvTitle)).getText());
		GridView gv = (GridView) page.findViewById(R.id.gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			TextView tv = (TextView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.tvIcoTitle);
			System.out.println("模块" + (i + 1) + ": " + tv.getText());
		}
	}
}
