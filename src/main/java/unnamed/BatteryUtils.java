/*
 * Reads the sticky battery-changed broadcast to report the battery level and whether the device is
 * charging, with no receiver kept registered.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

	public static int getBatteryLevel(Context context) {
        int level = 0;
        try {
            // Registering a null receiver for the sticky action only returns the last battery
            // broadcast.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            // The raw EXTRA_LEVEL value is returned, not scaled by EXTRA_SCALE; 0 is returned if
            // the extra is missing or the lookup throws.
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return level;

    }

	public static boolean isCharging(Context context) {
        boolean isCharging = true;
        try {
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Only BATTERY_STATUS_CHARGING counts; FULL, DISCHARGING, NOT_CHARGING and UNKNOWN all
            // give false, as does any exception.
            if (status != BatteryManager.BATTERY_STATUS_CHARGING)
                isCharging = false;
        } catch (Exception e) {
            e.printStackTrace();
            isCharging = false;
        }
        return isCharging;
    }

}
