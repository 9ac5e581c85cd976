/*
 * Stores response text in one SQLite table, keyed by a request-id string, behind a single shared
 * helper. putCache first asks isCacheExist and then either updates or inserts, so each key
 * normally holds one row. getResponse reads that text back. NetworkHelper writes entries after
 * successful replies and reads them when offline or when a connection fails.
 */
package com.taltarix.app.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltarix.app.constants.Constants;

public class CacheDatabase extends
        SQLiteOpenHelper {
    /**
     * Created by the first getCache call and reused afterwards. Later calls ignore their context
     * argument.
     */
    private static CacheDatabase sCache = null;

    private static final String CACHE_TABLE = "CacheTable";

    private static final String ID = "Id";
    private static final String REQ_ID = "RequestId";
    private static final String RESPONSE = "Response";

    private CacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper.
     */
    public static synchronized CacheDatabase getCache(Context context) {
        if (sCache == null)
            sCache = new CacheDatabase(context, Constants.DB_NAME, null, Constants.DB_VERSION);
        return sCache;
    }

    @Override
    public void onCreate(SQLiteDatabase db)

    {

        // SQLite assigns Id as an integer primary key. RequestId has no unique constraint, so one
        // row per key depends on putCache checking before it inserts.
        String sql = "create table " + CACHE_TABLE + "(" + ID + " INTEGER PRIMARY KEY ," + REQ_ID + " TEXT,"
                + RESPONSE + " TEXT)";

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion)

    {

        // Any version change drops every cached response and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE);

        onCreate(db);

    }

    /**
     * If rows for reqId exist, their Response column is replaced in every matching row. Otherwise
     * a new row is inserted with both columns. The check and the write are separate statements.
     */
    public void putCache(String reqId, String response) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(RESPONSE, response);

        if (isCacheExist(reqId)) {
            db.update(CACHE_TABLE, values, REQ_ID + " = ?", new String[]{reqId});
        } else {
            values.put(REQ_ID, reqId);
            db.insert(CACHE_TABLE, null, values);
        }
    }

    public boolean isCacheExist(String reqId) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db
                .rawQuery("select Response from " + CACHE_TABLE + " where " + REQ_ID +
                        " = ?", new String[]{reqId});
        cursor.moveToFirst();
        // The row count decides the result: zero matching rows gives false.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public String getResponse(String reqId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db
                .rawQuery("select " + RESPONSE + " from " + CACHE_TABLE + " where " + REQ_ID +
                        " = ?", new String[]{reqId});


        // Reads the first matching row. Callers check isCacheExist first, as NetworkHelper does,
        // so that a row is there to read.
        cursor.moveToFirst();

        String response = cursor.getString(cursor.getColumnIndex(RESPONSE));
        cursor.close();
        return response;

    }
}
