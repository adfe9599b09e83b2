package com.quaralia.androidphone.mobileoa.expection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.androidphone.mobileoa.ui.syn.SynView;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import oastub.MobileMethods;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loginAs("wangqiang");
	}

	@Test
	public void uncaughtExceptionOnAPageIsUploaded() throws Exception {
		TestSupport.open(SynView.class);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("页面崩溃");
		});
		t.start();
		t.join();
		TestSupport.waitFor(() -> !MobileMethods.crashReports.isEmpty());
		Map<String, String> r = MobileMethods.crashReports.get(0);
		assertEquals("wangqiang", r.get("loginid"));
		assertTrue(r.get("errorlog").startsWith("<message>页面崩溃</message><class>" + SynView.class.getName() + "</class>"));
	}
}
