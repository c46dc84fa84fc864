// Stand-in for the OkGo library (not served by Maven Central): only the members this project calls, written from its callers; it hands on to okhttp3.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import okhttp3.Cookie;

/** Cookies in memory, the lasting ones also kept in the SQLite database "okgo_cookie.db" (one row per host). */
public class DBCookieStore extends MemoryCookieStore {
    private final SQLiteDatabase mDb;

    public DBCookieStore(Context context) {
        mDb = context.openOrCreateDatabase("okgo_cookie.db", Context.MODE_PRIVATE, null);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS cookie (host TEXT PRIMARY KEY, cookies TEXT)");
        try (Cursor cursor = mDb.rawQuery("SELECT host, cookies FROM cookie", null)) {
            while (cursor.moveToNext()) {
                restore(cursor.getString(0), cursor.getString(1));
            }
        }
    }

    @Override
    protected void persist(String host, List<Cookie> cookies) {
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("cookies", toText(cookies));
        mDb.insertWithOnConflict("cookie", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
