/*
 * Derives battery-related adjustments from screen settings. One is an offset from the system
 * screen-off timeout; the other is a delay equal to 1% of the maximum energy read at construction.
 * All fields are captured when the object is built. refresh re-reads the battery timeout and sets
 * the power settings provider's timeout to 60.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class ScreenTimeoutAdjuster {
    private static final int MINUTE = 60000;
    private Context context = SleepManager.getContext();
    private BatteryInfo batteryInfo = BatteryInfo.BatteryMonitorFactory.create(BatteryDoctorApplication.getContext());
    private int capacity = this.batteryInfo.getScreenOffTimeout();
    private long baseDelay = PowerStateManager.getMaxEnergy();

    public void refresh() {
        this.capacity = this.batteryInfo.getScreenOffTimeout();
        PowerSettings.Provider.get(this.context).setTimeout(60);
    }

    // Longer screen-off timeouts yield a larger negative offset; unknown or invalid values count as worst case.
    public int getScreenTimeoutOffset() {
        int timeout = Settings.System.getInt(this.context.getContentResolver(), "screen_off_timeout", -1);
        int offset = 0;
        // The timeout is in milliseconds, -1 when unset. Up to exactly 60000 gives 0, 90000 gives
        // -10, 120000 gives -20, and 300000 or more gives -25.
        if (timeout <= 0) {
            offset = -30;
        } else if (timeout > MINUTE) {
            if (timeout < MINUTE * 2) {
                offset = -10;
            } else if (timeout < MINUTE * 5) {
                offset = -20;
            } else {
                offset = -25;
            }
        }
        return offset;
    }

    public long getDelay() {
        return computeDelay();
    }

    private long computeDelay() {
        // Truncates toward zero: a base of 250000 gives 2500, and any base under 100 gives 0.
        return (long) (((double) this.baseDelay) * 0.01d);
    }
}
