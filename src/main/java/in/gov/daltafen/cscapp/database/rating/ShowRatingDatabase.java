/*
 * Sets up a single-table SQLite file at schema version 1, building show_rating on first open and
 * rebuilding it empty on a version change; no method here reads or writes rows.
 */
package in.gov.daltafen.cscapp.database.rating;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the show_rating table only. Average, total and customer values all go into TEXT columns
 * next to an auto-assigned sno.
 */
public class ShowRatingDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "show_rating.db";
    public static final String TABLE_NAME = "show_rating";
    public static final String KEY_SNO = "sno";
    public static final String KEY_AVERAGE_RATING = "average_Rating";
    public static final String KEY_TOTAL_RATING = "total_Rating";
    /**
     * Queries should go through this constant so they match the created column name exactly.
     */
    public static final String KEY_TOTAL_CUSTOMERS = "total_Cutomers";

    public ShowRatingDatabase(Context context) {
        // Raising this version makes onUpgrade drop and recreate show_rating, losing every stored
        // row.
        super(context, DATABASE_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        String ratingTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                + KEY_AVERAGE_RATING + " TEXT,"
                + KEY_TOTAL_RATING + " TEXT,"
                + KEY_TOTAL_CUSTOMERS + " TEXT )";

        db.execSQL(ratingTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when the table is absent, so onCreate still runs.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


}
