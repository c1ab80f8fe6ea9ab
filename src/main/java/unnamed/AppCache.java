package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The cold-palace list and the auto-stop start mode, kept in their own preferences file so both
 * outlive the process (the user may leave for the accessibility settings and the app be killed).
 * The list holds InstalledAppRegistry's own AppUsageItem instances: AppUsageItem has no equals, so
 * contains and remove work only on those.
 */
public class AppCache {
    private static final String PREFS = "cold_palace";
    private static final String KEY_COLD = "cold_packages";
    private static final String KEY_START_MODE = "start_mode";
    private static AppCache instance;

    private final SharedPreferences prefs;
    private final ArrayList<AppUsageItem> coldList = new ArrayList<AppUsageItem>();

    private AppCache(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!InstalledAppRegistry.isLoaded()) {
            InstalledAppRegistry.loadInstalledApps(context, true);
        }
        for (String pkg : prefs.getString(KEY_COLD, "").split(",")) {
            AppUsageItem item = InstalledAppRegistry.getApp(pkg);
            if (item != null) {
                coldList.add(item);
            }
        }
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache(BatteryDoctorApplication.getContext());
        }
        return instance;
    }

    /** The list the cold-palace screen shows and edits in place. */
    public ArrayList<AppUsageItem> getColdList() {
        return coldList;
    }

    public List<AppUsageItem> getColdApps() {
        return coldList;
    }

    public void saveColdApps(List<AppUsageItem> apps) {
        coldList.clear();
        coldList.addAll(apps);
        save();
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        for (AppUsageItem item : coldList) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.getPackageName());
        }
        prefs.edit().putString(KEY_COLD, sb.toString()).commit();
    }

    /** Cold apps currently marked running (AppUsageItem.isForeground). */
    public List<AppUsageItem> getRunningColdApps() {
        List<AppUsageItem> running = new ArrayList<AppUsageItem>();
        for (AppUsageItem item : coldList) {
            if (item.isForeground()) {
                running.add(item);
            }
        }
        return running;
    }

    public List<AppUsageItem> getAppsToStop() {
        return getRunningColdApps();
    }

    /** 1: open ColdPalaceActivity once the accessibility service connects; 2: the shortcut screen; 0: nothing. */
    public void setStartMode(int mode) {
        prefs.edit().putInt(KEY_START_MODE, mode).commit();
    }

    public int getLaunchType() {
        return prefs.getInt(KEY_START_MODE, 0);
    }
}
