/*
 * Opens the local SQLite database and creates its five tables the first time. Every column is text
 * except user.id, an integer primary key that SQLite fills in when an insert gives null.
 */
package com.quaralia.androidmobile.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库mobileoadb
 */
public class DBOpenHelp extends SQLiteOpenHelper {

	public DBOpenHelp(Context context) {
		// Schema version 1; SQLiteOpenHelper runs onCreate only when the database file does not
		// yet exist.
		super(context, "mobileoadb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table config(key text, value text)");
		db.execSQL("create table login_history(loginid text, logintime text)");
		db.execSQL("create table ou(ouguid text, ouname text, parentguid text, ordernum text)");
		// 列的顺序与同步时按位置插入的值一致
		db.execSQL("create table user(id integer primary key, userguid text, ouguid text, displayname text, mobile text,"
				+ " telephoneoffice text, title text, loginid text, fax text, sex text, email text, telephonehome text,"
				+ " userordernum text, shortnumber text, homeaddress text, namepyshou text)");
		db.execSQL("create table category(categoryguid text, catenum text, categoryname text, parentguid text)");
	}

	/**
	 * Raising the version runs this empty method, so existing installs keep their old tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
