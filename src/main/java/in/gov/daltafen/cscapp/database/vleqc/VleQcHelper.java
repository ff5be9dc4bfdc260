/*
 * Stores profile records in one SQLite table, vle_qc, in vle_qc.db, with each ProfileData field in
 * its own TEXT column after an auto-assigned sno. saveVleQc inserts one record and encrypts
 * csc_id, fullname, mobile and email on the way in. getAllVleQc rebuilds every record by column
 * index and decrypts those same four columns. countVleQc and updateStatus work on the table
 * directly. The key is read from shared preferences on each encrypt or decrypt call, through the
 * Context this helper keeps.
 */
package in.gov.daltafen.cscapp.database.vleqc;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.model.ProfileData;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores profile rows in vle_qc.db. Four fields are encrypted with a key from shared preferences
 * before writing and are decrypted on reading.
 */
public class VleQcHelper extends SQLiteOpenHelper {



    /**
     * Kept for the helper's lifetime; getAesKey reads preferences through it, and it is handed to
     * each Encryptor and Decryptor.
     */
    Context context;

    public VleQcHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which drops every stored profile.
        super(context, "vle_qc.db", null, 1);
        this.context=context;
    }

    /**
     * Passes the value through Decryptor with the stored key. Returns the input unchanged when it
     * is null or empty, when no key is stored, or when NoSuchAlgorithmException is thrown.
     */
    private String decrypt(String string) {
        // Read afresh on each call, so a key saved later applies at once. Nothing marks which
        // values are encrypted, so a value written while no key was stored is still passed to
        // Decryptor once a key exists.
        String key = getAesKey();
        if (string != null && !string.isEmpty()&&!key.isEmpty()) {
            Decryptor decryptor = new Decryptor(context);
            try {
                string = decryptor.decryptWithKey(string,key,"");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    /**
     * Has the same guards as decrypt: a null or empty value, no key, or
     * NoSuchAlgorithmException leaves the value as given, and it is stored that way.
     */
    private String encrypt(String string) {
        // Looked up per field, so a single saveVleQc reads preferences four times.
        String key = getAesKey();
        if (string != null && !string.isEmpty()&&!key.isEmpty()) {
            Encryptor encryptor = new Encryptor(context);
            try {
                string = encryptor.encryptWithKey(string,key,"");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    public List<ProfileData> getAllVleQc() {
        List<ProfileData> vleQcs = new ArrayList<ProfileData>();
        SQLiteDatabase db=this.getWritableDatabase();
        String query = "SELECT  * FROM vle_qc";
        // SELECT * yields columns in create order, which the fixed indices 0 to 27 below depend
        // on; for example, index 26 is firstWord.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ProfileData vleqc=new ProfileData();
                // sno is assigned by SQLite as an integer, so its text form always parses.
                vleqc.setSno(Integer.parseInt(cursor.getString(0)));
                vleqc.setSrNo(cursor.getString(1));
                // Indices 2, 3, 6 and 7 (csc_id, fullname, mobile and email) are stored encrypted.
                vleqc.setProfileId(decrypt(cursor.getString(2)));
                vleqc.setFullName(decrypt(cursor.getString(3)));
                vleqc.setGender(cursor.getString(4));
                vleqc.setDob(cursor.getString(5));
                vleqc.setMobile(decrypt(cursor.getString(6)));
                vleqc.setEmail(decrypt(cursor.getString(7)));
                vleqc.setStateCode(cursor.getString(8));
                vleqc.setDistrictCode(cursor.getString(9));
                vleqc.setLocType(cursor.getString(10));
                vleqc.setGeoLat(cursor.getString(11));
                vleqc.setGeoLong(cursor.getString(12));
                vleqc.setVleGroup(cursor.getString(13));
                vleqc.setCreationDate(cursor.getString(14));
                vleqc.setLastUpdated(cursor.getString(15));
                vleqc.setPanVerified(cursor.getString(16));
                vleqc.setPan(cursor.getString(17));
                vleqc.setPanchayatName(cursor.getString(18));
                vleqc.setAddress(cursor.getString(19));
                vleqc.setPincode(cursor.getString(20));
                vleqc.setSurvey(cursor.getString(21));
                vleqc.setRating(cursor.getString(22));
                vleqc.setState(cursor.getString(23));
                vleqc.setDistrict(cursor.getString(24));
                vleqc.setStatus(cursor.getString(25));
                // The firstWord column feeds the initial field; the two names differ, so match
                // them by position.
                vleqc.setInitial(cursor.getString(26));
                vleqc.setDesignation(cursor.getString(27));

                vleQcs.add(vleqc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vleQcs;
    }


    public int countVleQc() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM vle_qc";
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts rows by running a full SELECT rather than COUNT(*); an empty table gives 0.
        int cnt = cursor.getCount();
        cursor.close();
        // This closes the database, and a later call reopens it through the helper.
        db.close();
        return cnt;
    }

    /**
     * Matches on sr_no, the text column holding the customer id, and returns true even when no row
     * matched.
     */
    public  boolean updateStatus(String status,String srno){
        SQLiteDatabase db=this.getReadableDatabase();
        // Both values are bound as arguments, not spliced into the SQL. Every row sharing the
        // given sr_no gets the new status.
        String query = "UPDATE vle_qc SET status = ? WHERE sr_no= ?";
        db.execSQL(query, new Object[]{status, srno});
        return true;
    }

    public void saveVleQc(ProfileData vleqc){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        // getAllVleQc reads the columns back by index, so this order and the create statement
        // must change together.
        cv.put("sr_no",vleqc.getSrNo());
        // A null field passes through encrypt unchanged, so the column ends up SQL NULL.
        cv.put("csc_id",encrypt(vleqc.getProfileId()));
        cv.put("fullname",encrypt(vleqc.getFullName()));
        cv.put("gender",vleqc.getGender());
        cv.put("dob",vleqc.getDob());
        cv.put("mobile",encrypt(vleqc.getMobile()));
        cv.put("email",encrypt(vleqc.getEmail()));
        cv.put("state_code",vleqc.getStateCode());
        cv.put("district_code",vleqc.getDistrictCode());
        cv.put("loc_type",vleqc.getLocType());
        cv.put("geo_lat",vleqc.getGeoLat());
        cv.put("geo_long",vleqc.getGeoLong());
        cv.put("vle_group",vleqc.getVleGroup());
        cv.put("creation_date",vleqc.getCreationDate());
        cv.put("last_updated",vleqc.getLastUpdated());
        cv.put("pan_verified",vleqc.getPanVerified());
        cv.put("pan",vleqc.getPan());
        cv.put("panchayat_name",vleqc.getPanchayatName());
        cv.put("address",vleqc.getAddress());
        cv.put("pincode",vleqc.getPincode());
        cv.put("survey",vleqc.getSurvey());
        cv.put("rating",vleqc.getRating());
        cv.put("state",vleqc.getState());
        cv.put("district",vleqc.getDistrict());
        cv.put("status",vleqc.getStatus());
        cv.put("firstWord",vleqc.getInitial());
        cv.put("designation",vleqc.getDesignation());
        // Each call adds a new row with its own sno, so saving the same sr_no twice leaves two
        // rows.
        db.insert("vle_qc",null,cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Twenty-eight columns, from sno at index 0 to designation at index 27; getAllVleQc reads
        // them by these positions.
        db.execSQL("create table vle_qc (sno INTEGER PRIMARY KEY " +
                ",sr_no TEXT,csc_id TEXT,fullname TEXT,gender TEXT,dob TEXT,mobile TEXT,email TEXT," +
                "state_code TEXT,district_code TEXT,loc_type TEXT,geo_lat TEXT,geo_long TEXT," +
                "vle_group TEXT,creation_date TEXT,last_updated TEXT,pan_verified TEXT,pan TEXT," +
                "panchayat_name TEXT,address TEXT,pincode TEXT,survey TEXT,rating TEXT,state TEXT," +
                "district TEXT,status TEXT,firstWord TEXT,designation TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise discards all rows, including their encrypted fields, before the table
        // is recreated.
        db.execSQL("DROP TABLE IF EXISTS vle_qc");
        onCreate(db);
    }

    public String getAesKey() {
        // Private-mode preferences under AppConstants.PREFS_NAME, the same file on each call.
        SharedPreferences userPref = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no key is saved, which turns off both encrypt and
        // decrypt.
        return userPref.getString("aes_key", "");
    }
}
