/*
 * Keeps month values in monthCheck.db, in the table monthchcek, laid out like the month table: an
 * sno that SQLite assigns and one TEXT column. saveMonthCheck appends a row, getAllMonthChecks
 * reads all rows into MonthCheckRecord objects, and updateMonthCheck rewrites only the row with
 * sno 1.
 */
package in.gov.daltafen.cscapp.database.monthcheck;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MonthCheckDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "monthCheck.db";
    private static final int VERSION = 1;
    private static final String TABLE = "monthchcek";


    private static final String U_MONTH_DATE = "monthdate";
    private static final String KEY_ID = "sno";


    public MonthCheckDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY ,"
                + U_MONTH_DATE + " TEXT"
                + " )");
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising VERSION drops every stored month.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(sqLiteDatabase);
    }


    public void saveMonthCheck(MonthCheckRecord monthRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(U_MONTH_DATE, monthRecord.getMonth());


        db.insert(TABLE, null, values);
        db.close();
    }


    public List<MonthCheckRecord> getAllMonthChecks() {
        List<MonthCheckRecord> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no rows, the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                MonthCheckRecord monthCheck = new MonthCheckRecord();
                // The sno is parsed, but MonthCheckRecord.setSno drops it, so only the month
                // survives in each record.
                monthCheck.setSno(Integer.parseInt(cursor.getString(0)));
                monthCheck.setMonth(cursor.getString(1));

                list.add(monthCheck);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public boolean updateMonthCheck(String month) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The month is bound as an argument, and only the row with sno 1 changes. On an empty
        // table nothing is written, yet true is returned in every case, so the result does not
        // show whether a row changed.
        db.execSQL("UPDATE monthchcek SET monthdate = ? WHERE sno= \'" + 1 + "\'", new Object[]{month});
        return true;
    }

}
