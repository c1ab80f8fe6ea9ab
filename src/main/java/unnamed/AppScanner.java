package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The store of power-save mode entries (smart, long standby, sleep, custom) shown by the mode
 * screens. Each entry is kept under its mode key, in the order first saved. selected marks the
 * current save mode; lowMode and nightMode mark the entry the low-battery and the night mode use.
 */
public class AppScanner {
    private static final String FILE = "power_mode_entries";
    private static final String KEY_ORDER = "keys";
    /** The entry the auto modes fall back to when none is marked. */
    private static final String DEFAULT_KEY = "mode.limit";
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public AppScanner(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public ArrayList<AppEntry> scan() {
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        synchronized (LOCK) {
            String[] keys = TextUtils.split(prefs.getString(KEY_ORDER, ""), ",");
            for (int i = 0; i < keys.length; i++) {
                AppEntry entry = read(prefs.getString("entry:" + keys[i], null));
                if (entry != null) {
                    entry.id = i;
                    list.add(entry);
                }
            }
        }
        return list;
    }

    /** Adds the entry, or replaces the one with the same mode key. */
    public void save(AppEntry entry) {
        if (entry == null || entry.mode == null || TextUtils.isEmpty(entry.mode.key)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("mode", entry.mode.serialize());
            json.put("title", entry.title);
            json.put("description", entry.description);
            json.put("kind", entry.kind);
            json.put("selected", entry.selected);
            json.put("lowMode", entry.lowMode);
            json.put("nightMode", entry.nightMode);
        } catch (JSONException e) {
            return;
        }
        synchronized (LOCK) {
            String order = prefs.getString(KEY_ORDER, "");
            ArrayList<String> keys = new ArrayList<String>();
            for (String key : TextUtils.split(order, ",")) {
                keys.add(key);
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (!keys.contains(entry.mode.key)) {
                keys.add(entry.mode.key);
                editor.putString(KEY_ORDER, TextUtils.join(",", keys));
            }
            editor.putString("entry:" + entry.mode.key, json.toString());
            editor.commit();
        }
    }

    private static AppEntry read(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AppEntry entry = new AppEntry();
            entry.mode = PowerMode.parse(json.getString("mode"));
            if (entry.mode == null) {
                return null;
            }
            entry.title = json.optString("title", null);
            entry.description = json.optString("description", null);
            entry.kind = json.optString("kind", null);
            entry.selected = json.optBoolean("selected");
            entry.lowMode = json.optBoolean("lowMode");
            entry.nightMode = json.optBoolean("nightMode");
            entry.isDefault = DEFAULT_KEY.equals(entry.mode.key);
            return entry;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class AppEntry {
        /** Position in the store, set by scan. */
        public int id;
        public PowerMode mode;
        public String title;
        public String description;
        /** "1" for the preset modes, "2" for the custom one. */
        public String kind;
        /** The current save mode. */
        public boolean selected;
        /** Used by the auto low-battery mode. */
        public boolean lowMode;
        /** Used by the auto night mode. */
        public boolean nightMode;
        /** The fallback for the auto modes when no entry is marked. */
        public boolean isDefault;
    }
}
