/*
 * Reads build facts about the running application (the "channel" meta-data value, version name and
 * version code) from the package manager once and caches them in static fields, and gives the
 * device id through the application singleton. Each getter checks its own sentinel value before
 * querying, so the first call does the lookup and later calls return the cached value.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

public class AppBuildInfo {
    /**
     * -1 marks "not loaded yet"; getChannel only queries while the value is negative.
     */
    public static int channel = -1;
    public static String versionName;
    public static int versionCode;

    public static int NOTIFY_ID_1110 = 1110;
    public static int NOTIFY_ID_1111 = 1111;
    public static int NOTIFY_ID_1112 = 1112;
    public static int NOTIFY_ID_1113 = 1113;

    public static int getChannel() {
        if (AppBuildInfo.channel < 0) {
            try {
                channel = BatteryDoctorApplication.getInstance().getPackageManager().getApplicationInfo(BatteryDoctorApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("channel");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public static String getVersionName() {
        if (AppBuildInfo.versionName == null) {
            try {
                AppBuildInfo.versionName = BatteryDoctorApplication.getInstance().getPackageManager().getPackageInfo(BatteryDoctorApplication.getInstance().getPackageName(), 0).versionName;
                // A null or empty version name is stored as "", which is not null, so a failed
                // lookup is not retried.
                if (AppBuildInfo.versionName == null || AppBuildInfo.versionName.length() <= 0) {
                    AppBuildInfo.versionName = "";
                }
            } catch (Exception e) {
                AppBuildInfo.versionName = "";
            }
        }
        return AppBuildInfo.versionName;
    }

    public static int getVersionCode() {
        // 0 means "not loaded"; if the fallback of 1 below is stored, the lookup is never retried.
        if (AppBuildInfo.versionCode == 0) {
            try {
                AppBuildInfo.versionCode = BatteryDoctorApplication.getInstance().getPackageManager().getPackageInfo(BatteryDoctorApplication.getInstance().getPackageName(), 0).versionCode;
            } catch (Exception e) {
                AppBuildInfo.versionCode = 1;
            }
        }
        return AppBuildInfo.versionCode;
    }

    public static String getUniqueId() {
        return Utils.getDeviceUniqueId(BatteryDoctorApplication.getInstance());
    }
}
