/*
 * Caches notices in notice.db as DeviceInfo objects: title, text, an image blob, priority, several
 * dates, the poster, a first character and a serial number. saveNotice copies one DeviceInfo into
 * a new row, clearNotices deletes every row, and getAllNotices rebuilds one DeviceInfo per row by
 * reading its columns by position. Because reading depends on position, the column order in
 * onCreate and the index order in getAllNotices must change together.
 */
package in.gov.daltafen.cscapp.database.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.gov.daltafen.cscapp.model.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notice.db";
    private static final int VERSION = 1;
    private static final String TABLE = "notice";

    private static final String U_N_TITLE = "title";
    private static final String U_N_NOTICE = "notice";
    private static final String U_N_NOTICE_IMG = "notice_img";
    private static final String U_N_PRIORITY = "priority";
    private static final String U_N_END_DATE = "end_date";
    private static final String U_N_CREATION_DATE = "creation_date";
    private static final String U_N_POSTED_BY = "posted_by";
    private static final String U_N_DISPLAY_DATE = "displaydate";
    private static final String U_N_FIRST_CHARACTER = "firstCharacter";
    /**
     * srno is a separate TEXT column filled from getSrNo. It is distinct from the sno key that
     * SQLite assigns.
     */
    private static final String U_N_SRNO = "srno";
    private static final String KEY_ID = "sno";


    public NoticeDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // notice_img is the only BLOB column. getAllNotices reads it with getBlob at index 3 and
        // reads every other field as a string.
        db.execSQL("create table " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY ," + U_N_TITLE + " TEXT," + U_N_NOTICE + " TEXT," + U_N_NOTICE_IMG + " BLOB," + U_N_PRIORITY + " TEXT," + U_N_END_DATE + " TEXT," + U_N_CREATION_DATE + " TEXT," + U_N_POSTED_BY + " TEXT," + U_N_DISPLAY_DATE + " TEXT," + U_N_FIRST_CHARACTER + " TEXT," + U_N_SRNO + " TEXT" + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising VERSION drops every stored notice.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * sno is not put, so SQLite assigns it on insert. After clearNotices, numbering starts again
     * at 1 because the table is empty.
     */
    public void saveNotice(DeviceInfo msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(U_N_TITLE, msg.getTitle());
        values.put(U_N_NOTICE, msg.getNotice());
        values.put(U_N_NOTICE_IMG, msg.getNoticeImage());
        values.put(U_N_PRIORITY, msg.getPriority());
        values.put(U_N_END_DATE, msg.getEndDate());
        values.put(U_N_CREATION_DATE, msg.getCreationDate());
        values.put(U_N_POSTED_BY, msg.getPostedBy());
        values.put(U_N_DISPLAY_DATE, msg.getDisplayDate());
        values.put(U_N_FIRST_CHARACTER, msg.getFirstCharacter());
        values.put(U_N_SRNO, msg.getSrNo());


        // insert returns -1 on failure, and that result is ignored, so a failed save goes
        // unnoticed here.
        db.insert(TABLE, null, values);
        db.close();
    }

    public void clearNotices() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Deletes the rows but keeps the table, so saveNotice can be called straight after.
        db.execSQL("DELETE FROM " + TABLE);
        db.close();
    }

    public List<DeviceInfo> getAllNotices() {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                DeviceInfo notice = new DeviceInfo();
                // Read by position in create order: 0 sno into setSno, 1 title, 2 notice, 3
                // notice_img, 4 priority, 5 end_date, 6 creation_date, 7 posted_by, 8 displaydate,
                // 9 firstCharacter, 10 srno.
                notice.setSno(Integer.parseInt(cursor.getString(0)));
                notice.setTitle(cursor.getString(1));
                notice.setNotice(cursor.getString(2));
                notice.setNoticeImage(cursor.getBlob(3));
                notice.setPriority(cursor.getString(4));
                notice.setEndDate(cursor.getString(5));
                notice.setCreationDate(cursor.getString(6));
                notice.setPostedBy(cursor.getString(7));
                notice.setDisplayDate(cursor.getString(8));
                notice.setFirstCharacter(cursor.getString(9));
                notice.setSrNo(cursor.getString(10));

                list.add(notice);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

}
