package in.gov.daltafen.cscapp.database.dailycount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-day counters in SQLite, held in TEXT columns. date, month and year are strings, and the
 * three counters are ints stored as text.
 */
public class DailyCountDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "daily_count.db";
    public static final String TABLE_NAME = "daily_count";
    public static final String COL1 = "sno";
    public static final String COL2 = "date";
    public static final String COL3 = "month";
    public static final String COL4 = "year";
    public static final String COL5 = "feedbackCount";
    public static final String COL6 = "SurveyAndDailyCount";
    public static final String COL7 = "otp";

    public DailyCountDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Sets the named column on every row whose date equals day. The value is bound as a string to
     * match the TEXT column. day must match the stored date text exactly. If no row matches,
     * nothing changes and true is still returned.
     */
    public boolean updateDailyCount(int data, String column, String day) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("UPDATE daily_count SET " + column + " = ? WHERE date= ?", new Object[]{String.valueOf(data), day});
        return true;
    }

    public void insertDailyCount(DailyCount dailyCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL2, dailyCount.getDate());
        contentValues.put(COL3, dailyCount.getMonth());
        contentValues.put(COL4, dailyCount.getYear());
        contentValues.put(COL5, dailyCount.getFeedbackCount());
        contentValues.put(COL6, dailyCount.getSurveyAndDailyCount());
        contentValues.put(COL7, dailyCount.getOtp());


        // sno is not supplied; SQLite assigns it.
        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String dailyCountTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                + COL2 + " TEXT,"
                + COL3 + " TEXT,"
                + COL4 + " TEXT,"
                + COL5 + " TEXT,"
                + COL6 + " TEXT,"
                + COL7 + " TEXT )";
        db.execSQL(dailyCountTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * Counter cells are parsed with Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException. No rows gives an empty list.
     */
    public List<DailyCount> getAllDailyCounts() {
        List<DailyCount> dailyCounts = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                DailyCount dailyCount = new DailyCount();
                dailyCount.setSno(Integer.parseInt(cursor.getString(0)));
                dailyCount.setDate(cursor.getString(1));
                dailyCount.setMonth(cursor.getString(2));
                dailyCount.setYear(cursor.getString(3));
                dailyCount.setFeedbackCount(Integer.parseInt(cursor.getString(4)));
                dailyCount.setSurveyAndDailyCount(Integer.parseInt(cursor.getString(5)));
                dailyCount.setOtp(Integer.parseInt(cursor.getString(6)));
                dailyCounts.add(dailyCount);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dailyCounts;
    }

    /**
     * SQLite SUM converts numeric text, so rows holding "3" and "4" add up to 7. Non-numeric text
     * counts as 0. With no rows SUM yields NULL. The double is then truncated to int.
     */
    public int getFeedbackCountTotal(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sumQuery = "SELECT SUM(feedbackCount) FROM daily_count";
        Cursor c = db.rawQuery(sumQuery, null);
        c.moveToFirst();
        double sum = c.getDouble(0);
        c.close();
        return (int)sum;
    }
    /**
     * Follows the same summing rules as getFeedbackCountTotal, applied to the SurveyAndDailyCount
     * column.
     */
    public int getSurveyAndDailyCountTotal(){
        SQLiteDatabase db = this.getReadableDatabase();
        String sumQuery = "SELECT SUM(SurveyAndDailyCount) FROM daily_count";
        Cursor c = db.rawQuery(sumQuery, null);
        c.moveToFirst();
        double sum = c.getDouble(0);
        c.close();
        return (int)sum;
    }

}
