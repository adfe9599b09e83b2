/*
 * Replaces the local category table with a fresh list, deleting all rows and inserting the new
 * ones inside one SQLite transaction.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.db.DBOpenHelp;

import java.util.List;

/**
 * 信息栏目的本地存储
 */
public class WebInfoDb {

	/**
	 * Replaces all category rows in one transaction, like SynTask does for ou and user.
	 */
	public static void saveWebInfoCategoryList(Context con, List<WebInfo_GetCateGory_Model> list) {
		SQLiteDatabase db = new DBOpenHelp(con).getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from category");
			// Values are bound as parameters, so quotes in a name need no escaping. If any insert
			// throws, setTransactionSuccessful is skipped and endTransaction rolls back, keeping
			// the old rows; an empty list leaves the table empty.
			for (WebInfo_GetCateGory_Model m : list) {
				db.execSQL("insert into category(categoryguid, catenum, categoryname, parentguid) values(?,?,?,?)",
						new Object[] { m.CategoryGuid, m.CateNum, m.CategoryName, m.ParentGuid });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
