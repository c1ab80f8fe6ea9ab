/*
 * Static helpers over the default SharedPreferences. Longs are written as strings. The int and
 * long readers accept either a string or a natively typed value under the key, so both storage
 * forms read back. Booleans and strings pass straight through, and every write is committed
 * synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPrefs2 {
    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int i;
        try {
            // getString throws when the key holds a non-string value, and the outer catch then
            // retries with getInt. A missing key returns the default.
            String value = sp.getString(key, null);
            if (value == null) return defaultValue;
            try {
                // A string that does not parse, such as "abc" or " 42" with a leading space,
                // yields the default; "42" yields 42.
                i = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                i = defaultValue;
            }
        } catch (Exception e) {
            try {
                i = sp.getInt(key, defaultValue);
            } catch (Exception e2) {
                i = defaultValue;
            }
        }
        return i;
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long l;
        try {
            String value = sp.getString(key, null);
            if (value == null) return defaultValue;
            try {
                l = Long.valueOf(value);
            } catch (NumberFormatException e2) {
                l = defaultValue;
            }
        } catch (Exception e) {
            // Unlike getIntPref, an exception from getLong here is not caught and reaches the
            // caller.
            l = sp.getLong(key, defaultValue);
        }
        return l;
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        try {
            // Stored as a string so that getLongPref reads it back through its string path.
            editor.putString(key, String.valueOf(value));
        } catch (Exception e) {
            editor.putLong(key, value);
        }
        // commit writes to disk before returning.
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sp.getString(key, null);
        return value;
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
