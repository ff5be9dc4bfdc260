/*
 * Stores customer feedback rows in customer.db. Name and mobile pass through encryptField on
 * insert and decryptField on read. Both use the key stored in shared preferences under "aes_key",
 * which getAesKey returns or yields "" when absent. When that key is empty, values are written and
 * returned unchanged. So the table can hold a mix of plain and encrypted rows depending on whether
 * a key existed at save time. isVleIdRegistered looks up rows by vleid without touching the
 * encrypted columns.
 */
package in.gov.daltafen.cscapp.database.customer;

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

public class CustomerDatabase extends SQLiteOpenHelper {
    /**
     * Needed both for reading shared preferences and for constructing Encryptor and Decryptor.
     */
    private Context context;

    public CustomerDatabase(Context context) {
        super(context, "customer.db", null, 1);
        this.context = context;
    }

    private String encryptField(String field) {
        // The key is read again on every call, so a key change takes effect for the next field
        // processed.
        String key = getAesKey();

        // With a null or empty field, or no key yet, the value is stored as given.
        if (field == null || field.isEmpty() || key.isEmpty()) return field;

        Encryptor encryptor = new Encryptor(context);

        String encrypted = field;

        try {
            encrypted = encryptor.encryptWithKey(encrypted, key, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    private String decryptField(String field) {
        String key = getAesKey();

        // The same key check as encryptField. Without a key, stored text is returned as it is.
        if (field == null || field.isEmpty() || key.isEmpty()) return field;

        Decryptor decryptor = new Decryptor(context);

        String decrypted = field;

        try {
            decrypted = decryptor.decryptWithKey(decrypted, key, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    public List<Customer> getCustomers() {
        List<Customer> modelList = new ArrayList<Customer>();
        String selectQuery = "SELECT  * FROM customer";
        // Each row's name and mobile are decrypted one at a time, so each of those fields triggers
        // a preference read through getAesKey.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Customer model = new Customer();
                model.setSno(Integer.parseInt(cursor.getString(0)));
                model.setName(decryptField(cursor.getString(1)));
                model.setFeedbackTime(cursor.getString(2));
                model.setRating(cursor.getString(3));
                model.setService(cursor.getString(4));
                model.setMobile(decryptField(cursor.getString(5)));
                model.setVleId(cursor.getString(6));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

    public boolean isVleIdRegistered(String vleId) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // In this projection vleid is index 6, which the check below reads.
        cursor = db.query("customer",
                // finding whether vleid exist or not
                new String[]{"sno", "name", "mobileno", "rating", "service", "mobile", "vleid"},
                "vleid=?",
                new String[]{String.valueOf(vleId)}, null, null, null, null);
        // if cursor is empty, it means there is no row for the vleId
        boolean registered = cursor != null && cursor.moveToFirst() && cursor.getString(6).equals(vleId);
        cursor.close();
        return registered;
    }

    /**
     * Each call inserts a new row, so saving the same customer twice gives two rows with different
     * sno values.
     */
    public void saveCustomer(Customer customer) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", encryptField(customer.getName()));
        contentValues.put("mobileno", customer.getFeedbackTime());
        contentValues.put("rating", customer.getRating());
        contentValues.put("service", customer.getService());
        contentValues.put("mobile", encryptField(customer.getMobile()));
        contentValues.put("vleid", customer.getVleId());
        database.insert("customer", null, contentValues);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order sno, name, mobileno, rating, service, mobile, vleid is what getCustomers
        // reads by index 0 to 6.
        sqLiteDatabase.execSQL("create table customer (sno INTEGER PRIMARY KEY ,name TEXT,mobileno TEXT,rating TEXT,service TEXT,mobile TEXT,vleid TEXT " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS customer");
        onCreate(sqLiteDatabase);
    }

    public String getAesKey() {
        SharedPreferences preferences = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getString("aes_key", "");
    }
}
