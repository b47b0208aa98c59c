/*
 * SQLite store local.db in BaseDB.dataPath with three tables: settings key/value pairs, records
 * unique per (tag, uid) with a sync state, and a log. Locally created records start as
 * STATE_PENDING. Their ids can be fetched in batches with getPendingIds and turned into request
 * bodies with getPendingData, and markSynced or markSyncFailed then records the outcome.
 * saveRecord and controlRecord write data through upsert. The device id and expiry come from
 * KeyData, while serviceRight is loaded from settings and mirrored in memory.
 */
package com.elnelor.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnelor.dialog.GlobalCache;
import com.elnelor.struct.PRODUCT_INFO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class LocalDatabase extends BaseDB {
    public static final int RIGHT_TIMED = 2;
    public static final int MAX_TEST_TYPE = 2;
    /**
     * Values of records.state; StrCls.toState maps any other number to STATE_PENDING.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_SYNCED = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Default display names, three per list; the first and third lists are separated by '|', the
     * second by ','.
     */
    public static class AppConfig {
        public String serviceRightNames = "未注册|已注册|限时版";
        public String rightNames = "试用,正式,过期";
        public String testNames = "基础测试|提高测试|综合测试";
    }

    public AppConfig appConfig = new AppConfig();
    public int serviceRight;
    public int testType;
    public String deviceId;
    /**
     * ownerId starts equal to deviceId and is the first field of every getPendingData body.
     */
    public String ownerId;
    Context context;
    SQLiteDatabase db;

    /**
     * CREATE TABLE IF NOT EXISTS lets this run on every start without touching existing data;
     * serviceRight comes from settings and is 0 when absent.
     */
    public LocalDatabase(Context context) {
        this.context = context;
        db = SQLiteDatabase.openOrCreateDatabase(dataPath + "local.db", null);
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, uid TEXT,"
                + " time INTEGER, text TEXT, state INTEGER, name TEXT, ucode TEXT, info TEXT, UNIQUE(tag, uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS log (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, text TEXT)");
        serviceRight = getInt("ServiceRight", 0);
        deviceId = keyData().getDeviceId();
        ownerId = deviceId;
    }

    /**
     * Uses the shared GlobalCache instance when set; otherwise a fresh KeyData reads the same
     * key.ini.
     */
    KeyData keyData() {
        return GlobalCache.keyData != null ? GlobalCache.keyData : new KeyData();
    }

    /**
     * Returns the first column of the first row, or null when there is no row or the value is SQL
     * NULL; the cursor is closed in every case.
     */
    String query(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public String getString(String key, String def) {
        String v = query("SELECT value FROM settings WHERE key=?", key);
        return v == null ? def : v;
    }

    /**
     * CONFLICT_REPLACE on the key primary key makes this insert-or-overwrite.
     */
    public void setString(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        db.insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A missing key reads as "" and, like a non-numeric value, gives def.
     */
    public int getInt(String key, int def) {
        return StrCls.toIntDef(getString(key, ""), def);
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public int getPermission() {
        return getInt("Permission", 0);
    }

    public void setPermission(int permission) {
        setInt("Permission", permission);
    }

    public void setServiceRight(int right) {
        serviceRight = right;
        setInt("ServiceRight", right);
    }

    /**
     * Returns the in-memory copy, which is loaded in the constructor and updated by
     * setServiceRight.
     */
    public int getPurchaseState() {
        return serviceRight;
    }

    public String getExpireTime() {
        String t = keyData().getExpireTime();
        return t == null ? "" : t;
    }

    public void setDeviceType(String type) {
        setString("DeviceType", type);
    }

    /**
     * Keeps only ASCII letters and digits, e.g. "ab-12 c" becomes "ab12c"; null gives "".
     */
    public String filterInput(String text) {
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9]", "");
    }

    public void writeLog(String text) {
        ContentValues cv = new ContentValues();
        cv.put("time", StrCls.formatDateTime(new Date()));
        cv.put("text", text);
        db.insert("log", null, cv);
    }

    /**
     * Each non-blank line of products.txt is read as "title|price|icon|mask". Missing fields
     * become "" and a non-numeric mask becomes 0. Products are appended to list and the count
     * added is returned; a read error stops the loop and returns the count so far.
     */
    public int loadProducts(List<PRODUCT_INFO> list) {
        int count = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                context.getAssets().open("products.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] f = StrCls.split(line.trim(), CTextDB.SEPARATOR, 4);
                PRODUCT_INFO p = new PRODUCT_INFO();
                p.title = f[0];
                p.price = f[1];
                p.iconName = f[2];
                p.unlockMask = StrCls.toInt(f[3]);
                list.add(p);
                ++count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Adds a pending "Suggest" record with a random 32-hex-digit uid, so getPendingIds picks it
     * up; name, ucode and info stay unset.
     */
    public void submitSuggestion(String text) {
        ContentValues cv = new ContentValues();
        cv.put("tag", "Suggest");
        cv.put("uid", UUID.randomUUID().toString().replace("-", ""));
        cv.put("time", StrCls.currentTime());
        cv.put("text", text);
        cv.put("state", STATE_PENDING);
        db.insert("records", null, cv);
    }

    /**
     * Fills at most ids.length pending ids in ascending id order and returns how many were
     * written, so the array length sets the batch size.
     */
    public int getPendingIds(String[] ids) {
        Cursor c = db.rawQuery("SELECT id FROM records WHERE state=? ORDER BY id",
                new String[] {Integer.toString(STATE_PENDING)});
        int n = 0;
        try {
            while (n < ids.length && c.moveToNext()) {
                ids[n++] = c.getString(0);
            }
        } finally {
            c.close();
        }
        return n;
    }

    /**
     * Builds the body ownerId, tag, uid, time and text joined by PARAM_SEPARATOR. It returns ""
     * when the row is missing or is no longer pending.
     */
    public String getPendingData(String id) {
        Cursor c = db.rawQuery("SELECT tag, uid, time, text FROM records WHERE id=? AND state=?",
                new String[] {id, Integer.toString(STATE_PENDING)});
        try {
            if (!c.moveToFirst()) {
                return "";
            }
            String[] p = {ownerId, c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
            return StrCls.join(p, CTextDB.PARAM_SEPARATOR, p.length);
        } finally {
            c.close();
        }
    }

    /**
     * Returns the number of rows changed, which upsert relies on.
     */
    int update(String tag, String uid, ContentValues cv) {
        return db.update("records", cv, "tag=? AND uid=?", new String[] {tag, uid});
    }

    /**
     * Tries an update first and inserts only when no row matched. The insert adds tag and uid to
     * cv and sets time to now when cv has none, while an update keeps the stored time.
     */
    void upsert(String tag, String uid, ContentValues cv) {
        if (update(tag, uid, cv) == 0) {
            cv.put("tag", tag);
            cv.put("uid", uid);
            if (!cv.containsKey("time")) {
                cv.put("time", StrCls.currentTime());
            }
            db.insert("records", null, cv);
        }
    }

    /**
     * A missing (tag, uid) row changes nothing.
     */
    void setState(String tag, String uid, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        update(tag, uid, cv);
    }

    public void markSynced(String tag, String uid) {
        setState(tag, uid, STATE_SYNCED);
    }

    public void markSyncFailed(String tag, String uid) {
        setState(tag, uid, STATE_FAILED);
    }

    // data is the server's copy "time|text", padded with trailing separators
    public void saveRecord(String tag, String uid, String data) {
        while (data.endsWith(CTextDB.SEPARATOR)) {
            data = data.substring(0, data.length() - 1);
        }
        int k = data.indexOf(CTextDB.SEPARATOR);
        ContentValues cv = new ContentValues();
        cv.put("time", StrCls.toInt(k < 0 ? data : data.substring(0, k)));
        cv.put("text", k < 0 ? "" : data.substring(k + 1));
        cv.put("state", STATE_SYNCED);
        upsert(tag, uid, cv);
    }

    /**
     * Overwrites name, ucode, info and state, leaving time and text of an existing row unchanged;
     * a new row gets the current time and no text.
     */
    public void controlRecord(String tag, String uid, String name, String ucode, String info, int state) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("ucode", ucode);
        cv.put("info", info);
        cv.put("state", state);
        upsert(tag, uid, cv);
    }

    /**
     * Writes the in-memory serviceRight back to settings.
     */
    public void saveSettings() {
        setInt("ServiceRight", serviceRight);
    }

    /**
     * Deletes every record, pending ones included; settings and log are kept.
     */
    public void resetData() {
        db.delete("records", null, null);
    }
}
