/*
 * Stores district records, each tagged with its state's details, in the geo_state table of
 * Geo_State.db. saveState writes one GeoState per row, clearStates deletes every row, getAllStates
 * returns all rows and getDistrictsOfState only those whose state column equals the given name.
 * Both readers map the cursor by column position into GeoState setters, so the column order in
 * onCreate and the projection in getDistrictsOfState must stay aligned with those indices. Raising
 * the database version discards all stored rows.
 */
package in.gov.daltafen.cscapp.database.geostate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GeoStateHelper extends SQLiteOpenHelper {



    public GeoStateHelper(Context context) {
        super(context, "Geo_State.db", null, 1);
    }

    public void saveState(GeoState geoState){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("state_code",geoState.getStateCode());
        cv.put("state",geoState.getState());
        cv.put("state_type",geoState.getStateType());
        cv.put("state_short",geoState.getStateShort());
        cv.put("district_code",geoState.getDistrictCode());
        cv.put("district",geoState.getDistrict());
        // The population value goes into population_2011; keys here must match the column names in
        // onCreate, or insert adds no row.
        cv.put("population_2011",geoState.getPopulation());
        cv.put("vle_cnt",geoState.getVleCnt());
        cv.put("active_status",geoState.getActiveStatus());
        // Closing the database after each insert means saving many districts in a loop opens and
        // closes it once per row.
        db.insert("geo_state",null,cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table geo_state (sno INTEGER PRIMARY KEY " +
                ",state_code TEXT,state TEXT,state_type TEXT,state_short TEXT,district_code TEXT," +
                "district TEXT,population_2011 TEXT,vle_cnt TEXT,active_status TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS geo_state");
        onCreate(db);
    }



    /**
     * Rows deleted here are not reloaded by this class; callers must call saveState again before
     * the readers return anything.
     */
    public void clearStates(){
        SQLiteDatabase db=this.getReadableDatabase();
        String query = "DELETE FROM geo_state";
        db.execSQL(query);
        db.close();
    }

    public List<GeoState> getDistrictsOfState(String state) {
        List<GeoState> states = new ArrayList<GeoState>();
        SQLiteDatabase db=this.getReadableDatabase();
            // The match is exact and case-sensitive under SQLite's default collation, so "Goa"
            // does not match "goa"; a null state becomes the text "null" through String.valueOf.
            Cursor cursor = db.query("geo_state", new String[] { "sno", "state_code", "state","state_type","state_short","district_code" ,"district","population_2011","vle_cnt","active_status"}, "state=?",
                    new String[] { String.valueOf(state) }, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    GeoState geoState = new GeoState();
                    // sno is the rowid and never null, so parsing its text succeeds; setSno then
                    // drops the value.
                    geoState.setSno(Integer.parseInt(cursor.getString(0)));
                    geoState.setStateCode(cursor.getString(1));
                    geoState.setState(cursor.getString(2));
                    geoState.setStateType(cursor.getString(3));
                    geoState.setStateShort(cursor.getString(4));
                    geoState.setDistrictCode(cursor.getString(5));
                    geoState.setDistrict(cursor.getString(6));
                    geoState.setPopulation(cursor.getString(7));
                    geoState.setVleCnt(cursor.getString(8));
                    geoState.setActiveStatus(cursor.getString(9));
                    states.add(geoState);
                } while (cursor.moveToNext());
        }
        cursor.close();
        return states;
    }


    /**
     * Returns every row in table order, one entry per district, or an empty list when the table
     * holds none.
     */
    public List<GeoState> getAllStates() {
        List<GeoState> states = new ArrayList<GeoState>();
        SQLiteDatabase db=this.getWritableDatabase();
        String query = "SELECT  * FROM geo_state";
        // SELECT * returns columns in creation order, which is the same as the projection in
        // getDistrictsOfState, so the same indices apply.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                GeoState geoState = new GeoState();
                geoState.setSno(Integer.parseInt(cursor.getString(0)));
                geoState.setStateCode(cursor.getString(1));
                geoState.setState(cursor.getString(2));
                geoState.setStateType(cursor.getString(3));
                geoState.setStateShort(cursor.getString(4));
                geoState.setDistrictCode(cursor.getString(5));
                geoState.setDistrict(cursor.getString(6));
                geoState.setPopulation(cursor.getString(7));
                geoState.setVleCnt(cursor.getString(8));
                geoState.setActiveStatus(cursor.getString(9));
                states.add(geoState);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return states;
    }

}
