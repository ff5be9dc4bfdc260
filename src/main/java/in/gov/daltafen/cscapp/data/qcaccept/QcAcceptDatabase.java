/*
 * Creates and versions a local SQLite file holding one vle_qc_accept table, with an integer
 * primary key and every other field stored as TEXT. SQLiteOpenHelper calls onCreate the first time
 * the file is opened, and onUpgrade when the file's stored version is lower than the one given
 * here.
 */
package in.gov.daltafen.cscapp.data.qcaccept;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QcAcceptDatabase extends SQLiteOpenHelper {

    public QcAcceptDatabase(Context context) {
        // Version 1 is compared with the file's stored version, so raising it triggers onUpgrade.
        super(context, "vle_qc_accept.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table vle_qc_accept (sno INTEGER PRIMARY KEY ,sr_no TEXT,csc_id TEXT," +
                "fullname TEXT,gender TEXT,dob TEXT,mobile TEXT,email TEXT,state_code TEXT," +
                "district_code TEXT,loc_type TEXT,geo_lat TEXT,geo_long TEXT,vle_group TEXT," +
                "creation_date TEXT,last_updated TEXT,pan_verified TEXT,pan TEXT,panchayat_name TEXT," +
                "address TEXT,pincode TEXT,survey TEXT,rating TEXT,state TEXT,district TEXT," +
                "status TEXT " + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with all its rows before rebuilding it, so no data survives a
        // version change.
        db.execSQL("DROP TABLE IF EXISTS vle_qc_accept");
        onCreate(db);
    }
}
