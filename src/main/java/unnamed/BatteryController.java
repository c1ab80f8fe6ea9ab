/*
 * Singleton that, once init() has run, receives numbered actions and config updates from a
 * NotiManager and passes them on to NightModeController, IntelligentSleepController, a
 * CpuFreqScheduler and the UploadSettings auto-sync toggle. The latest ViewConfig is cached in
 * batteryInfo, which updateCharging reads. A Handler on the application worker thread runs the
 * delayed CPU limit. Action 17 arms it and action 16 cancels it, in each case only while
 * CpuFreqManager reports the CPU locked. A night mode switch is also cached here, backed by
 * DefaultPrefs.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.HashMap;

/**
 * @desc 省电管理类
 */
public class BatteryController implements NotiManager.ActionListener, NotiManager.ConfigListener {
    private static final String tag = BatteryController.class.getSimpleName();
    private Context context;
    private NotiManager batteryMonitor;
    private ViewConfig batteryInfo;
    private CpuFreqScheduler screenStateTask;
    private UploadSettings chargeChecker;
    private PowerSaveController sleepManager;
    private NightModeController nightModeController;
    private static BatteryController instance;

    /**
     * Double-checked creation: the unlocked check returns an existing instance, and the second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    public static BatteryController getInstance() {
        if(instance != null) {
            return instance;
        }
        synchronized (BatteryStateTracker.class) {
            if(instance != null) {
                return instance;
            }
            instance = new BatteryController();
            return instance;
        }
    }
    private BatteryController() {
    }

    /**
     * @desc 初始化
     */
    public void init() {
        // onAdded uses sleepManager, nightModeController and screenStateTask, which are only
        // assigned here, so this must run before any action arrives.
        context = BatteryDoctorApplication.getContext();
        batteryMonitor = NotiManager.Factory.create(context);
        HashMap<Integer, NotiManager.ActionListener> actions = new HashMap<Integer, NotiManager.ActionListener>();
        actions.put(0, this);
        actions.put(16, this);
        actions.put(17, this);
        actions.put(1, this);
        actions.put(2, this);
        actions.put(19, this);
        batteryMonitor.setListener(this);
        // The map sends action codes 0, 1, 2, 16, 17 and 19 to this object, and each one arrives
        // in onAdded below.
        batteryMonitor.setItemsWithFlag(actions, true);
        sleepManager = new PowerSaveController();
        nightModeController = new NightModeController(context);
        screenStateTask = new CpuFreqScheduler(context);
        // Restores CPU frequency at startup if it is still locked. This is the same step
        // cancelScreenTimer takes on action 16.
        if (CpuFreqManager.isCpuLocked()) {
            screenStateTask.restore();
        }
    }

    @Override
    public void onChanged(ViewConfig config) {
        batteryInfo = config;
    }

    @Override
    public void onAdded(int action, ViewConfig config) {
        // A null config is ignored entirely, which also keeps batteryInfo non-null when
        // updateCharging reads it.
        if (config == null) {
            return;
        }
        batteryInfo = config;
        switch (action) {
            case 0:
                updateCharging();
                if (config != null && config.config != null) {
                    // config.config.health is passed as the battery level that onBatteryLevel
                    // compares with the low-mode threshold.
                    nightModeController.onBatteryLevel(config.config.health);
                }
                break;
            case 1:
            case 2:
                updateCharging();
                break;
            case 16:
                // Action 16 records the event for intelligent sleep unless its switch is off.
                // While the CPU is locked it also cancels any pending limit and restores
                // frequency. It then clears the screen-off timing in nightModeController, so night
                // mode cannot start until action 17 sets the timing again.
                if (!sleepManager.isSleepSwitchOff()) {
                    IntelligentSleepController.getInstance().recordScreenOff();
                }
                if (CpuFreqManager.isCpuLocked()) {
                    cancelScreenTimer();
                }
                nightModeController.isRunning();
                break;
            case 17:
                // Action 17 starts the ten-minute timing that checkNightMode needs and lets
                // intelligent sleep check whether to start. It resets the killed-app count and,
                // while the CPU is locked, arms the CPU limit.
                nightModeController.markScreenOn();
                if (!sleepManager.isSleepSwitchOff()) {
                    IntelligentSleepController.getInstance()
                            .checkAndStartSleep();
                }
                IntelligentSleepController.resetKilledAppCount();
                if (CpuFreqManager.isCpuLocked()) {
                    scheduleScreenTimer();
                }
                break;
            case 19:
                // Action 19 re-evaluates the night window.
                nightModeController.checkNightMode();
                break;
        }
    }

    /**
     * Drops a pending message 8 before restoring, so a limit() queued earlier cannot run after the
     * restore.
     */
    private void cancelScreenTimer() {
        if (handler != null) {
            handler.removeMessages(8);
        }
        screenStateTask.restore();
    }

    private void scheduleScreenTimer() {
        if (handler != null) {
            handler.removeMessages(8);
            // Message 8 runs screenStateTask.limit() on the worker thread after 60 s. Removing
            // first keeps at most one pending.
            handler.sendMessageDelayed(handler.obtainMessage(8), 60000L);
        }
    }

    @Override
    public void onRemoved(int action, ViewConfig config) {

    }

    /**
     * Creates UploadSettings on first use. Auto-sync is set only when isUploading() is true: it is
     * enabled when the battery state is valid, batteryInfo.columns is 0 and the network is not
     * metered, and disabled otherwise.
     */
    private void updateCharging() {
        if (chargeChecker == null) {
            chargeChecker = new UploadSettings();
        }
        boolean charging = chargeChecker.isUploading();
        if (charging) {
            boolean metered = UploadSettings.isMeteredNetwork(context);
            boolean enableNetwork = BatteryStatusManager.isBatteryStateValid()
                    && batteryInfo.columns == 0 && !metered;
            chargeChecker.setAutoSync(enableNetwork);
        }
    }

    /**
     * Cache of the persisted night mode switch. nightModeLoaded marks whether nightModeOn already
     * holds the stored value.
     */
    private boolean nightModeOn = false;
    private boolean nightModeLoaded = false;

    /**
     * Runs refresh() while holding the controller's monitor; before init() it does nothing.
     */
    public void onScreenOn() {
        if (nightModeController != null) {
            synchronized (nightModeController) {
                nightModeController.refresh();
            }
        }
    }

    /**
     * Clears the low-mode flag under the same monitor and leaves the applied power mode as it is.
     */
    public void onScreenOff() {
        if (nightModeController != null) {
            synchronized (nightModeController) {
                nightModeController.disableLowMode();
            }
        }
    }

    /**
     * Updates the cache and writes the pref, so isNightMode then returns this value without
     * reading storage.
     */
    public void setNightMode(boolean on) {
        nightModeLoaded = true;
        nightModeOn = on;
        DefaultPrefs.getInstance().put("sp_key_night_mode_switch", on);
    }

    /**
     * Reads the pref once, defaulting to false, and serves every later call from the cache.
     */
    public boolean isNightMode() {
        if (nightModeLoaded) {
            return nightModeOn;
        }
        nightModeLoaded = true;
        nightModeOn = DefaultPrefs.getInstance().getBoolean("sp_key_night_mode_switch",
                false);
        return nightModeOn;
    }

    /**
     * Assigned when the instance is constructed, before init(). Its messages run on the worker
     * thread, not on the thread that posts them.
     */
    private Handler handler = new Handler(BatteryDoctorApplication.getWorkerThread()
            .getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    screenStateTask.limit();
                    break;
            }
        }
    };
}
