/*
 * Stores device-level settings as text in a one-table SQLite name/value store, reached through the
 * single instance from getInstance. Every public getter and setter goes through the synchronized
 * get and put under a fixed name. put turns any value into text with String.valueOf, and the typed
 * readers turn it back. Booleans read false, and strings read through getString read empty, when
 * the name was never stored.
 */
package com.mivitra.mdispatch.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mivitra.mdispatch.client.core.model.Country;

/**
 * Device settings that outlive sign-out, kept as name/value rows: the fleet and its settings, the
 * server addresses, testing info, phone and country, the update reminder and the map token.
 * Server addresses are empty until set.
 */
public class DeviceDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "device_info.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "device_info";
    private static DeviceDB instance;

    private DeviceDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DeviceDB getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so each setting has exactly one row.
        db.execSQL("CREATE TABLE " + TABLE + "(name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized String get(String name) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM " + TABLE + " WHERE name=?", new String[]{name});
        // Null both when the row is missing and when it holds SQL NULL.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private synchronized void put(String name, Object value) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        // A null value is stored as SQL NULL, not as the text "null", so get reads it back as
        // null.
        args.put("value", value == null ? null : String.valueOf(value));
        // REPLACE turns put into an upsert: writing an existing name swaps in the new value.
        getWritableDatabase().insertWithOnConflict(TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String getString(String name) {
        String value = get(name);
        return value == null ? "" : value;
    }

    private boolean getBoolean(String name) {
        // parseBoolean is true only for "true" in any letter case. A stored true is written as
        // "true", while a missing row or any other text reads false.
        return Boolean.parseBoolean(get(name));
    }

    public String getFleetId() {
        // Read raw, unlike most strings here, so a fleet id that was never set is null, not "".
        return get("fleetId");
    }

    public void addFleetCode(String fleetId) {
        put("fleetId", fleetId);
    }

    public void addFleetCodeAndPasswordSetting(String fleetId, boolean password, boolean switchMap, String country) {
        addFleetCode(fleetId);
        addPasswordSettingAndCountry(password, switchMap, country);
    }

    public void addPasswordSettingAndCountry(boolean password, boolean switchMap, String country) {
        addPasswordSetting(password);
        put("switchMap", switchMap);
        put("fleetCountry", country);
    }

    /**
     * @return the fleet's country ISO code, or "" when none was stored
     */
    public String getFleetCountry() {
        return getString("fleetCountry");
    }

    public void addPasswordSetting(boolean password) {
        put("password", password);
    }

    public boolean isPasswordRequire() {
        return getBoolean("password");
    }

    public boolean isSwitchMap() {
        return getBoolean("switchMap");
    }

    /**
     * The addresses of the dispatch socket, the REST api, the map provider, the crash reports and
     * the images.
     */
    public void addServers(String dispatch, String api, String maps, String report, String images) {
        put("dispatch", dispatch);
        put("api", api);
        put("maps", maps);
        put("report", report);
        put("images", images);
    }

    public String getDispatchServer() {
        return getString("dispatch");
    }

    public String getApiServer() {
        return getString("api");
    }

    public String getMapServer() {
        return getString("maps");
    }

    public String getReportServer() {
        return getString("report");
    }

    public String getImageUrl() {
        return getString("images");
    }

    public void addTestingInfo(String dispatch, String map) {
        put("testingDispatch", dispatch);
        put("testingMap", map);
    }

    public String[] getTestingInfo() {
        // Read raw, so either entry is null when it was never set.
        return new String[]{get("testingDispatch"), get("testingMap")};
    }

    public void addPhoneNumberAndCountry(String phone, Country country) {
        put("phone", phone);
        // Gson writes a null country as the JSON text null, so the row holds the text "null", not
        // SQL NULL.
        put("country", new Gson().toJson(country));
    }

    /**
     * @return the phone number and the country as JSON; either may be null
     */
    public String[] getPhoneNumberAndCountry() {
        return new String[]{get("phone"), get("country")};
    }

    public boolean isUpdateAppReminded() {
        return getBoolean("updateReminded");
    }

    public void setAppUpdateReminded() {
        // Only ever set to true, and no method in this class clears it.
        put("updateReminded", true);
    }

    public void addTokenMap(String token) {
        put("tokenMap", token);
    }

    public String getTokenMap() {
        return getString("tokenMap");
    }

    /**
     * True until a map token is stored; the map provider's 401 asks for a new one.
     */
    public boolean isAccessTokenExpired() {
        // An empty stored token also counts as expired, so addTokenMap("") makes this true, as
        // does a token that was never stored.
        return getTokenMap().isEmpty();
    }
}
