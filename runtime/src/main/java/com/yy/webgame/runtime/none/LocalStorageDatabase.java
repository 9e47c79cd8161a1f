package com.yy.webgame.runtime.none;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * A game's localStorage: one SQLite table of key/value text pairs, in a database file under the
 * game's writable path. Cocos2dxLocalStorage serialises every call after init.
 */
public class LocalStorageDatabase {
    public static final String TAG = "LocalStorageDatabase";

    public SQLiteDatabase database;
    /**
     * The table name, already quoted as an SQL identifier.
     */
    public String table;

    public LocalStorageDatabase() {
    }

    /**
     * Opens or creates the database file and the table. Returns false when either fails.
     */
    public boolean init(int launcherId, String dbName, String tableName) {
        table = "\"" + tableName.replace("\"", "\"\"") + "\"";
        try {
            database = SQLiteDatabase.openOrCreateDatabase(Cocos2dxHelper.getWritablePath(launcherId) + dbName, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "init failed, dbName: " + dbName + ", tableName: " + tableName + ", " + e);
            return false;
        }
    }

    public void destroy() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void setItem(String key, String value) {
        database.execSQL("INSERT OR REPLACE INTO " + table + " (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    /**
     * Returns null when the key is absent.
     */
    public String getItem(String key) {
        Cursor cursor = database.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void removeItem(String key) {
        database.execSQL("DELETE FROM " + table + " WHERE key = ?", new Object[]{key});
    }

    public void clear() {
        database.execSQL("DELETE FROM " + table);
    }

    /**
     * Keys are ordered by row id. Returns null when index is out of range.
     */
    public String getKey(int index) {
        Cursor cursor = database.rawQuery("SELECT key FROM " + table + " ORDER BY rowid", null);
        try {
            return cursor.moveToPosition(index) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * All pairs as one JSON object text, e.g. {"k1":"v1","k2":"v2"}.
     */
    public String getAllData() {
        Map<String, String> result = new LinkedHashMap<>();
        Cursor cursor = database.rawQuery("SELECT key, value FROM " + table + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return new JSONObject(result).toString();
    }

    public int getLength() {
        return (int) DatabaseUtils.queryNumEntries(database, table);
    }
}
