/*
 * Binder-side implementation of IPowerState, created once through getInstance, that forwards each
 * call to the BatteryStateTracker singleton. Remote calls arrive through Stub.onTransact on Binder
 * threads, so they read the tracker's cached fields from threads other than the one its Handler
 * uses. Both threshold setters, like getCounterValue, go through the tracker's counter and do
 * nothing when it is absent.
 */
package unnamed;

public class PowerStateService extends IPowerState.Stub {
    /**
     * volatile, so a thread taking the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile PowerStateService sInstance;

    public static PowerStateService getInstance() {
        if (null != sInstance) {
            return sInstance;
        }
        synchronized (PowerStateService.class) {
            if (null != sInstance) {
                return sInstance;
            }
            sInstance = new PowerStateService();
            return sInstance;
        }
    }

    @Override
    public long getTotalEnergy() {
        return BatteryStateTracker.getInstance().getTotalEnergy();
    }

    @Override
    public long getRate() {
        return BatteryStateTracker.getInstance().getRate();
    }

    @Override
    public void refreshEnergy() {
        BatteryStateTracker.getInstance().refreshEnergy();
    }

    @Override
    public void refreshRate() {
        BatteryStateTracker.getInstance().refreshRate();
    }

    @Override
    public ViewConfig getBatteryInfo() {
        return BatteryStateTracker.getInstance().getBatteryInfo();
    }

    @Override
    public long getMaxEnergy() {
        return BatteryStateTracker.getInstance().getMaxEnergy();
    }

    @Override
    public long getCounterValue() {
        // Reports the counter's getTotalTime, or 0 while the tracker has no counter.
        ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
        if (null == counter) {
            return 0L;
        }
        return counter.getTotalTime();
    }

    @Override
    public void setLowThreshold(long lowThreshold) {
        // The low threshold is passed to addCleanTime, the same call PowerStateManager makes on
        // its local path.
        ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
        if (null != counter) {
            counter.addCleanTime(lowThreshold);
        }
    }

    @Override
    public void setHighThreshold(long highThreshold) {
        // The high threshold goes to setOptimizeTime, and is dropped before the tracker's init has
        // created the counter.
        ProcessTimeTracker counter = BatteryStateTracker.getInstance().getCounter();
        if (null != counter) {
            counter.setOptimizeTime(highThreshold);
        }

    }
}
