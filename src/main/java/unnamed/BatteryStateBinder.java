/*
 * Process-wide singleton binder that answers getState calls by reading the current battery info
 * from BatteryStateTracker.
 */
package unnamed;

public class BatteryStateBinder extends IBatteryState.BatteryStateStub {
    private static BatteryStateBinder instance;

    private BatteryStateBinder() {
    }

    public static BatteryStateBinder getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // under the lock stops two threads that both saw null from building two instances.
        if (instance != null) {
            return instance;
        }
        synchronized (BatteryStateBinder.class) {
            BatteryStateBinder batteryStateBinder;
            if (instance != null) {
                batteryStateBinder = instance;
                return batteryStateBinder;
            }
            instance = new BatteryStateBinder();
            batteryStateBinder = instance;
            return batteryStateBinder;
        }
    }

    /**
     * It serves the state held by BatteryStateTracker in this process to binder callers.
     */
    public BatteryState getState() {
        ViewConfig info = BatteryStateTracker.getInstance().getBatteryInfo();
        // Returns null when the tracker has no info yet.
        return info != null ? info.config : null;
    }
}
