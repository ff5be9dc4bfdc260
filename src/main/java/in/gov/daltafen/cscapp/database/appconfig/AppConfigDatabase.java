/*
 * Holds app configuration values as text columns of one SQLite table in app_configg.db.
 * saveAppConfig inserts a row without sno, so SQLite assigns it; the first row saved gets sno 1.
 * updateColumn later changes one column of that sno 1 row only, and getAppConfigs returns every
 * row. onUpgrade drops the table, so saved configuration does not survive a schema version change.
 */
package in.gov.daltafen.cscapp.database.appconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppConfigDatabase extends SQLiteOpenHelper {


    public AppConfigDatabase(Context context) {
        super(context,"app_configg.db",null, 1);
    }

    /**
     * A second call adds a new row (sno 2, 3, ...) instead of replacing the first. updateColumn
     * never touches those later rows.
     */
    public void saveAppConfig(AppConfig appConfig){
        SQLiteDatabase database=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("app_name",appConfig.getAppName());
        contentValues.put("app_menu",appConfig.getAppMenu());
        contentValues.put("app_ver",appConfig.getAppVer());
        contentValues.put("master_data",appConfig.getMasterData());
        contentValues.put("app_function",appConfig.getAppFunction());
        contentValues.put("app_reverify",appConfig.getAppReverify());
        contentValues.put("api_pullset",appConfig.getApiPullset());
        contentValues.put("api_delay",appConfig.getApiDelay());
        contentValues.put("other_set",appConfig.getOtherSet());
        database.insert("app_config",null,contentValues);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // sno INTEGER PRIMARY KEY aliases the rowid, so it is never null. This is why
        // getAppConfigs can parse it directly.
        sqLiteDatabase.execSQL("create table app_config (sno INTEGER PRIMARY KEY ,app_name TEXT,app_menu TEXT,app_ver TEXT," +
                "master_data TEXT,app_function TEXT,app_reverify TEXT,api_pullset TEXT,api_delay TEXT,other_set TEXT"+")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS app_config");
        onCreate(sqLiteDatabase);
    }

    public List<AppConfig> getAppConfigs() {
        List<AppConfig> modelList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM app_config";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Columns are read by position, matching the CREATE TABLE order: sno at 0, then app_name
        // at 1 through other_set at 9.
        if (cursor.moveToFirst()){
            do {
                AppConfig model = new AppConfig();
                model.setSno(Integer.parseInt(cursor.getString(0)));
                model.setAppName(cursor.getString(1));
                model.setAppMenu(cursor.getString(2));
                model.setAppVer(cursor.getString(3));
                model.setMasterData(cursor.getString(4));
                model.setAppFunction(cursor.getString(5));
                model.setAppReverify(cursor.getString(6));
                model.setApiPullset(cursor.getString(7));
                model.setApiDelay(cursor.getString(8));
                model.setOtherSet(cursor.getString(9));
                modelList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return modelList;
    }

    /**
     * column is spliced into the SQL text, so it must be one of the table's column names, such as
     * "api_delay". Only value is bound as a parameter.
     */
    public boolean updateColumn(String value,String column){
        SQLiteDatabase db = this.getReadableDatabase();
        // The text '1' compares equal to the integer sno 1 through column affinity. If no row with
        // sno 1 exists yet, nothing changes.
        db.execSQL("UPDATE app_config SET "+column+" = ? WHERE sno= '1'", new Object[]{value});
        // The result is true even when no row was updated.
        return true;
    }
}
