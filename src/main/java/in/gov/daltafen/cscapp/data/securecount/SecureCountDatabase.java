/*
 * Keeps count records in one SQLite table. The helper creates the table on first open, and on a
 * version change it drops and recreates the table, losing every row. saveRecord inserts a row,
 * getAllRecords reads all rows back into CountRecord objects, updateCount rewrites the row whose
 * sno is 1, and deleteAll empties the table.
 */
package in.gov.daltafen.cscapp.data.securecount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SecureCountDatabase extends SQLiteOpenHelper {

    public SecureCountDatabase(Context context) {
        super(context, "securee_count.db", null, 1);
    }

    public void saveRecord(CountRecord record){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("count", record.getCount());
        // The date is stored in the column named id, which getAllRecords reads back as the third
        // column.
        contentValues.put("id", record.getDate());


        db.insert("securee_count", null, contentValues);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sno is an INTEGER PRIMARY KEY, so SQLite assigns it when saveRecord leaves it out; count
        // is TEXT, so it is parsed back to int on read.
        db.execSQL("create table securee_count (sno INTEGER PRIMARY KEY ,count TEXT,id TEXT " + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS securee_count");
        onCreate(db);
    }

    public void deleteAll(){
        SQLiteDatabase db=this.getReadableDatabase();
        db.execSQL("DELETE FROM securee_count");
        db.close();
    }


    public List<CountRecord> getAllRecords() {
        List<CountRecord> records = new ArrayList<CountRecord>();

        String selectQuery = "SELECT  * FROM securee_count";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CountRecord record = new CountRecord();
                // Column indexes follow the creation order sno, count, id; parseInt throws
                // NumberFormatException if a stored value is not an integer.
                record.setSno(Integer.parseInt(cursor.getString(0)));
                record.setCount(Integer.parseInt(cursor.getString(1)));
                record.setDate(cursor.getString(2));
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }

    public boolean updateCount(int count){
        SQLiteDatabase db=this.getReadableDatabase();
        // Only the row with sno 1 changes; if no such row exists, nothing is updated and true is
        // still returned.
        db.execSQL("UPDATE securee_count SET count = '"+count+"' WHERE sno= '1'");

        return  true;
    }
}
