/*
 * Creates the SQLite schema for the app's local store. It holds an organization tree table, a
 * dictionary table whose rows are grouped by dictionary name, and a table of issue drafts kept as
 * JSON text.
 */
package com.aldelin.sgcp.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters because DatabaseOperate reads rows by position: _id 0, orgName 1,
		// orgId 2, orgParentId 3, orgInternalCode 4, initial 5, orgLevel 6, orgType 7.
		db.execSQL("create table if not exists orgDatabase("
				+ "_id integer primary key autoincrement," + "orgName varchar," + "orgId long,"
				+ "orgParentId long," + "orgInternalCode string," + "initial varchar,"
				+ "orgLevel integer," + "orgType integer)");
		// getDictionary reads displayName and id by position, as columns 1 and 2.
		db.execSQL("create table if not exists dictionaryDatabase("
				+ "_id integer primary key autoincrement," + "displayName varchar," + "id long,"
				+ "displaySeq varchar," + "dictionaryName varchar," + "typeId varchar,"
				+ "internalId varchar)");

		db.execSQL("create table if not exists IssueDraft("
				+ "_id INTEGER primary key autoincrement," + "json_data varchar)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
