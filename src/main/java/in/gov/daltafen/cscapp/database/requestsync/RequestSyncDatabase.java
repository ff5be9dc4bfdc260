/*
 * Keeps a queue of requests in one SQLite table. Rows are added with insertRequest and listed with
 * getAllRequests. A row is removed by the sno that getAllRequests reports, so it can only be
 * deleted after it has been read back. Every column besides sno is plain text, stored and read
 * unchanged.
 */
package in.gov.daltafen.cscapp.database.requestsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestSyncDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "request_sync.db";
    public static final String TABLE_NAME = "requestsync";
    public static final String KEY_SNO = "sno";
    public static final String KEY_URL = "Url";
    public static final String KEY_REQ_DATA = "req_data";
    public static final String KEY_TAG = "tag";
    public static final String KEY_STATUS = "status";

    public RequestSyncDatabase(Context context) {
        // Version 1. Raising it runs onUpgrade, which discards every queued request.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * sno is left out, so SQLite numbers the row. The connection is closed after the write.
     */
    public void insertRequest(RequestSync request) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_URL, request.getUrl());
        contentValues.put(KEY_REQ_DATA, request.getReqData());
        contentValues.put(KEY_TAG, request.getTag());
        contentValues.put(KEY_STATUS, request.getStatus());


        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // This column order fixes positions 1 to 4, which getAllRequests reads by index.
            String requestSyncTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                    + KEY_URL + " TEXT,"
                    + KEY_REQ_DATA + " TEXT,"
                    + KEY_TAG + " TEXT,"
                    + KEY_STATUS + " TEXT )";

            db.execSQL(requestSyncTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

    /**
     * sno should come from a row returned by getAllRequests. A number with no matching row deletes
     * nothing and raises no error.
     */
    public void deleteRequest(int sno) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "sno = ?",
                new String[] { String.valueOf(sno) });
        db.close();
    }

        /**
         * No ORDER BY is given, so callers should not rely on row order. An empty table yields an
         * empty list.
         */
        public List<RequestSync> getAllRequests() {
            List<RequestSync> requestSyncList = new ArrayList<RequestSync>();
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    RequestSync requestSync = new RequestSync();
                    requestSync.setSno(Integer.parseInt(cursor.getString(0)));
                    requestSync.setUrl(cursor.getString(1));
                    requestSync.setReqData(cursor.getString(2));
                    requestSync.setTag(cursor.getString(3));
                    requestSync.setStatus(cursor.getString(4));
                    requestSyncList.add(requestSync);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return requestSyncList;
        }

}
