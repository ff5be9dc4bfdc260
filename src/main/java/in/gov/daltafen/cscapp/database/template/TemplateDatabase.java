/*
 * Stores message templates in msg_template.db, one row per template with its text, app, added-at
 * value and active status beside an sno that SQLite assigns. saveTemplate appends a row,
 * clearTemplates deletes all rows, and getAllTemplates reads every row back into MessageTemplate
 * objects.
 */
package in.gov.daltafen.cscapp.database.template;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TemplateDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "msg_template.db";
    private static final int VERSION = 1;
    private static final String TABLE = "msg_template";

    private static final String U_MSG_TPL = "msg_tpl";
    private static final String U_APP = "app";
    private static final String U_TPL_ADDED_AT = "addedAt";
    private static final String U_ACTIVESTATUS = "activestatus";
    private static final String KEY_ID = "sno";

    public TemplateDatabase(Context context) {
        super(context,DATABASE_NAME,null,VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because getAllTemplates reads sno, msg_tpl, app, addedAt and
        // activestatus by positions 0 to 4.
        db.execSQL("create table " + TABLE + " ("
        + KEY_ID + " INTEGER PRIMARY KEY ,"
        + U_MSG_TPL + " TEXT,"
                + U_APP + " TEXT,"
                + U_TPL_ADDED_AT + " TEXT,"
                + U_ACTIVESTATUS + " TEXT"
                + " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising VERSION drops every stored template.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ TABLE);
        onCreate(sqLiteDatabase);
    }

    public void saveTemplate(MessageTemplate messageTemplate){
        // sno is left out of the values, so SQLite assigns it one above the highest stored sno, or
        // 1 on an empty table.
        SQLiteDatabase db= this.getWritableDatabase();
        ContentValues cValues = new ContentValues();

        cValues.put(U_MSG_TPL,messageTemplate.getMsgTpl());
        cValues.put(U_APP,messageTemplate.getApp());
        cValues.put(U_TPL_ADDED_AT,messageTemplate.getAddedAt());
        cValues.put(U_ACTIVESTATUS,messageTemplate.getActiveStatus());

        // A failed insert returns -1, which is not checked.
        db.insert(TABLE, null, cValues);
        db.close();
    }

    public void clearTemplates(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes the rows but keeps the table, so saveTemplate can follow at once.
        db.execSQL("DELETE FROM "+ TABLE);
        db.close();
    }

    public List<MessageTemplate> getAllTemplates() {
        List<MessageTemplate> list = new ArrayList<MessageTemplate>();
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // With no rows, the loop is skipped and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                MessageTemplate template = new MessageTemplate();
                // sno is read as text and parsed to int. SQLite stores this key as an integer, so
                // its text is digits and parses without error.
                template.setSno(Integer.parseInt(cursor.getString(0)));
                template.setMsgTpl(cursor.getString(1));
                template.setApp(cursor.getString(2));
                template.setAddedAt(cursor.getString(3));
                template.setActiveStatus(cursor.getString(4));

                list.add(template);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }


}
