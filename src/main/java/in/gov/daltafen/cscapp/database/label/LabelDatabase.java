/*
 * Stores text labels by key in labels.db, with a bundled string resource as the fallback for keys
 * that have no row. saveLabel inserts a row, updateLabel rewrites value, sno and status for a key,
 * getAllLabels returns every row, and getLabel returns the value for one key. The context given to
 * the constructor is used only for that fallback.
 */
package in.gov.daltafen.cscapp.database.label;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LabelDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "labels.db";
    private static final int VERSION = 1;
    private static final String TABLE = "labels";


    private static final String LABELS_LBLVALUE = "lbl_value";
    private static final String LABELS_LBLKEY = "lbl_key";
    private static final String LABELS_SNO = "sno";
    private static final String LABELS_ACTIVE_STATUS = "active_status";

    /**
     * When this is null, getLabel returns an empty string for keys with no row instead of reading
     * resources.
     */
    private Context context;

    public LabelDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // lbl_key is the primary key, so each key appears at most once, while sno is plain text
        // that SQLite does not assign. sno comes first, so getAllLabels reads position 0 as sno
        // and position 1 as the key.
        db.execSQL("create table " + TABLE + " (" + LABELS_SNO + " TEXT," + LABELS_LBLKEY + " TEXT PRIMARY KEY ," + LABELS_LBLVALUE + " TEXT," + LABELS_ACTIVE_STATUS + " TEXT" + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(sqLiteDatabase);
    }

    public void saveLabel(Label label) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LABELS_SNO, label.getSno());
        values.put(LABELS_LBLKEY, label.getLblKey());
        values.put(LABELS_LBLVALUE, label.getLblValue());
        values.put(LABELS_ACTIVE_STATUS, label.getActiveStatus());

        // A second saveLabel with a key already stored violates the primary key. insert then
        // returns -1, which is ignored, and the stored row stays as it was, so changes must go
        // through updateLabel.
        db.insert(TABLE, null, values);
        db.close();
    }


    public List<Label> getAllLabels() {
        List<Label> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Label label = new Label();
                label.setSno(cursor.getString(0));
                label.setLblKey(cursor.getString(1));
                label.setLblValue(cursor.getString(2));
                label.setActiveStatus(cursor.getString(3));

                list.add(label);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }
    public String getLabel(String key) {

        SQLiteDatabase db = this.getReadableDatabase();

        // The key is bound as an argument, and since it is the primary key, at most one row comes
        // back.
        Cursor cursor = db.query(TABLE,new String[] { LABELS_SNO,
                        LABELS_LBLKEY, LABELS_LBLVALUE,LABELS_ACTIVE_STATUS }, LABELS_LBLKEY + "=?",
                new String[] { String.valueOf(key) }, null, null, null, null);


        Label stored = null;
        if (cursor != null && cursor.moveToFirst()) {
            stored = new Label(cursor.getString(0), cursor.getString(1), cursor.getString(2),cursor.getString(3));
        }
        cursor.close();


        String label;
        if(stored != null){
            label=stored.getLblValue();
         }
        else {
            // Fall back to the bundled string resource named by the key
            if (this.context != null) {
                // The resource lookup trims the key but the query above does not, so for "title "
                // a row stored as "title" is missed and the resource named title is used instead.
                // If no resource has that name, getIdentifier gives 0 and getString throws
                // Resources.NotFoundException.
                label = this.context.getResources().getString(this.context.getResources().getIdentifier(key.trim(), "string", this.context.getPackageName()));
            }else{
               label = "";
            }
        }

        return label;

    }
    /**
     * Rows are matched on key, not on label.getLblKey(). lbl_key itself is never rewritten,
     * and an unknown key updates nothing.
     */
    public void updateLabel(Label label, String key) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LABELS_SNO, label.getSno());
        values.put(LABELS_LBLVALUE, label.getLblValue());
        values.put(LABELS_ACTIVE_STATUS, label.getActiveStatus());


        // The row count that update returns is discarded, and unlike saveLabel the database is
        // left open.
        db.update(TABLE, values, LABELS_LBLKEY + " = ? ",
                new String[] { String.valueOf(key) });


    }


}
