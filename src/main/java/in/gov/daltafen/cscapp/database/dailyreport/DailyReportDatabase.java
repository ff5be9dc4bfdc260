/*
 * Records daily counts as text columns in daily_reporting.db. saveDailyReport adds one row per
 * call, getDailyReports parses every row back, and getTotalCount lets SQLite add up the count
 * column. onUpgrade drops the table, so stored reports are lost on a version change.
 */
package in.gov.daltafen.cscapp.database.dailyreport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DailyReportDatabase extends SQLiteOpenHelper {


    public DailyReportDatabase(Context context) {
        super(context,"daily_reporting.db",null, 1);
    }

    public void saveDailyReport(DailyReport dailyReport){
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        // The count column has TEXT affinity, so a count of 3 is stored as the text "3".
        contentValues.put("count",dailyReport.getCount());
        contentValues.put("date",dailyReport.getDate());
        database.insert("daily_reporting",null,contentValues);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table daily_reporting (sno INTEGER PRIMARY KEY ,count TEXT,date TEXT "+")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS daily_reporting");
        onCreate(sqLiteDatabase);
    }

    public List<DailyReport> getDailyReports() {
        List<DailyReport> modelList = new ArrayList<DailyReport>();
        String selectQuery = "SELECT  * FROM daily_reporting";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()){
            do {
                DailyReport model = new DailyReport();
                // Integer.parseInt throws NumberFormatException if a stored count is null or not
                // numeric.
                model.setSno(Integer.parseInt(cursor.getString(0)));
                model.setCount(Integer.parseInt(cursor.getString(1)));
                model.setDate(cursor.getString(2));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

     public int getTotalCount(){
        SQLiteDatabase database=this.getReadableDatabase();
        int count;
        // SUM converts the numeric text values. For example, rows "3" and "4" give 7.0, and the
        // cast yields 7.
        Cursor cursor=database.rawQuery("SELECT SUM(count) FROM daily_reporting",null);
        cursor.moveToFirst();
        // On an empty table SUM returns NULL, which getDouble reads as 0.0, so the total is 0.
        count=(int)cursor.getDouble(0);
        cursor.close();
        return count;
     }


}
