/*
 * Static string helpers: splitting and joining for the '|' and PARAM_SEPARATOR formats, lenient
 * number parsing with defaults, a seconds clock, date formatting, state normalising and AES
 * decryption. None of them throws on bad input; each returns an empty string, a default or false
 * instead.
 */
package com.elnelor.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StrCls {
    /**
     * Always returns exactly n entries, padded with "" and with extra pieces dropped: "a|b" with n
     * 4 gives {"a","b","",""}.
     */
    public static String[] split(String text, String sep, int n) {
        String[] all = split(text, sep);
        String[] out = new String[n];
        Arrays.fill(out, "");
        System.arraycopy(all, 0, out, 0, Math.min(n, all.length));
        return out;
    }

    public static String[] split(String text, String sep) {
        List<String> out = new ArrayList<String>();
        splitToList(text, sep, out);
        return out.toArray(new String[0]);
    }

    /**
     * The separator is matched literally, not as a regex, and empty pieces are kept: "a||b" gives
     * "a", "", "b". A null text is treated as "" and yields one empty piece, and a null or empty
     * separator adds the whole text as one piece.
     */
    public static void splitToList(String text, String sep, List<String> out) {
        if (text == null) {
            text = "";
        }
        if (sep == null || sep.isEmpty()) {
            out.add(text);
            return;
        }
        int pos = 0;
        int k;
        while ((k = text.indexOf(sep, pos)) >= 0) {
            out.add(text.substring(pos, k));
            pos = k + sep.length();
        }
        out.add(text.substring(pos));
    }

    /**
     * Joins at most count entries, bounded by the array length, with null entries written as
     * empty.
     */
    public static String join(String[] parts, String sep, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count && i < parts.length; ++i) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(parts[i] == null ? "" : parts[i]);
        }
        return sb.toString();
    }

    public static int toInt(String s) {
        return toIntDef(s, 0);
    }

    /**
     * Trims before parsing; null, empty, out-of-range and non-numeric input return def, so " 42 "
     * gives 42 and "4x" gives def.
     */
    public static int toIntDef(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String intToStr(int v) {
        return Integer.toString(v);
    }

    /**
     * Only "1", after trimming, is true.
     */
    public static boolean toBoolean(String s) {
        return s != null && s.trim().equals("1");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isAlphaNumeric(String s) {
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    public static int compare(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    /**
     * Seconds since the epoch as an int, the unit of every time field here.
     */
    public static int currentTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * A new formatter per call, because SimpleDateFormat instances are not thread-safe.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static int toState(int status) {
        if (status == LocalDatabase.STATE_SYNCED || status == LocalDatabase.STATE_FAILED) {
            return status;
        }
        return LocalDatabase.STATE_PENDING;
    }

    // AES-128/ECB/PKCS5 with key MD5(key); text is hex when hex is true, else Base64
    public static String decrypt(String text, String key, boolean hex) {
        try {
            byte[] data;
            if (hex) {
                if (text.length() % 2 != 0) {
                    return "";
                }
                data = new byte[text.length() / 2];
                for (int i = 0; i < data.length; ++i) {
                    data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                data = Base64.getDecoder().decode(text.trim());
            }
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
