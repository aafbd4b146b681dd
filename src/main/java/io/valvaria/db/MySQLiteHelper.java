/*
 * Every list poll replaces the truck table as a whole through insertData, and getDatabaseData
 * reads it back in insertion order. map_truck holds the history of the one opened vehicle:
 * setDataForOne resets it from that vehicle's truck row, and insertDataForOne grows it. Both
 * readers rebuild a Truck from each stored text; a row that is not valid JSON throws
 * IllegalStateException.
 */
package io.valvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import io.valvaria.model.Truck;

/**
 * Stores the vehicle list as the server last sent it (truck), and the rows of the vehicle opened
 * from the list (map_truck), oldest first. Each row keeps the server's JSON object as text.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "valvaria.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables along with their rows.
     */
    private static final int DATABASE_VERSION = 1;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // imei as primary key lets a later row with the same imei replace an earlier one.
        db.execSQL("CREATE TABLE truck (imei TEXT PRIMARY KEY, data TEXT)");
        // The AUTOINCREMENT id records arrival order, which getDatabaseDataForOne sorts by.
        db.execSQL("CREATE TABLE map_truck (id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS truck");
        db.execSQL("DROP TABLE IF EXISTS map_truck");
        onCreate(db);
    }

    /**
     * Replaces the stored vehicle list with the server's.
     */
    public void insertData(JSONArray jsonArray) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction; a JSONException from a bad element
        // skips setTransactionSuccessful, so endTransaction rolls back and the previous list
        // stays.
        db.beginTransaction();
        try {
            db.delete("truck", null, null);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                // A missing imei is stored as an empty string, and with CONFLICT_REPLACE
                // duplicates keep only their last object, e.g. two objects without imei leave one
                // row.
                values.put("imei", jsonObject.optString("imei"));
                values.put("data", jsonObject.toString());
                db.insertWithOnConflict("truck", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<Truck> getDatabaseData() {
        // The table is emptied and refilled on every poll, so rowid order follows the server's
        // order.
        return read(getReadableDatabase().rawQuery("SELECT data FROM truck ORDER BY rowid", null));
    }

    /**
     * Opens the vehicle on the map: its map rows start again from its stored state.
     */
    public void setDataForOne(String imei) {
        SQLiteDatabase db = getWritableDatabase();
        // Clears the whole table, not only this imei's rows, so map_truck only ever holds one
        // vehicle. If imei has no truck row, map_truck stays empty and the map poll adds nothing.
        db.delete("map_truck", null, null);
        Cursor cursor = db.rawQuery("SELECT data FROM truck WHERE imei = ?", new String[]{imei});
        try {
            if (cursor.moveToFirst())
                insertRow(db, imei, cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends a fresh row of the opened vehicle.
     */
    public void insertDataForOne(String imei, String data) {
        insertRow(getWritableDatabase(), imei, data);
    }

    public ArrayList<Truck> getDatabaseDataForOne() {
        // Oldest first, so the last element is the newest packet, which the map poll compares
        // against.
        return read(getReadableDatabase().rawQuery("SELECT data FROM map_truck ORDER BY id", null));
    }

    public void removeData() {
        SQLiteDatabase db = getWritableDatabase();
        // Empties both tables; no transaction is used here.
        db.delete("truck", null, null);
        db.delete("map_truck", null, null);
    }

    private void insertRow(SQLiteDatabase db, String imei, String data) {
        ContentValues values = new ContentValues();
        values.put("imei", imei);
        values.put("data", data);
        db.insert("map_truck", null, values);
    }

    private ArrayList<Truck> read(Cursor cursor) {
        ArrayList<Truck> list = new ArrayList<>();
        try {
            while (cursor.moveToNext())
                list.add(new Truck(new JSONObject(cursor.getString(0))));
        } catch (JSONException e) {
            // Wrapped as unchecked so callers need no try; the finally closes the cursor in both
            // cases.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
