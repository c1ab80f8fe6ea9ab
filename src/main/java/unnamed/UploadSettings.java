/*
 * Groups upload-related checks: a stored uploading flag from power preferences, a switch for the
 * system-wide automatic sync setting, and a test of whether the current Wi-Fi connection is marked
 * metered.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.lang.reflect.Method;

public class UploadSettings {
    private long startTime = PowerStateManager.getMaxEnergy();

    public boolean isUploading() {
        return readUploadingFlag();
    }

    public void setAutoSync(boolean sync) {
        // Changes the device-wide master sync switch, not a setting limited to this app.
        ContentResolver.setMasterSyncAutomatically(sync);
    }

    public boolean readUploadingFlag() {
        // Defaults to false when the preference has never been set.
        return PowerUtils.getInstance(BatteryDoctorApplication.getContext()).getBooleanPref("app.power.config.uploading", false);
    }

    public static boolean isMeteredNetwork(Context cntx) {
        // Stays false for a null context, an API level below 16, null connection info, or any
        // reflection or cast failure caught below.
        boolean isMetered = false;
        int currentsdk = Build.VERSION.SDK_INT;
        if (cntx != null) {
            try {
                WifiInfo wifiInfo = ((WifiManager) cntx.getSystemService("wifi")).getConnectionInfo();
                if (wifiInfo != null && 16 <= currentsdk) {
                    // getMeteredHint is hidden API, so it is reached via reflection
                    Method method = WifiInfo.class.getMethod("getMeteredHint");
                    method.setAccessible(true);
                    isMetered = ((Boolean) method.invoke(wifiInfo, new Object[0])).booleanValue();
                }
            } catch (Exception e) {
            }
        }
        return isMetered;
    }
}
