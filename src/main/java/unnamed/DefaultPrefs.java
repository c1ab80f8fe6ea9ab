package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

/**
 * The app's settings store: the default SharedPreferences, the same file DefaultPrefs2 reads and
 * writes. Writes commit at once, so a key written here is read back by any other part.
 */
public class DefaultPrefs {
    private static DefaultPrefs instance;

    public static synchronized DefaultPrefs getInstance() {
        if (instance == null) {
            instance = new DefaultPrefs();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BatteryDoctorApplication.getContext());
    }

    public SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }
}
