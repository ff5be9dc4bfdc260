/*
 * Keeps survey dates in month.db, one TEXT column per row beside an sno that SQLite assigns.
 * saveMonth appends a row, getAllMonths reads every row into MonthRecord objects, and updateMonth
 * rewrites the date of the row with sno 1. No method here deletes rows, so each further saveMonth
 * adds a row that updateMonth never touches. For example, two saves give sno 1 and 2, and an
 * update then changes only the first.
 */
package in.gov.daltafen.cscapp.database.month;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MonthDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "month.db";
    private static final int VERSION = 1;
    private static final String TABLE = "month";


    private static final String U_MONTH_DATE = "monthdate";
    private static final String KEY_ID = "sno";


    public MonthDatabase(Context context) {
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
        // Raising VERSION drops every stored date.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(sqLiteDatabase);
    }


    public void saveMonth(MonthRecord monthRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(U_MONTH_DATE, monthRecord.getSurveyDate());


        db.insert(TABLE, null, values);
        db.close();
    }


    public List<MonthRecord> getAllMonths() {
        List<MonthRecord> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no rows, moveToFirst is false and an empty list comes back.
        if (cursor.moveToFirst()) {
            do {
                MonthRecord monthRecord = new MonthRecord();
                // The sno is parsed, but MonthRecord.setSno discards it, so each record carries
                // only its date.
                monthRecord.setSno(Integer.parseInt(cursor.getString(0)));
                monthRecord.setSurveyDate(cursor.getString(1));

                list.add(monthRecord);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public boolean updateMonth(String surveyDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The survey date is bound as an argument. Only the row with sno 1 changes, so a first
        // saveMonth on an empty table must come before this has any effect. The result is always
        // true.
        db.execSQL("UPDATE month SET monthdate = ? WHERE sno= \'" + 1 + "\'", new Object[]{surveyDate});
        return true;
    }

}
