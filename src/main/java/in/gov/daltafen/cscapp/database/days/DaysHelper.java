/*
 * Records count and date pairs in the days_count table of days.db. saveDayCount appends a row,
 * getAllDays maps every row back to a DayCount, getDayCount reports how many rows exist, and
 * clearDays empties the table.
 */
package in.gov.daltafen.cscapp.database.days;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DaysHelper extends SQLiteOpenHelper {



    public DaysHelper(Context context) {
        super(context, "days.db", null, 1);
    }

    public void saveDayCount(DayCount dayCount){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("count",dayCount.getCount());
        cv.put("id",dayCount.getDate());
        db.insert("days_count",null,cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // count is TEXT, so the int from saveDayCount is kept as its decimal text, e.g. 7 as "7",
        // and getAllDays parses it back; the date sits in the column id.
        db.execSQL("create table days_count (sno INTEGER PRIMARY KEY " +
                ",count TEXT,id TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS days_count");
        onCreate(db);
    }



    /**
     * With no rows left, the next insert gets sno 1 again, since sno is a plain INTEGER PRIMARY
     * KEY.
     */
    public void clearDays(){
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "DELETE FROM days_count";
        db.execSQL(query);
        db.close();
    }


    /**
     * Counts rows, not the stored counts: rows with counts 5, 2 and 7 give 3.
     */
    public int getDayCount() {
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "SELECT  * FROM days_count";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<DayCount> getAllDays() {
        List<DayCount> days = new ArrayList<DayCount>();
        SQLiteDatabase db=this.getWritableDatabase();
        String query = "SELECT  * FROM days_count";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DayCount dayCount=new DayCount();
                dayCount.setSno(Integer.parseInt(cursor.getString(0)));
                dayCount.setCount(Integer.parseInt(cursor.getString(1)));
                dayCount.setDate(cursor.getString(2));
                days.add(dayCount);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return days;
    }

}
