/*
 * Stores star-rating counts in one SQLite table, with insert, full read and single-column update.
 * updateRating only touches the row numbered 1, so once a first row is inserted the counts act as
 * one running record. Any later rows are read back by getAllRatings but never updated. Counts sit
 * in TEXT columns and are parsed to int when read.
 */
package in.gov.daltafen.cscapp.database.rating;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RatingDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ratingbar_count.db";
    public static final String TABLE_NAME = "rating_bar";
    public static final String KEY_SNO = "sno";
    public static final String KEY_FIVE_STAR = "fivestar";
    public static final String KEY_FOUR_STAR = "fourstar";
    public static final String KEY_THREE_STAR = "threestar";
    public static final String KEY_TWO_STAR = "twostar";
    public static final String KEY_ONE_STAR = "onestar";

    public RatingDatabase(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops every stored rating.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * sno is omitted, so SQLite numbers the row. The first row in an empty table gets 1, the row
     * updateRating targets. The connection is closed after the write.
     */
    public void insertRating(RatingCounts rating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_FIVE_STAR, rating.getFiveStar());
        contentValues.put(KEY_FOUR_STAR, rating.getFourStar());
        contentValues.put(KEY_THREE_STAR, rating.getThreeStar());
        contentValues.put(KEY_TWO_STAR, rating.getTwoStar());
        contentValues.put(KEY_ONE_STAR, rating.getOneStar());


        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // This column order fixes positions 1 to 5, which getAllRatings reads by index.
            String ratingTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                    + KEY_FIVE_STAR + " TEXT,"
                    + KEY_FOUR_STAR + " TEXT,"
                    + KEY_THREE_STAR + " TEXT,"
                    + KEY_TWO_STAR + " TEXT,"
                    + KEY_ONE_STAR + " TEXT )";

            db.execSQL(ratingTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }


        /**
         * Each text count is parsed back with Integer.parseInt, so "4" becomes 4. An empty table
         * gives an empty list.
         */
        public List<RatingCounts> getAllRatings() {
            List<RatingCounts> ratingCountsList = new ArrayList<>();
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    RatingCounts ratingCounts = new RatingCounts();
                    ratingCounts.setSno(Integer.parseInt(cursor.getString(0)));
                    ratingCounts.setFiveStar(Integer.parseInt(cursor.getString(1)));
                    ratingCounts.setFourStar(Integer.parseInt(cursor.getString(2)));
                    ratingCounts.setThreeStar(Integer.parseInt(cursor.getString(3)));
                    ratingCounts.setTwoStar(Integer.parseInt(cursor.getString(4)));
                    ratingCounts.setOneStar(Integer.parseInt(cursor.getString(5)));
                    ratingCountsList.add(ratingCounts);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return ratingCountsList;
        }

    /**
     * column is inserted into the SQL text, so it must be one of the KEY_ star column names. data
     * is written as quoted text, so 12 becomes '12'. If no row is numbered 1, nothing changes, yet
     * true is still returned.
     */
    public boolean updateRating(int data, String column) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("UPDATE rating_bar SET " + column + " = '" + data + "'" + " WHERE sno= '" + 1 + "'");
        return true;
    }


}
