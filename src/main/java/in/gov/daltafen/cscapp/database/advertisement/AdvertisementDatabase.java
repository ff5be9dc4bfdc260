/*
 * Keeps advertisement records in a single SQLite table inside advertisement.db. saveAdvertisement
 * adds one row per call, and getAdvertisements reads every row back into Advertisement objects by
 * column position. The schema is version 1, and onUpgrade drops and recreates the table, so any
 * stored advertisements are lost on upgrade.
 */
package in.gov.daltafen.cscapp.database.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementDatabase extends SQLiteOpenHelper {


    /**
     * The database file is created lazily: onCreate runs the first time getWritableDatabase is
     * called, not here.
     */
    public AdvertisementDatabase(Context context) {
        super(context,"advertisement.db",null, 1);
    }

    public void saveAdvertisement(Advertisement advertisement){
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        // sno is the table's primary key, so saving an Advertisement whose sno already exists
        // fails. In that case insert returns -1 rather than throwing, and the old row stays.
        contentValues.put("sno",advertisement.getSno());
        contentValues.put("advertise_type",advertisement.getAdvertiseType());
        contentValues.put("advertise",advertisement.getAdvertise());
        contentValues.put("advertise_image",advertisement.getAdvertiseImage());
        contentValues.put("end_date",advertisement.getEndDate());
        database.insert("advertisement",null,contentValues);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // getAdvertisements reads columns by index 0 to 4, so this column order must not change
        // without updating it.
        sqLiteDatabase.execSQL("create table advertisement (sno INTEGER PRIMARY KEY ,advertise_type TEXT,advertise TEXT,advertise_image BLOB,end_date TEXT "+")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS advertisement");
        onCreate(sqLiteDatabase);
    }

    public List<Advertisement> getAdvertisements() {
        List<Advertisement> modelList = new ArrayList<Advertisement>();
        String selectQuery = "SELECT  * FROM advertisement";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst is false, so the method returns an empty list.
        if (cursor.moveToFirst()){
            do {
                Advertisement model = new Advertisement();
                model.setSno(cursor.getInt(0));
                model.setAdvertiseType(cursor.getString(1));
                model.setAdvertise(cursor.getString(2));
                // The image is stored as a BLOB, so it is read back as raw bytes.
                model.setAdvertiseImage(cursor.getBlob(3));
                model.setEndDate(cursor.getString(4));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

}
