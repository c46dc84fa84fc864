package com.aldelin.sgcp.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.CommonConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The memo table of the app's database (aldelinDB). Like DatabaseOperate, each public method
 * closes the connection when it is done, so an instance serves one call.
 */
public class MemoDbOperate {

	private static final String TABLE = "memo";

	private Database mDatabase;
	private SQLiteDatabase mSQLiteDB;

	public MemoDbOperate(Context context) {
		mDatabase = new Database(context, "aldelinDB", null, CommonConstant.ALDELIN_DATABASE_VERSION);
		mSQLiteDB = mDatabase.getWritableDatabase();
		// The database may have been created before the memo table existed, so it is made here.
		mSQLiteDB.execSQL("create table if not exists " + TABLE + "("
				+ "_id integer primary key autoincrement," + "title varchar," + "content varchar,"
				+ "date varchar," + "classification varchar," + "hasAudio integer,"
				+ "hasImage integer," + "audioPath varchar)");
	}

	private void close() {
		mSQLiteDB.close();
		mDatabase.close();
	}

	/** All memos. */
	public synchronized List<Memo> query() {
		return read(mSQLiteDB.query(TABLE, null, null, null, null, null, null));
	}

	/** Memos whose column equals value, e.g. query("_id", "3"). */
	public synchronized List<Memo> query(String column, String value) {
		return read(mSQLiteDB.query(TABLE, null, column + " = ?", new String[] { value }, null,
				null, null));
	}

	/** Returns the new row's _id, or -1 when the insert fails. */
	public synchronized long insert(Memo memo) {
		long id = mSQLiteDB.insert(TABLE, "_id", values(memo));
		close();
		return id;
	}

	/** Rewrites the row whose _id is memo's id; returns the number of rows changed. */
	public synchronized int update(Memo memo) {
		int count = mSQLiteDB.update(TABLE, values(memo), "_id = ?",
				new String[] { String.valueOf(memo.getId()) });
		close();
		return count;
	}

	/** Returns the number of rows deleted. */
	public synchronized int delete(String id) {
		int count = mSQLiteDB.delete(TABLE, "_id = ?", new String[] { id });
		close();
		return count;
	}

	private ContentValues values(Memo memo) {
		ContentValues values = new ContentValues();
		values.put("title", memo.getTitle());
		values.put("content", memo.getContent());
		values.put("date", memo.getDate());
		values.put("classification", memo.getClassification());
		values.put("hasAudio", memo.getHasAudio());
		values.put("hasImage", memo.getHasImage());
		values.put("audioPath", memo.getAudioPath());
		return values;
	}

	private List<Memo> read(Cursor cursor) {
		List<Memo> memos = new ArrayList<Memo>();
		while (cursor.moveToNext()) {
			Memo memo = new Memo();
			memo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			memo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			memo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			memo.setDate(cursor.getString(cursor.getColumnIndex("date")));
			memo.setClassification(cursor.getString(cursor.getColumnIndex("classification")));
			memo.setHasAudio(cursor.getInt(cursor.getColumnIndex("hasAudio")));
			memo.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")));
			memo.setAudioPath(cursor.getString(cursor.getColumnIndex("audioPath")));
			memos.add(memo);
		}
		cursor.close();
		close();
		return memos;
	}
}
