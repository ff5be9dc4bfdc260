/*
 * Keeps daily reporting dates as text rows of the table date in date.db, each keyed by an
 * auto-assigned sno. saveDate appends a row, getAllDates reads every row back into DateRecord
 * objects, and updateDate rewrites only the row whose sno is 1, which is the first row saved into
 * a fresh table.
 */
package in.gov.daltafen.cscapp.database.date;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DateHelper extends SQLiteOpenHelper {



    public DateHelper(Context context) {
        super(context, "date.db", null, 1);
    }

    public void saveDate(DateRecord dateRecord){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("dailyreportingdate",dateRecord.getDate());
        db.insert("date",null,cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring sno INTEGER PRIMARY KEY makes it the rowid, so saveDate can leave it out and
        // SQLite assigns the next number.
        db.execSQL("create table date (sno INTEGER PRIMARY KEY " +
                ",dailyreportingdate TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS date");
        onCreate(db);
    }



    public List<DateRecord> getAllDates() {
        List<DateRecord> dates = new ArrayList<DateRecord>();
        SQLiteDatabase db=this.getWritableDatabase();
        String query = "SELECT  * FROM date";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                DateRecord dateRecord=new DateRecord();
                dateRecord.setSno(Integer.parseInt(cursor.getString(0)));
                dateRecord.setDate(cursor.getString(1));

                dates.add(dateRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }



    public boolean updateDate(String date){
        SQLiteDatabase db=this.getReadableDatabase();
        // SQLite converts the text '1' to a number when comparing it with the INTEGER column, so
        // only sno 1 changes; the result is true whether or not that row exists.
        String query = "UPDATE date SET dailyreportingdate = ? WHERE sno= '1'";
        db.execSQL(query, new Object[]{date});
        return true;
    }


}
