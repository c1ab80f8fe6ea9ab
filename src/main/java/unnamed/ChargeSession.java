package unnamed;

import android.content.Context;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * Follows one charge as the battery broadcasts arrive: each percent gained is timed and stored in
 * ChargingHistory by plug type, and the time left to full is the remaining percents at the stored
 * average (0 while not charging or with no samples yet).
 */
public class ChargeSession {
    private static ChargeSession instance;
    private final ChargingHistory history;
    private long lastStepTime;
    private long minutesLeft;

    private ChargeSession(Context context) {
        this.history = new ChargingHistory(context);
    }

    public static synchronized ChargeSession getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeSession(context);
        }
        return instance;
    }

    /** percent and oldPercent in %, plugged and status as the battery broadcast gives them. */
    public synchronized void onBatteryChanged(int percent, int oldPercent, int plugged, int status) {
        if (plugged == 0 || status != BatteryManager.BATTERY_STATUS_CHARGING) {
            lastStepTime = 0;
            minutesLeft = 0;
            return;
        }
        // Plug type as BatteryState keeps it: 0 AC, 1 USB, 2 wireless.
        byte type = (byte) (plugged == BatteryManager.BATTERY_PLUGGED_AC ? 0
                : plugged == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 2);
        long now = SystemClock.elapsedRealtime();
        if (percent == oldPercent + 1 && lastStepTime != 0) {
            history.recordSample(type, now - lastStepTime);
        }
        if (percent != oldPercent || lastStepTime == 0) {
            lastStepTime = now;
        }
        long perPercent = history.getAverage(type + 1);
        minutesLeft = Math.max(0, 100 - percent) * perPercent / 60000;
    }

    /** Minutes left to a full charge. */
    public synchronized long getLastUpdateTime() {
        return minutesLeft;
    }
}
