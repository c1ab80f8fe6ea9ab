/*
 * Provides static helpers over RedPrefs that store per-activity-id flags and values, under keys
 * built by prefixing the id. It also keeps an in-memory map of NativeAd objects keyed by app
 * package name. Most helpers read through the application singleton, while the id setters and
 * getters take a Context. clearAll empties both the map and the stored preferences.
 */
package unnamed;

import android.content.Context;

import com.ak.android.engine.nav.NativeAd;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.HashMap;
import java.util.Map;

public class RedPacketStore {


    public static boolean isShared(String activityId) {
        // The key is "shared_" plus the id, and the default is false when the key was never
        // written.
        return RedPrefs.getRedBoolean(BatteryDoctorApplication.getInstance(), "shared_" + activityId, false);
    }

    public static void markShared() {
        // The flag is stored under the id saved by setActivityId. That id must be set first, so
        // that isShared looks up the same key.
        String currentActivityId = getActivityId(BatteryDoctorApplication.getInstance());
        RedPrefs.putRedBoolean(BatteryDoctorApplication.getInstance(), "shared_" + currentActivityId, true);
    }

    public static int getInt(String key) {
        return RedPrefs.getRedInt(BatteryDoctorApplication.getInstance(), key, 0);
    }

    public static void setActivityId(Context context, String activityId) {
        RedPrefs.putRedString(context, "red_activity_id", activityId);
    }

    public static String getActivityId(Context context) {
        return RedPrefs.getRedString(context, "red_activity_id");
    }

    public static void clearAll(Context context) {
        nativeAdCache.clear();
        RedPrefs.clearRed(context);
    }

    public static boolean isCanceled(String activityId) {
        return RedPrefs.getRedBoolean(BatteryDoctorApplication.getInstance(), "canceled_" + activityId, false);
    }

    public static void markCanceled(String activityId) {
        RedPrefs.putRedBoolean(BatteryDoctorApplication.getInstance(), "canceled_" + activityId, true);
    }

    /**
     * Stage 1 reads "one_" + id and stage 2 reads "two_" + id; for example, id "a7" with stage 2
     * reads "two_a7". Any other stage returns null without reading.
     */
    public static String getStageValue(String activityId, int stage) {
        String stageKey = null;

        switch (stage) {

            case 1:
                stageKey = "one_" + activityId;
                break;

            case 2:
                stageKey = "two_" + activityId;
                break;
        }

        return stageKey != null ? RedPrefs.getRedString(BatteryDoctorApplication.getInstance(), stageKey) : null;
    }

    /**
     * The same stage-to-key mapping as getStageValue is used here. Any other stage writes nothing.
     */
    public static void setStageValue(String activityId, String value, int stage) {

        String stageKey = null;

        switch (stage) {

            case 1:
                stageKey = "one_" + activityId;
                break;

            case 2:
                stageKey = "two_" + activityId;
                break;

        }

        if (stageKey != null) {
            RedPrefs.putRedString(BatteryDoctorApplication.getInstance(), stageKey, value);
        }
    }

    public static float getFirstAmount(String activityId, float defaultAmount) {
        // No separator is added, so id "a7" becomes the key "FirstAmounta7".
        String key = "FirstAmount" + activityId;
        return RedPrefs.getRedFloat(BatteryDoctorApplication.getInstance(), key, defaultAmount);
    }

    /**
     * This is a plain HashMap shared by all the static methods. It lives until clearAll or the end
     * of the process.
     */
    private static Map<String, NativeAd> nativeAdCache = new HashMap<>();

    public static void cacheAd(NativeAd nativeAd) {

        String packageName = nativeAd.getAPPInfo().optString("app_pkg");

        // The first ad cached for a package is kept, and later ads for the same package are
        // ignored.
        if (nativeAdCache.containsKey(packageName)) {
            return;
        }

        nativeAdCache.put(packageName, nativeAd);

    }

    public static NativeAd getCachedAd(String pkg) {
        return nativeAdCache.get(pkg);
    }

    /**
     * Returns the removed ad, or null if none was cached for pkg.
     */
    public static NativeAd removeCachedAd(String pkg) {
        return nativeAdCache.remove(pkg);
    }
}
