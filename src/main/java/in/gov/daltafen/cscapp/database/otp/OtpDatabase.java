/*
 * Stores received OTP message records in one SQLite table in the app-private database otp.db, one
 * row per MessageItem. add writes an item's fields as text and passes only the content through
 * encrypt first. getAll reads every row back and runs content through decrypt, so stored messages
 * read back correctly only while the aes_key entry in the app's shared preferences stays the same
 * between the write and the read. deleteAll empties the table, and a version bump drops and
 * recreates it.
 */
package in.gov.daltafen.cscapp.database.otp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.model.MessageItem;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class OtpDatabase extends SQLiteOpenHelper {

    /**
     * Used to reach the shared preferences that hold the key and to construct Encryptor and
     * Decryptor.
     */
    private  Context context;
    public OtpDatabase(Context context) {
        // Schema version 1; passing a higher number makes the helper call onUpgrade on existing
        // installs.
        super(context, "otp.db", null, 1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String KEY_SNO = "sno";
        String KEY_TXN = "txn";
        String KEY_CONTENT = "content";
        String KEY_SR_NO = "srNo";
        String KEY_USR_ID = "usr_id";
        String KEY_ADDRESS = "address";
        String KEY_TITLE = "title";
        String KEY_LOC = "loc";
        String KEY_DATE_TIME = "date_time";
        String KEY_VALIDITY = "validity";

        // sno is INTEGER PRIMARY KEY, so SQLite fills it with the row id when add leaves it out.
        // getAll reads columns by position in exactly this order, so a new column must go at the
        // end or getAll's indexes must shift with it.
        String CREATE_OTP_TABLE = "create table otp (" + KEY_SNO + " INTEGER PRIMARY KEY ," + KEY_SR_NO + " TEXT," +
                KEY_USR_ID + " TEXT," +
                KEY_TXN + " TEXT," +
                KEY_CONTENT + " TEXT," +
                KEY_ADDRESS + " TEXT," +
                KEY_TITLE + " TEXT," +
                KEY_LOC + " TEXT," +
                KEY_DATE_TIME + " TEXT," +
                KEY_VALIDITY + " TEXT" + " )";
        db.execSQL(CREATE_OTP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped, not migrated, so every stored message is lost on any version
        // change before onCreate rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + "otp");
        onCreate(db);
    }

    public String getAesKey() {
        SharedPreferences sharedPref = this.context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // An absent entry yields an empty string, which encrypt and decrypt both treat as having
        // no key.
        return sharedPref.getString("aes_key","");
    }

    private String encrypt(String stringToEncrypt) {
        String key=getAesKey();
        // Null or empty text, or no stored key, skips encryption, and the input is returned as it
        // came in.
        if(stringToEncrypt!=null && !stringToEncrypt.isEmpty() && !key.isEmpty()) {
            Encryptor encryptor = new Encryptor(this.context);
            try {
                stringToEncrypt = encryptor.encryptWithKey(stringToEncrypt, key,"");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return stringToEncrypt;
    }

    private String decrypt(String decryptString) {
        String key=getAesKey();
        // Same guard as encrypt, so text written without a key is read back unchanged while no key
        // is stored.
        if(decryptString!=null && !decryptString.isEmpty() && !key.isEmpty()) {
            Decryptor decryptor = new Decryptor(this.context);
            try {
                decryptString = decryptor.decryptWithKey(decryptString, key, "");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return decryptString;
    }


    public List<MessageItem> getAll() {
        List<MessageItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + "otp";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                MessageItem item = new MessageItem();
                // sno comes back as text and is parsed, and indexes 0 to 9 follow the column order
                // set in onCreate.
                item.setSno(Integer.parseInt(cursor.getString(0)));
                item.setSrNo(cursor.getString(1));
                item.setUsrId(cursor.getString(2));
                item.setTxn(cursor.getString(3));
                // Only content is decrypted, matching add, which encrypts only content.
                item.setContent(decrypt(cursor.getString(4)));
                item.setAddress(cursor.getString(5));
                item.setTitle(cursor.getString(6));
                item.setLoc(cursor.getString(7));
                item.setDateTime(cursor.getString(8));
                item.setValidity(cursor.getString(9));
                items.add(item);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here. The database stays open, while deleteAll and add close
        // it.
        cursor.close();
        return items;
    }

    public void deleteAll() {
        String DELETE_OTP = "DELETE FROM " + "otp";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(DELETE_OTP);
        // Closing here makes the next call on this helper open the database again.
        db.close();
    }

    public void add(MessageItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("srNo", item.getSrNo());
        values.put("usr_id", item.getUsrId());
        values.put("txn", item.getTxn());
        // Content is the one field encrypted before storage.
        values.put("content", encrypt(item.getContent()));
        values.put("address", item.getAddress());
        values.put("title", item.getTitle());
        values.put("loc", item.getLoc());
        values.put("date_time", item.getDateTime());
        values.put("validity", item.getValidity());
        // sno is not put, so SQLite assigns the next row id. The result of insert, which is -1 on
        // failure, is not checked.
        db.insert("otp", null, values);
        db.close();
    }
}
