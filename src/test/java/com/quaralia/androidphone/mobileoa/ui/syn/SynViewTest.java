/*
 * Checks that the data sync screen starts with no sync time, and that one sync fills the local
 * tables and shows the time it stored. The test waits for the time text to appear and compares it
 * with the dsTime config value. It then reads the tables through a new DBOpenHelp on the same
 * context.
 */
package com.quaralia.androidphone.mobileoa.ui.syn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidmobile.core.db.DBOpenHelp;
import com.quaralia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynViewTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loginAs("zhangwei");
	}

	@Test
	public void syncFillsTablesAndShowsTime() {
		SynView v = TestSupport.open(SynView.class);
		TextView time = (TextView) v.findViewById(R.id.tvSynTime);
		// Empty before the first sync.
		assertEquals("", time.getText().toString());
		v.findViewById(R.id.btSyn).performClick();
		TestSupport.waitFor(() -> time.getText().length() > 0);
		assertEquals(v.dbUtil.getConfigValue("dsTime"), time.getText().toString());
		SQLiteDatabase db = new DBOpenHelp(v).getReadableDatabase();
		assertEquals(3, db.compileStatement("select count(*) from ou").simpleQueryForLong());
		// Spot-checks one column the sync fills, for a single user row picked by its guid.
		assertEquals("ln", db.compileStatement("select namepyshou from user where userguid='u-0002'").simpleQueryForString());
		assertTrue(db.compileStatement("select count(*) from category").simpleQueryForLong() > 0);
		// Closes the database handle this test opened.
		db.close();
	}
}
