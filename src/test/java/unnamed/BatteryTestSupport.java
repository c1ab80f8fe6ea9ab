package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** Test support for the charging and battery tests: a fresh process state and battery broadcasts. */
public class BatteryTestSupport {

    /** Drops the singletons a process restart drops, so each test starts with a new service side. */
    public static void restartProcess() {
        ColdTestSupport.restartProcess();
        for (Object[] f : new Object[][]{{ChargeRecorder.class, "instance"}, {ChargeSession.class, "instance"},
                {BatteryStateTracker.class, "sInstance"}, {BatteryController.class, "instance"},
                {PowerUtils.class, "instance"}, {CpuFreqManager.class, "instance"},
                {ProcessTimeTracker.class, "instance"}}) {
            ColdTestSupport.set((Class<?>) f[0], (String) f[1], null);
        }
        BatteryEstimator.cachedValue = -1;
        BatteryEstimator.cachedTime = -1;
    }

    /** Sends the sticky battery broadcast the system would send, and lets the receivers take it. */
    public static void battery(int level, int status, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
