/*
 * Holds the registered user's profile in one SQLite table, user_set, inside user_set.db. add
 * encrypts the user id, applicant name, mobile, email and employee id with the aes_key string from
 * shared preferences and stores the other fields as given. getAll decrypts those same five columns
 * when it rebuilds each UserRecord. Both depend on that preference being unchanged between the
 * write and the read. updateAppStage rewrites one column of the row with sno 1. A version change
 * drops the table.
 */
package in.gov.daltafen.cscapp.database.userset;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UserSetDatabase extends SQLiteOpenHelper {

    /**
     * Kept to read shared preferences and to build Encryptor and Decryptor.
     */
    private Context context;

    public UserSetDatabase(Context context) {
        // Schema version 1; raising it runs onUpgrade, which wipes the stored profile.
        super(context, "user_set.db", null, 1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String KEY_SNO = "sno";
        String KEY_USR_ID = "usr_id";
        String KEY_USER_GROUP = "user_group ";
        String KEY_HASH_KEY = "hash_key ";
        String KEY_APPLICANT_NAME = "applicant_name";
        String KEY_GENDER = "gender";
        String KEY_DOB = "dob";
        String KEY_MOBILE = "mobile";
        String KEY_EMAIL = "email";
        String KEY_STATE_CODE = "state_code";
        String KEY_DISTRICT_CODE = "district_code";
        String KEY_LOC_TYPE = "loc_type";
        String KEY_AES_KEY = "aes_key";
        String KEY_TOKEN = "token";
        String KEY_EMP_ID = "emp_id";
        String KEY_EMP_GROUP = "emp_group";
        String KEY_VLE_GROUP = "vle_group ";
        String KEY_CREATION_DATE = "creation_date ";
        String KEY_LAST_UPDATED = "last_updated";
        String KEY_STATE = "state";
        String KEY_DISTRICT = "district ";
        String KEY_PRIVATE_KEY = "private_key";
        String KEY_PUBLIC_KEY = "public_key";
        String KEY_REG_TXN = "reg_txn";
        String KEY_APP_STAGE = "app_stage";
        String KEY_STATE_CHARGE = "state_charge";

        // sno becomes the row id when add omits it. getAll reads indexes 0 to 25 in exactly this
        // column order, so new columns belong at the end.
        String CREATE_USER_SET_TABLE = "create table user_set (" + KEY_SNO + " INTEGER PRIMARY KEY ," +
                KEY_USR_ID + " TEXT,"  +
                KEY_USER_GROUP + " TEXT," +
                KEY_HASH_KEY + " TEXT," +
                KEY_APPLICANT_NAME + " TEXT," +
                KEY_GENDER + " TEXT," +
                KEY_DOB + " TEXT," +
                KEY_MOBILE + " TEXT," +
                KEY_EMAIL + " TEXT," +
                KEY_STATE_CODE + " TEXT," +
                KEY_DISTRICT_CODE + " TEXT," +
                KEY_LOC_TYPE + " TEXT," +
                KEY_AES_KEY + " TEXT," +
                KEY_TOKEN + " TEXT," +
                KEY_EMP_ID + " TEXT," +
                KEY_EMP_GROUP + " TEXT," +
                KEY_VLE_GROUP + " TEXT," +
                KEY_CREATION_DATE +" TEXT," +
                KEY_LAST_UPDATED + " TEXT," +
                KEY_STATE + " TEXT," +
                KEY_DISTRICT + " TEXT," +
                KEY_PRIVATE_KEY + " TEXT," +
                KEY_PUBLIC_KEY + " TEXT," +
                KEY_REG_TXN + " TEXT," +
                KEY_APP_STAGE + " TEXT," +
                KEY_STATE_CHARGE + " TEXT" + " )";

        db.execSQL(CREATE_USER_SET_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards the stored profile, keys and token before onCreate rebuilds
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS " + "user_set");
        onCreate(db);
    }

    public String getAesKey() {
        SharedPreferences sharedPref = this.context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // The key comes from shared preferences, not from the aes_key column of this table. An
        // absent entry gives an empty string, which encrypt and decrypt treat as no key.
        return sharedPref.getString("aes_key","");
    }

    private String encrypt(String stringToEncrypt) {
        String key=getAesKey();
        // Null or empty values, or a missing key, pass through unencrypted.
        if(stringToEncrypt!=null && !stringToEncrypt.isEmpty() && !key.isEmpty()) {
            Encryptor encryptor = new Encryptor(this.context);
            try {
                stringToEncrypt = encryptor.encryptWithKey(stringToEncrypt, key,"");
            } catch (NoSuchAlgorithmException e) {
                // If the algorithm is missing, the variable still holds the input, so that field
                // is stored in plain text.
                e.printStackTrace();
            }
        }
        return stringToEncrypt;
    }

    private String decrypt(String decryptString) {
        String key=getAesKey();
        // With no key, values are returned exactly as read, so rows written without a key stay
        // readable.
        if(decryptString!=null && !decryptString.isEmpty() && !key.isEmpty()) {
            Decryptor decryptor = new Decryptor(this.context);
            try {
                decryptString = decryptor.decryptWithKey(decryptString, key, "");
            } catch (NoSuchAlgorithmException e) {
                // On failure the stored text is returned as read.
                e.printStackTrace();
            }
        }
        return decryptString;
    }

    public List<UserRecord> getAll() {
        List<UserRecord> records = new ArrayList<UserRecord>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + "user_set";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                UserRecord record = new UserRecord();
                record.setSno(Integer.parseInt(cursor.getString(0)));
                // Columns 1, 4, 7, 8 and 14 are decrypted, the same five that add encrypts, and
                // all others are read as stored.
                record.setUsrId(decrypt(cursor.getString(1)));
                record.setUserGroup(cursor.getString(2));
                record.setHashKey(cursor.getString(3));
                record.setApplicantName(decrypt(cursor.getString(4)));
                record.setGender(cursor.getString(5));
                record.setDob(cursor.getString(6));
                record.setMobile(decrypt(cursor.getString(7)));
                record.setEmail(decrypt(cursor.getString(8)));
                record.setStateCode(cursor.getString(9));
                record.setDistrictCode(cursor.getString(10));
                record.setLocType(cursor.getString(11));
                // The aes_key column is read as stored, with no decryption.
                record.setAesKey(cursor.getString(12));
                record.setToken(cursor.getString(13));
                record.setEmpId(decrypt(cursor.getString(14)));
                record.setEmpGroup(cursor.getString(15));
                record.setVleGroup(cursor.getString(16));
                record.setCreationDate(cursor.getString(17));
                record.setLastUpdated(cursor.getString(18));
                record.setState(cursor.getString(19));
                record.setDistrict(cursor.getString(20));
                record.setPrivateKey(cursor.getString(21));
                record.setPublicKey(cursor.getString(22));
                record.setRegTxn(cursor.getString(23));
                record.setAppStage(cursor.getString(24));
                record.setStateCharge(cursor.getString(25));
                records.add(record);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed, and the connection stays open for reuse.
        cursor.close();
        return records;
    }

    public void add(UserRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Each encrypted field here has a matching decrypt call in getAll. Changing one without
        // the other breaks round trips.
        values.put("usr_id", encrypt(record.getUsrId()));
        // The keys written with a trailing space match the column definitions from onCreate.
        values.put("user_group ", record.getUserGroup());
        values.put("hash_key ", record.getHashKey());
        values.put("applicant_name", encrypt(record.getApplicantName()));
        values.put("gender", record.getGender());
        values.put("dob", record.getDob());
        values.put("mobile", encrypt(record.getMobile()));
        values.put("email", encrypt(record.getEmail()));
        values.put("state_code", record.getStateCode());
        values.put("district_code", record.getDistrictCode());
        values.put("loc_type", record.getLocType());
        values.put("aes_key", record.getAesKey());
        values.put("token", record.getToken());
        values.put("emp_id", encrypt(record.getEmpId()));
        values.put("emp_group", record.getEmpGroup());
        values.put("vle_group ", record.getVleGroup());
        values.put("creation_date ", record.getCreationDate());
        values.put("last_updated", record.getLastUpdated());
        values.put("state", record.getState());
        values.put("district ", record.getDistrict());
        values.put("private_key", record.getPrivateKey());
        values.put("public_key", record.getPublicKey());
        values.put("reg_txn", record.getRegTxn());
        values.put("app_stage", record.getAppStage());
        values.put("state_charge", record.getStateCharge());

        // sno is left out, so SQLite assigns it. In an empty table the first insert gets sno 1,
        // which is the row updateAppStage targets.
        db.insert("user_set", null, values);
        db.close();
    }

    public boolean updateAppStage(int level) {
        SQLiteDatabase db = this.getReadableDatabase();
        // With level 3 this runs UPDATE user_set SET app_stage = '3' WHERE sno= '1'. The stage is
        // stored as text, and the quoted '1' still matches the integer sno, because the column's
        // integer affinity converts it before comparing.
        String strSQL = "UPDATE user_set SET app_stage = '" + level + "' WHERE sno= '1'";
        db.execSQL(strSQL);
        // The result is true whenever execSQL does not throw, even if no row with sno 1 exists. An
        // SQL error surfaces as an exception, not as false.
        return  true;
    }

}
