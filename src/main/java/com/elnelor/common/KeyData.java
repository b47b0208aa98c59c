/*
 * Stores named values such as the device id, level, registration code and expiry in the [Key]
 * section of key.ini, with every getter and setter going straight to the file through FileCls. The
 * path is fixed in the constructor, so BaseDB.dataPath must be set before construction. Numeric
 * getters return 0 when a value is missing or not a number.
 */
package com.elnelor.common;

import java.security.SecureRandom;
import java.util.Locale;

public class KeyData {
    static final String SECTION = "Key";
    String path;

    public KeyData() {
        path = BaseDB.dataPath + "key.ini";
    }

    String get(String key) {
        return FileCls.readIni(path, SECTION, key, "");
    }

    /**
     * String.valueOf stores ints as decimal text.
     */
    void set(String key, Object value) {
        FileCls.writeIni(path, SECTION, key, String.valueOf(value));
    }

    /**
     * Generates the id once, as 8 random bytes written as 16 upper-case hex digits, and saves it,
     * so later calls and later runs return the same value. The method is synchronized so two first
     * calls on this instance cannot create two ids.
     */
    public synchronized String getDeviceId() {
        String id = get("DeviceId");
        if (id.isEmpty()) {
            byte[] b = new byte[8];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format(Locale.US, "%02X", x));
            }
            id = sb.toString();
            set("DeviceId", id);
        }
        return id;
    }

    public int getServerTime() {
        return StrCls.toInt(get("ServerTime"));
    }

    public void setServerTime(int time) {
        set("ServerTime", time);
    }

    public int getLevel() {
        return StrCls.toInt(get("Level"));
    }

    public void setLevel(int level) {
        set("Level", level);
    }

    public void setPermission(int permission) {
        set("Permission", permission);
    }

    public void setKeyInfo(String info) {
        set("KeyInfo", info);
    }

    public String getRegCode() {
        return get("RegCode");
    }

    public void setRegCode(String code) {
        set("RegCode", code);
    }

    public void setServiceRight(int right) {
        set("ServiceRight", right);
    }

    public String getExpireTime() {
        return get("ExpireTime");
    }

    public void setExpireTime(String time) {
        set("ExpireTime", time);
    }

    public void setUseCount(int count) {
        set("UseCount", count);
    }

    public void setCheckState(int state) {
        set("CheckState", state);
    }
}
