/*
 * Keeps hour counts in hour.db, a SQLite file opened through SQLiteOpenHelper, which runs onCreate
 * on first open and onUpgrade when VERSION rises. saveHour appends a row with count, time and
 * date. getAllHours turns every row back into an HourRecord, and clearHours empties the table.
 * updateCount rewrites the count of the row whose sno is 1. Because sno is an INTEGER PRIMARY KEY,
 * SQLite assigns it on insert, so after clearHours the next saveHour gets sno 1 again and becomes
 * the row updateCount changes.
 */
package in.gov.daltafen.cscapp.database.hour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HourDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hour.db";
    private static final int VERSION = 1;
    private static final String TABLE = "hour_count";


    private static final String U_HOUR_COUNT = "count";
    private static final String U_HOUR_TIME = "time";
    private static final String U_HOUR_COUNT_DATE = "date";
    private static final String KEY_ID = "sno";


    public HourDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // count is declared TEXT, yet getAllHours parses it with Integer.parseInt, so a stored
        // count must be integer text such as "12" or reading it back throws NumberFormatException.
        db.execSQL("create table " + TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY ,"
                + U_HOUR_COUNT + " TEXT,"
                + U_HOUR_TIME + " TEXT,"
                + U_HOUR_COUNT_DATE + " TEXT"
                + " )");
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising VERSION drops the table with all its rows before recreating it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(sqLiteDatabase);
    }


    public void saveHour(HourRecord hourRecord){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(U_HOUR_COUNT,hourRecord.getCount());
        values.put(U_HOUR_TIME,hourRecord.getTime());
        values.put(U_HOUR_COUNT_DATE,hourRecord.getDate());

        db.insert(TABLE, null, values);
        db.close();
    }

    public void clearHours(){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM "+ TABLE);
        db.close();
    }

    public List<HourRecord> getAllHours() {
        List<HourRecord> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                HourRecord hourRecord = new HourRecord();
                hourRecord.setSno(Integer.parseInt(cursor.getString(0)));
                hourRecord.setCount(Integer.parseInt(cursor.getString(1)));
                hourRecord.setTime(cursor.getString(2));
                hourRecord.setDate(cursor.getString(3));

                list.add(hourRecord);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public boolean updateCount(int count){
        SQLiteDatabase db =this.getReadableDatabase();
        // Only the row with sno 1 changes. If the table has no such row, the statement matches
        // nothing, and true is returned in every case.
        db.execSQL("UPDATE hour_count SET count = \'"+count+"\' WHERE sno= \'"+1+"\'");
        return  true;
    }



}
