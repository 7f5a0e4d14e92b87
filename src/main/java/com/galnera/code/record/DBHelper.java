/*
 * Creates and upgrades the local SQLite database that stores saved code records in one table. The
 * column names are public constants so that Record can build its queries from them. An upgrade
 * drops the table and creates it again, so all stored rows are lost.
 */
package com.galnera.code.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper {

	public static final String tableName = "record";

	public static final String time = "time";
	public static final String text = "text";
	public static final String id = "id";
	public static final String format = "format";
	public static final String type = "type";
	public static final String record_type = "record_type";
	public static final String detail = "detail";

	private static final String dbName = "com.galnera.code.record.db";
	private static final int dbVersion = 1;

	DBHelper(Context c) {
		super(c, dbName, null, dbVersion);
	}

	/** called when database first created. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column is an integer primary key, so SQLite assigns it when Record.addRecord
		// inserts a row without one; time holds epoch milliseconds.
		db.execSQL("create table " + DBHelper.tableName + " (" + DBHelper.id + " integer primary key, " + DBHelper.type
				+ " text," + DBHelper.text + " text, " + DBHelper.format + " text, "+DBHelper.record_type+" text, "+DBHelper.detail+" text, " + DBHelper.time
				+ " integer);");
	}

	/** called when database needs to be upgraded. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + DBHelper.tableName);
		onCreate(db);
	}

}
