package unnamed;

import android.content.Context;

/**
 * Whether a sleep pass should stop before it runs: the intelligent-sleep switch is off and no
 * one-off pass was asked for (the loader's enabled flag, set for the notification toast's pass).
 */
public class ServiceGuard {

    public static boolean shouldStop(Context context) {
        if (IntelligentSleepController.getInstance().getEnabled()) {
            return false;
        }
        IntelligentSleepData service = IntelligentSleepClient.getSleepService();
        try {
            return service == null || !service.isEnabled();
        } catch (Exception e) {
            return true;
        }
    }
}
