/*
 * Keeps ContactInfo records in one SQLite table. Each holds a reference number, secure code,
 * timestamp, user id, response code and response hash. insertSecureCode writes a record and SQLite
 * assigns its sno. getAllSecureCodes rebuilds every stored record, including that number. All six
 * data columns are text, so values pass through unchanged.
 */
package in.gov.daltafen.cscapp.database.securecode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.gov.daltafen.cscapp.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores ContactInfo objects, one secure code a row. The field-to-column pairing in
 * insertSecureCode and getAllSecureCodes must stay in step.
 */
public class SecureCodeDatabase extends SQLiteOpenHelper {

    /**
     * Database file on the device, separate from the files named by the other helpers in this
     * package.
     */
    public static final String DATABASE_NAME = "securecode.db";
    public static final String TABLE_NAME = "secure_Code";
    public static final String KEY_SNO = "sno";
    public static final String KEY_REF_NO = "ref_no";
    public static final String KEY_SECURE_CODE = "secure_code";
    public static final String KEY_DATE_TIME = "date_time";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_RESP_CODE = "respcode";
    public static final String KEY_RES_HASH = "reshash";

    public SecureCodeDatabase(Context context) {
        // Version 1. Raising it runs onUpgrade, which drops every stored record.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Each field goes to the column of its name. sno is left for SQLite to assign.
     */
    public void insertSecureCode(ContactInfo secureCode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_REF_NO, secureCode.getRefNo());
        contentValues.put(KEY_SECURE_CODE, secureCode.getSecureCode());
        contentValues.put(KEY_DATE_TIME, secureCode.getDateTime());
        contentValues.put(KEY_USER_ID, secureCode.getUserId());
        contentValues.put(KEY_RESP_CODE, secureCode.getRespCode());
        contentValues.put(KEY_RES_HASH, secureCode.getResHash());

        // Closing the connection here means the next call reopens the database through
        // getWritableDatabase.
        db.insert(TABLE_NAME, null, contentValues);
        db.close();
    }


        @Override
        public void onCreate(SQLiteDatabase db) {

            // sno is the row number SQLite fills in on insert. The six TEXT columns after it take
            // the ContactInfo fields.
            String secureCodeTable = "create table " + TABLE_NAME + " (sno INTEGER PRIMARY KEY ,"
                    + KEY_REF_NO + " TEXT,"
                    + KEY_SECURE_CODE + " TEXT,"
                    + KEY_DATE_TIME + " TEXT,"
                    + KEY_USER_ID + " TEXT,"
                    + KEY_RESP_CODE + " TEXT,"
                    + KEY_RES_HASH + " TEXT )";

            db.execSQL(secureCodeTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table with all stored records, then rebuilds it empty through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }


        /**
         * Reads columns by position, so indexes 1 to 6 must follow the create-table order used in
         * insertSecureCode. An empty table returns an empty list.
         */
        public List<ContactInfo> getAllSecureCodes() {
            List<ContactInfo> securecodeList = new ArrayList<ContactInfo>();
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = this.getWritableDatabase();
            // A plain SELECT with no ORDER BY, so callers should not depend on the order of the
            // returned records.
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ContactInfo secureCode = new ContactInfo();
                    // The auto-assigned row number goes to setSno. A null value here would
                    // throw NumberFormatException.
                    secureCode.setSno(Integer.parseInt(cursor.getString(0)));
                    // Columns 1 to 6 are copied as stored strings, so a field inserted as null
                    // comes back null.
                    secureCode.setRefNo(cursor.getString(1));
                    secureCode.setSecureCode(cursor.getString(2));
                    secureCode.setDateTime(cursor.getString(3));
                    secureCode.setUserId(cursor.getString(4));
                    secureCode.setRespCode(cursor.getString(5));
                    secureCode.setResHash(cursor.getString(6));
                    securecodeList.add(secureCode);
                } while (cursor.moveToNext());
            }
            // Only the cursor is closed. The database stays open for later calls.
            cursor.close();
            return securecodeList;
        }

}
