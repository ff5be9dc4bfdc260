/*
 * Keeps per-day tallies in one SQLite table and offers insert, per-column update, full read and
 * column sums. A row for a day must be inserted first, because updateDailyCount only changes rows
 * that already carry that date. Counts sit in TEXT columns and are parsed back to int on read. The
 * totals rely on SQLite turning that text back into numbers inside SUM.
 */
package in.gov.daltafen.cscapp.database.dailycount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DailyCountDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "daily_count.db";
    public static final String TABLE_NAME = "daily_count";
    public static final String KEY_SNO = "sno";
    public static final String KEY_DATE = "date";
    public static final String KEY_MONTH = "month";
    public static final String KEY_YEAR = "year";
    public static final String KEY_FEEDBACK_COUNT = "feedbackCount";
    public static final String KEY_SURVEY_AND_DAILY_COUNT = "SurveyAndDailyCount";
    public static final String KEY_OTP = "otp";

    public DailyCountDatabase(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops all stored rows.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Sets one count column on every row whose date equals day, binding the value as text, so 7
     * becomes "7". column is placed straight into the SQL text, so it must be one of the KEY_
     * column names. A day with no row changes nothing, and true is still returned.
     */
    public boolean updateDailyCount(int data, String column, String day) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("UPDATE daily_count SET " + column + " = ? WHERE date= ?", new Object[]{String.valueOf(data), day});
        return true;
    }

    /**
     * sno is not put, so SQLite assigns the next row number. The connection is closed once the row
     * is written.
     */
    public void insertDailyCount(DailyCount dailyCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_DATE, dailyCount.getDate());
        contentValues.put(KEY_MONTH, dailyCount.getMonth());
        contentValues.put(KEY_YEAR, dailyCount.getYear());
        contentValues.put(KEY_FEEDBACK_COUNT, dailyCount.getFeedbackCount());
        contentValues.put(KEY_SURVEY_AND_DAILY_COUNT, dailyCount.getSurveyAndDailyCount());
        contentValues.put(KEY_OTP, dailyCount.getOtpCount());


        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The int tallies go into TEXT columns, so SQLite keeps them as text such as "3", which
        // the readers parse back with Integer.parseInt.
        String dailyCountTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                + KEY_DATE + " TEXT,"
                + KEY_MONTH + " TEXT,"
                + KEY_YEAR + " TEXT,"
                + KEY_FEEDBACK_COUNT + " TEXT,"
                + KEY_SURVEY_AND_DAILY_COUNT + " TEXT,"
                + KEY_OTP + " TEXT )";
        db.execSQL(dailyCountTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every stored row before rebuilding the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


    /**
     * Reads by column position, so indexes 0 to 6 must follow the order of the create-table
     * statement. An empty table yields an empty list.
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
                dailyCount.setOtpCount(Integer.parseInt(cursor.getString(6)));
                dailyCounts.add(dailyCount);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dailyCounts;
    }

    public int getFeedbackCountTotal(){
        SQLiteDatabase db = this.getReadableDatabase();
        // SUM turns the text counts into numbers, so rows "2" and "5" give 7. Reading the result
        // as a double and casting to int drops any fractional part.
        String sumQuery = "SELECT SUM(feedbackCount) FROM daily_count";
        Cursor cursor = db.rawQuery(sumQuery, null);
        cursor.moveToFirst();
        double sum = cursor.getDouble(0);
        cursor.close();
        return (int)sum;
    }
    public int getSurveyAndDailyCountTotal(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Same steps as getFeedbackCountTotal, applied to the survey column.
        String sumQuery = "SELECT SUM(SurveyAndDailyCount) FROM daily_count";
        Cursor cursor = db.rawQuery(sumQuery, null);
        cursor.moveToFirst();
        double sum = cursor.getDouble(0);
        cursor.close();
        return (int)sum;
    }

}
