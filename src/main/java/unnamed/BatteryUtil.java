/*
 * Reads the sticky ACTION_BATTERY_CHANGED broadcast. registerReceiver returns it when given a null
 * receiver, without registering anything. isCharging reduces it to plugged or not plugged.
 * readBatteryStatus copies the extras into a BatteryState, remapping the platform's codes to small
 * indices and using 125 for anything unmapped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class BatteryUtil {
    public static boolean isCharging() {
        boolean charging = false;
        Context c = BatteryDoctorApplication.getContext();
        // With no context or no sticky intent the answer is false.
        if (c != null) {
            Intent batteryInfo = c
                    .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryInfo != null) {
                int plugType = batteryInfo.getIntExtra("plugged", 0);
                charging = plugType != 0;
            }
        }
        return charging;
    }

    public static BatteryState readBatteryStatus() {
        Context c = BatteryDoctorApplication.getContext();
        // Expects both the context and the sticky intent to be non-null.
        Intent batteryInfo = c
                .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        BatteryState batteryState = new BatteryState();
        int plugType = batteryInfo.getIntExtra("plugged", 0);
        batteryState.charging = (plugType != 0);
        // Maps the BatteryManager plug codes AC (1), USB (2) and wireless (4) to 0, 1 and 2. When
        // unplugged, plugType is not assigned.
        if (plugType > 0) {
            switch (plugType) {
                case 1:
                    batteryState.plugType = 0;
                    break;
                case 2:
                    batteryState.plugType = 1;
                    break;
                case 4:
                    batteryState.plugType = 2;
                    break;
                default:
                    batteryState.plugType = 125;
                    break;
            }
        }
        // Extras land in these fields: technology in message, level in health, scale in maxLevel,
        // health in status, status in level and voltage in timeRemaining.
        String technology = batteryInfo.getStringExtra("technology");
        batteryState.message = technology;
        int level = batteryInfo.getIntExtra("level", 0);
        batteryState.health = level;
        int scale = batteryInfo.getIntExtra("scale", 100);
        batteryState.maxLevel = scale;
        int temperature = batteryInfo.getIntExtra("temperature", 0);
        // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
        float newTemperatureUnit = temperature / 10.0F;
        batteryState.temperature = newTemperatureUnit;
        int health = batteryInfo.getIntExtra("health", 0);
        // Health codes good, overheat, dead, over-voltage and unspecified failure (2 to 6) become
        // 0 to 4. Unknown, cold and any other code become 125.
        switch (health) {
            case 2:
                batteryState.status = 0;
                break;
            case 3:
                batteryState.status = 1;
                break;
            case 4:
                batteryState.status = 2;
                break;
            case 5:
                batteryState.status = 3;
                break;
            case 6:
                batteryState.status = 4;
                break;
            default:
                batteryState.status = 125;
                break;
        }
        health = batteryInfo.getIntExtra("status", 0);
        // Status codes charging, discharging, not charging and full (2 to 5) become 0 to 3.
        // Unknown and any other code become 125.
        switch (health) {
            case 2:
                batteryState.level = 0;
                break;
            case 3:
                batteryState.level = 1;
                break;
            case 4:
                batteryState.level = 2;
                break;
            case 5:
                batteryState.level = 3;
                break;
            default:
                batteryState.level = 125;
                break;
        }
        int voltage = batteryInfo.getIntExtra("voltage", 0);
        batteryState.timeRemaining = voltage;
        return batteryState;
    }
}
