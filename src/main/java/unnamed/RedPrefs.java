/*
 * Typed read and write helpers over one private SharedPreferences file. A null key short-circuits
 * every keyed method: reads return the supplied default, or null for strings, and writes do
 * nothing. Writes use commit, so they reach disk before returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method uses the same private file "red_shared_pre".
 */
public class RedPrefs {
    public static int getRedInt(Context context, String key, int defaultValue) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

            // getInt throws ClassCastException if the key holds another type, and nothing here
            // catches it. The same holds for the other typed getters.
            return sp.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static float getRedFloat(Context context, String key, float defaultValue) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

            return sp.getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getRedString(Context context, String key) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

            // Returns null both for a null key and for a missing entry, so callers cannot tell the
            // two apart.
            return sp.getString(key, null);
        }
        return null;
    }

    public static void putRedString(Context context, String key, String value) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit blocks until the write is on disk, and its boolean result is discarded.
            editor.commit();
        }
        return;
    }

    public static void putRedBoolean(Context context, String key, boolean value) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
        return;
    }

    public static boolean getRedBoolean(Context context, String key, boolean defaultValue) {
        if (key != null) {
            String FILENAME = "red_shared_pre";
            SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

            return sp.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void clearRed(Context context) {
        String FILENAME = "red_shared_pre";
        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, whichever method wrote it.
        editor.clear();
        editor.commit();
    }

}
