/*
 * Checks that an exception thrown on a background thread, while a page is open, is uploaded to the
 * stub server. The report must carry the logged-in user and a log starting with the message and
 * the page class. The exception must then reach, exactly once, the default handler that was
 * installed before the pages opened.
 */
package com.quaralia.androidphone.mobileoa.expection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.androidphone.mobileoa.ui.syn.SynView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oastub.MobileMethods;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loginAs("wangqiang");
	}

	@Test
	public void uncaughtExceptionOnAPageIsUploadedThenHandedToTheDefaultHandler() throws Exception {
		List<Throwable> handed = new CopyOnWriteArrayList<>();
		// Installed before any page opens, so the crash can only land here if the handler set up
		// on opening passes it on.
		Thread.setDefaultUncaughtExceptionHandler((th, e) -> handed.add(e));
		TestSupport.open(SynView.class);
		// The page is opened twice, yet handed must end with a single entry, so opening again must
		// not forward the crash twice.
		TestSupport.open(SynView.class);
		IllegalStateException crash = new IllegalStateException("页面崩溃");
		Thread t = new Thread(() -> {
			throw crash;
		});
		t.start();
		t.join();
		// The upload runs asynchronously; the test waits until the stub records it before reading.
		TestSupport.waitFor(() -> !MobileMethods.crashReports.isEmpty());
		Map<String, String> r = MobileMethods.crashReports.get(0);
		assertEquals("wangqiang", r.get("loginid"));
		assertTrue(r.get("errorlog").startsWith("<message>页面崩溃</message><class>" + SynView.class.getName() + "</class>"));
		TestSupport.waitFor(() -> !handed.isEmpty());
		assertEquals(Arrays.asList(crash), handed);
	}
}
