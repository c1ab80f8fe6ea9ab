/*
 * Watches device settings and system broadcasts (battery, Wi‑Fi, mobile data, Bluetooth, GPS,
 * brightness, vibration, rotation, sync, airplane mode, screen timeout) and mirrors them into one
 * shared ViewConfig and a StatusSnapshot estimator. setItems or setItemsWithFlag takes a map from
 * integer type codes to ActionListener callbacks, registers one receiver for the broadcast actions
 * those codes map to, and registers content observers for settings. The receiver, the observers
 * and a private Handler all feed into dispatchUpdate, which re-reads the value for a type, stores
 * it in the state and calls that type's callback; most types then run a type 14 pass that
 * refreshes the energy figure. setListener must be called before setItems for the listener to get
 * the initial state built by buildState, and clear undoes the registrations and pending messages.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import unnamed.ToggleController.ToggleListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One ViewConfig instance, held in state, is changed in place by the receiver, the observers, the
 * handler, the toggle callbacks and dispatchUpdate, and the same object is handed to every
 * callback and to the listener.
 */
public class SystemStateMonitor implements NotiManager {
    public static final String TAG = SystemStateMonitor.class.getSimpleName();
    protected Context context;
    private ContentResolver contentResolver = null;
    private BatteryInfo deviceInfo = null;
    /**
     * Returned by getSettings; the constructor sets its scale from the design capacity, and the
     * receiver and dispatchUpdate write individual fields into it as readings change.
     */
    private StatusSnapshot snapshot = new StatusSnapshot();
    /**
     * Keyed by type code and replaced as a whole by setItems; a type with no entry still updates
     * state in dispatchUpdate but gets no callback.
     */
    private Map<Integer, ActionListener> callbacks = new HashMap();
    private ConfigListener listener;
    /**
     * Set by onSecondaryChanged so that the next type 2 or 6 dispatch also calls onRemoved;
     * cleared by buildState and by onPrimaryChanged, but not by dispatchUpdate itself.
     */
    private boolean pendingUpdate = false;
    private ViewConfig state = new ViewConfig();
    /**
     * Shared ChargeSession that receives every battery change that passes the change test and
     * supplies getUpdateTime.
     */
    private ChargeSession clock;
    private static boolean lowBatteryShown = false;


    /**
     * Handles two delayed message codes: 7, posted by the mobile data observer to recheck mobile
     * data after the setting settles, and 9, posted by onPrimaryChanged to settle rows after a
     * toggle reports it is disabled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            int type = message.what;
            int arg1 = message.arg1;
            switch (type) {
                case 7:
                    // Returns early when rows already agrees with the current reading (0 with
                    // mobile data on, 1 with it off), so repeated settings changes that leave the
                    // state unchanged dispatch nothing.
                    if (SystemStateMonitor.this.state != null) {
                        int acPlugged = SystemStateMonitor.this.state.rows;
                        if ((acPlugged == 0 && PowerUtils.isMobileDataOn(SystemStateMonitor.this.context)) || (1 == acPlugged && !PowerUtils.isMobileDataOn(SystemStateMonitor.this.context))) {
                            break;
                        }
                        if (PowerUtils.isMobileDataOn(SystemStateMonitor.this.context)) {
                            SystemStateMonitor.this.state.rows = 0;
                        } else {
                            SystemStateMonitor.this.state.rows = 1;
                        }
                        // 设置USB状态
                        SystemStateMonitor.this.snapshot.usbOnline = SystemStateMonitor.this.state.rows == 0 ? true : false;

                        // Type 2 is the connectivity callback, so the mobile data change is
                        // reported through the same path as a connectivity broadcast.
                        SystemStateMonitor.this.dispatchUpdate(2);
                    }
                    break;

                case 9:
                    // Only arg1 values 1 and 3 act; onPrimaryChanged posts 3, which moves rows
                    // from the transient 3 to 1 and redraws.
                    if (arg1 == 1) {
                        SystemStateMonitor.this.state.rows = 0;
                        SystemStateMonitor.this.dispatchUpdate(2);
                    } else if (arg1 == 3) {
                        SystemStateMonitor.this.state.rows = 1;
                        SystemStateMonitor.this.dispatchUpdate(2);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    // 亮度
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Brightness level and brightness mode both dispatch type 7, so either change makes
            // dispatchUpdate recompute the brightness bucket.
            SystemStateMonitor.this.dispatchUpdate(7);
        }

    };
    // 亮度规则
    private ContentObserver brightnessModeObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(7);
        }

    };
    // 后台数据
    private ContentObserver backgroundDataObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Background data changes dispatch type 11, which dispatchUpdate reads through
            // isSyncEnabled.
            SystemStateMonitor.this.dispatchUpdate(11);
        }

    };
    // 自动旋转
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(10);
        }

    };
    // 触摸震动
    private ContentObserver hapticObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(13);
        }

    };
    /**
     * All three vibrate settings dispatch type 9, and dispatchUpdate calls back only when
     * isVibrateOn differs from showBorder, so one user change that fires several observers gives
     * one callback.
     */
    private ContentObserver vibrateOnObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(9);
        }
    };
    private ContentObserver vibrateInSilentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(9);
        }
    };
    private ContentObserver vibrateWhenRingingObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(9);
        }
    };
    /**
     * Type 15 has no early return in dispatchUpdate, so every timeout change reaches the callback
     * even when the bucket stays the same.
     */
    private ContentObserver screenTimeoutObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(15);
        }
    };
    private ContentObserver locationObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            SystemStateMonitor.this.dispatchUpdate(4);
        }
    };
    private ContentObserver mobileDataObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // The message is obtained before removeMessages, and since it is not yet queued it
            // survives the removal; a burst of changes thus collapses into one check 5000 ms after
            // the last one.
            Message message = SystemStateMonitor.this.handler.obtainMessage(7);
            SystemStateMonitor.this.handler.removeMessages(7);
            SystemStateMonitor.this.handler.sendMessageDelayed(message, 5000);
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Actions with no mapping give -1 and are ignored entirely.
            int type = SystemStateMonitor.this.typeForAction(strAction);

            if (type >= 0) {
                ViewConfig state = SystemStateMonitor.this.state;
                switch (type) {
                    case 0:
                        // The battery config object is created on the first battery broadcast, so
                        // dispatchUpdate type 14 sees a null config until then.
                        if (state.config == null) {
                            state.config = new BatteryState();
                        }
                        final int plugged = intent.getIntExtra("plugged", 0);
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        final int remaining = intent.getIntExtra("voltage", 0);
                        // The temperature extra is in tenths of a degree, so a reading of 315
                        // becomes 31.5.
                        final float temperature = intent.getIntExtra("temperature", 0) / 10.0f;
                        final String message = intent.getStringExtra("technology");
                        int health = intent.getIntExtra("health", 2);
                        int status = intent.getIntExtra("status", 1);
                        state.config.temperature = temperature;
                        state.config.timeRemaining = remaining;
                        state.config.message = message;

                        // With the switch off the high-temperature notice is neither posted nor
                        // withdrawn; with it on, a reading equal to the threshold (40.0 against
                        // the default 40) counts as not hot and cancels.
                        if (DefaultPrefs.getInstance().getBoolean("sp_key_battery_temperature_notify_switch", false)) {
                            int value = DefaultPrefs.getInstance().getInt("sp_key_battery_temperature_notify_value", 40);
                            if (temperature > value) {
                                BatteryNotifier.showHighTemperatureNotification(SystemStateMonitor.this.context);
                            } else {
                                BatteryNotifier.cancelHighTemperatureNotification();
                            }
                        }
                        // The low-battery notice (LowPowerNotifiSetting) is posted once when the
                        // unplugged level falls to the threshold and withdrawn on plug-in, above it
                        // or with the switch off.
                        // The flag is shared, so several monitors in one process post it once.
                        int lowValue = DefaultPrefs.getInstance().getInt("sp_key_low_power_notify_value", 30);
                        // The percentage uses integer division: level 45 with scale 150 gives 4500
                        // / 150 = 30, which meets the default threshold of 30 when unplugged.
                        if (DefaultPrefs.getInstance().getBoolean("sp_key_low_power_notify_switch", true)
                                && plugged == 0 && level * 100 / scale <= lowValue) {
                            if (!lowBatteryShown) {
                                lowBatteryShown = true;
                                BatteryNotifier.showLowBatteryNotification(SystemStateMonitor.this.context, state.config);
                            }
                        } else if (lowBatteryShown) {
                            lowBatteryShown = false;
                            BatteryNotifier.cancelLowBatteryNotification();
                        }
                        // The change test compares the raw level with config.health, which holds
                        // the percentage stored on the previous pass, plus the mapped status and
                        // plug type; with scale 100 and an unchanged level 57, status and plug,
                        // the broadcast returns without any dispatch.
                        if (((level != state.config.health)
                                || (SystemStateMonitor.this.mapStatus(status) != state.config.level)
                                || (SystemStateMonitor.this.mapPlugged(plugged) != state.config.plugType))) {
                            // Maps the BatteryManager health extra (2 good, 3 overheat, 4 dead, 5
                            // over voltage, 6 failure) to codes 0 to 4, with 1 (unknown) mapped to
                            // 125 and anything else to 0.
                            switch (health) {
                                case 1:
                                    state.config.status = 125;
                                    break;

                                case 2:
                                    state.config.status = 0;
                                    break;
                                case 3:
                                    state.config.status = 1;
                                    break;

                                case 4:
                                    state.config.status = 2;
                                    break;
                                case 5:
                                    state.config.status = 3;
                                    break;

                                case 6:
                                    state.config.status = 4;
                                    break;
                                default:
                                    state.config.status = 0;
                                    break;
                            }
                            // Out-of-range percentages are corrected: level 1000 with scale 100
                            // gives 1000, which is then recomputed as 1000 / 10 = 100, and a
                            // negative result becomes 1.
                            int design = (level * 100) / scale;
                            if (design > 100) {
                                design = intent.getIntExtra("level", 0) / 10;
                            } else if (design < 0) {
                                design = 1;
                            }
                            // Same status mapping as mapStatus, which the change test above relies
                            // on to compare against this stored value.
                            if (status == 2) {
                                state.config.level = 0;
                            } else if (status == 3) {
                                state.config.level = 1;
                            } else if (status == 4) {
                                state.config.level = 2;
                            } else if (status == 5) {
                                state.config.level = 3;
                            } else {
                                state.config.level = 125;
                            }

                            // Plugged values other than 0, 1, 2 and 4 (wireless) leave plugType as it was.
                            switch (plugged) {
                                case 1:
                                    state.config.plugType = 0;
                                    break;
                                case 2:
                                    state.config.plugType = 1;
                                    break;
                                case 4:
                                    state.config.plugType = 2;
                                    break;
                                case 0:
                                    state.config.plugType = 125;
                                    break;
                            }
                            state.config.maxLevel = scale;
                            SystemStateMonitor.this.snapshot.designCapacity = design;
                            // Must run before config.health is overwritten on the next line,
                            // because the clock receives both the new percentage and the previous
                            // one held in health.
                            SystemStateMonitor.this.clock.onBatteryChanged(design, state.config.health, plugged, status);
                            state.config.health = design;
                        } else {
                            return;
                        }
                        break;

                    case 1:
                        // Each Wi‑Fi state code maps to a columns value, and an unchanged value
                        // returns without dispatch; for example code 3 sets columns to 0, which
                        // the line after the switch turns into acOnline true.
                        switch (SystemStateMonitor.this.getNetworkType()) {
                            case 0:
                                if (state.columns != 3) {
                                    state.columns = 3;
                                } else {
                                    return;
                                }
                                break;
                            case 1:
                                if (state.columns != 1) {
                                    state.columns = 1;
                                } else {
                                    return;
                                }
                                break;
                            case 2:
                                if (state.columns != 2) {
                                    state.columns = 2;
                                } else {
                                    return;
                                }
                                break;
                            case 3:
                                if (state.columns != 0) {
                                    state.columns = 0;
                                } else {
                                    return;
                                }
                                break;
                            case 4:
                                if (state.columns != 4) {
                                    state.columns = 4;
                                } else {
                                    return;
                                }
                                break;
                            default:
                                if (state.columns != 4) {
                                    state.columns = 4;
                                } else {
                                    return;
                                }
                                break;
                        }
                        SystemStateMonitor.this.snapshot.acOnline = (state.columns == 0);
                        break;

                    // Both the system connectivity broadcast and the custom network action re-read
                    // mobile data, dispatch as type 2 and return, so the shared dispatch at the
                    // end is skipped and type 6 is never dispatched from here.
                    case 2:
                    case 6:
                        int status2 = state.rows;
                        if ((status2 == 0 && PowerUtils.isMobileDataOn(SystemStateMonitor.this.context))
                                || 1 != status2 || !PowerUtils.isMobileDataOn(SystemStateMonitor.this.context)) {
                        }
                        if (PowerUtils.isMobileDataOn(SystemStateMonitor.this.context)) {
                            state.rows = 0;
                        } else {
                            state.rows = 1;
                        }
                        // 设置USB状态
                        SystemStateMonitor.this.snapshot.usbOnline = state.rows == 0 ? true : false;

                        SystemStateMonitor.this.dispatchUpdate(2);
                        return;

                    case 3:
                        // Uses the BluetoothAdapter states 10 off, 11 turning on, 12 on and 13
                        // turning off; a missing extra yields Integer.MIN_VALUE and lands in the
                        // default, padding 4.
                        switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                            case 10:
                                if (state.padding != 1) {
                                    state.padding = 1;
                                } else {
                                    return;
                                }
                                break;
                            case 11:
                                if (state.padding != 2) {
                                    state.padding = 2;
                                } else {
                                    return;
                                }
                                break;
                            case 12:
                                if (state.padding != 0) {
                                    state.padding = 0;
                                } else {
                                    return;
                                }
                                break;
                            case 13:
                                if (state.padding != 3) {
                                    state.padding = 3;
                                } else {
                                    return;
                                }
                                break;
                            default:
                                if (state.padding != 4) {
                                    state.padding = 4;
                                } else {
                                    return;
                                }
                                break;
                        }
                        // 设置蓝牙状态
                        SystemStateMonitor.this.snapshot.bluetoothOn = (SystemStateMonitor.this.state.padding == 0);

                        break;
                    case 4:
                        if (Settings.Secure.isLocationProviderEnabled(SystemStateMonitor.this.context.getContentResolver(),
                                LocationManager.GPS_PROVIDER)) {
                            state.offsetX = 0;
                        } else {
                            state.offsetX = 1;
                        }

                        SystemStateMonitor.this.snapshot.gpsOn = (state.offsetX == 0);

                        break;

                    // A ringer mode change can alter both vibration and silent mode, so type 9 is
                    // dispatched first and then type 8; the return keeps type 8 from being
                    // dispatched a second time below.
                    case 8:
                        SystemStateMonitor.this.dispatchUpdate(9);
                        SystemStateMonitor.this.dispatchUpdate(type);

                        return;

                    default:
                        return;

                    case 11:
                        // The background data setting gives offsetY 0 when on and 1 when off; the
                        // callback then runs through dispatchUpdate type 11, which compares
                        // against isSyncEnabled.
                        ConnectivityManager connMrg = (ConnectivityManager) SystemStateMonitor.this.context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (connMrg.getBackgroundDataSetting()) {
                            state.offsetY = 0;
                        } else {
                            state.offsetY = 1;
                        }

                        break;

                    // Airplane mode, screen on and off, the UI refresh action and the time tick
                    // update nothing here and go straight to dispatchUpdate.
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        break;
                }
                SystemStateMonitor.this.dispatchUpdate(type);
            }
        }
    };
    private PowerConfig connector = null;

    /**
     * The toggle connector is created first, passing this monitor and the toggle callback, before
     * deviceInfo, the resolver and the clock are assigned.
     */
    public SystemStateMonitor(Context context) {
        this.context = context;
        this.connector = createConnector();
        this.deviceInfo = BatteryInfo.BatteryMonitorFactory.create(context);
        this.contentResolver = this.context.getContentResolver();
        this.clock = ChargeSession.getInstance(this.context);
        // The snapshot's scale comes from the device design capacity once, at construction.
        this.snapshot.setScale(PowerUtils.getInstance(context).getDesignCapacity());
    }

    /**
     * Maps a type to the settings URIs it observes, each registered with descendant notification
     * on; types with no case here, such as battery or Bluetooth, register nothing and rely on
     * broadcasts.
     */
    private void registerObserver(int type) {
        switch (type) {
            case 2:
                this.contentResolver.registerContentObserver(Settings.Secure.getUriFor("mobile_data"), true,
                        this.mobileDataObserver);
                break;
            case 4:
                this.contentResolver.registerContentObserver(Settings.Secure.getUriFor("location_providers_allowed"),
                        true, this.locationObserver);
                break;
            case 7:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("screen_brightness"), true,
                        this.brightnessObserver);
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("screen_brightness_mode"), true,
                        this.brightnessModeObserver);
                break;

            case 9:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("vibrate_on"), true,
                        this.vibrateOnObserver);
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("vibrate_in_silent"), true,
                        this.vibrateInSilentObserver);
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("vibrate_when_ringing"), true,
                        this.vibrateWhenRingingObserver);
                break;

            case 10:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true,
                        this.rotationObserver);
                break;

            case 11:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("background_data"), true,
                        this.backgroundDataObserver);
                break;

            case 15:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("screen_off_timeout"), true,
                        this.screenTimeoutObserver);
                break;
            case 13:
                this.contentResolver.registerContentObserver(Settings.System.getUriFor("haptic_feedback_enabled"), true,
                        this.hapticObserver);
                break;
            default:
                break;
        }
    }

    /**
     * Types 4, 7, 9, 10, 13, 14 and 15 return null, meaning they have no broadcast and are
     * refreshed only by observers, by requestUpdate or by being chained from other dispatches.
     */
    private String actionForType(int type) {
        switch (type) {

            case 0:
                return "android.intent.action.BATTERY_CHANGED";

            case 1:
                return "android.net.wifi.WIFI_STATE_CHANGED";

            case 2:
                return "android.net.conn.CONNECTIVITY_CHANGE";

            case 3:
                return "android.bluetooth.adapter.action.STATE_CHANGED";

            case 6:
                return "com.taotao.mobilesafe.net.work.changed_customer";

            case 8:
                return "android.media.RINGER_MODE_CHANGED";

            case 11:
                return "com.android.sync.SYNC_CONN_STATUS_CHANGED";

            case 12:
                return "android.intent.action.AIRPLANE_MODE";

            case 16:
                return "android.intent.action.SCREEN_ON";

            case 17:
                return "android.intent.action.SCREEN_OFF";

            case 18:
                return "action_refresh_ui";

            case 19:
                return "android.intent.action.TIME_TICK";
            default:
                return null;
        }
    }

    /**
     * Inverse of actionForType; because the constants are the receivers of equals, a null action
     * falls through every test and gives -1.
     */
    private int typeForAction(String action) {
        return "android.intent.action.BATTERY_CHANGED".equals(action) ? 0
                : "android.net.wifi.WIFI_STATE_CHANGED".equals(action) ? 1
                : "android.net.conn.CONNECTIVITY_CHANGE".equals(action) ? 2
                : "com.taotao.mobilesafe.net.work.changed_customer".equals(action) ? 6
                : "android.bluetooth.adapter.action.STATE_CHANGED".equals(action) ? 3
                : "com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action) ? 11
                : "android.media.RINGER_MODE_CHANGED".equals(action) ? 8
                : "android.intent.action.AIRPLANE_MODE".equals(action) ? 12
                : "android.intent.action.SCREEN_ON".equals(action) ? 16
                : "android.intent.action.SCREEN_OFF".equals(action) ? 17
                : "action_refresh_ui".equals(action) ? 18
                : "android.intent.action.TIME_TICK".equals(action) ? 19 : -1;
    }

    private PowerConfig createConnector() {
        return ToggleControllerFactory.create(this, this.context, createCallback());
    }

    /**
     * The toggle callbacks change rows directly: 3 after a failed or disabled toggle, 2 after a
     * successful secondary change.
     */
    private ToggleListener createCallback() {
        return new ToggleListener() {
            @Override
            public void onSecondaryChanged(boolean isSuccess) {
                // No dispatch happens here; pendingUpdate makes the next type 2 or 6 dispatch also
                // call onRemoved.
                if (!isSuccess) {
                    SystemStateMonitor.this.state.rows = 3;
                    SystemStateMonitor.this.pendingUpdate = true;
                } else {
                    SystemStateMonitor.this.state.rows = 2;
                    SystemStateMonitor.this.pendingUpdate = true;
                }
            }

            @Override
            public void onPrimaryChanged(boolean enabled) {
                // A true value is ignored; a false one shows rows 3 at once, then the message
                // posted for 1000 ms later moves rows to 1 through the handler's case 9.
                if (!enabled) {
                    SystemStateMonitor.this.state.rows = 3;
                    Message msg = SystemStateMonitor.this.handler.obtainMessage(9);
                    msg.arg1 = 3;
                    SystemStateMonitor.this.handler.removeMessages(9);
                    SystemStateMonitor.this.handler.sendMessageDelayed(msg, 1000);
                    SystemStateMonitor.this.dispatchUpdate(2);
                    // Cleared after the dispatch, so that dispatch still reports onRemoved if an
                    // earlier onSecondaryChanged had set the flag.
                    SystemStateMonitor.this.pendingUpdate = false;
                }
            }

        };
    }

    @Override
    public void setItems(Map<Integer, ActionListener> items) {
        // A null map is ignored, leaving the previous callbacks and registrations in place.
        if (items != null) {
            this.callbacks = items;
            Set types = new HashSet();

            IntentFilter filter = new IntentFilter();

            for (Map.Entry<Integer, ActionListener> entry : this.callbacks.entrySet()) {

                String action = actionForType(((Integer) entry.getKey()).intValue());

                if (action == null) {
                    continue;
                }
                if (!types.contains(action)) {
                    types.add(action);
                    filter.addAction(action);
                }

                // In this variant only type 2 gets a content observer, so settings-only types such
                // as brightness are not watched.
                if (2 == ((Integer) entry.getKey()).intValue()) {
                    registerObserver(((Integer) entry.getKey()).intValue());
                }

            }

            // The receiver is registered only when at least one type has a broadcast action.
            if (filter.countActions() > 0) {
                this.context.registerReceiver(this.receiver, filter);
            }

            // The listener must already be set for it to receive the freshly built state;
            // buildState also clears pendingUpdate.
            if (this.listener != null) {

                ViewConfig state = buildState();

                if (state != null) {
                    this.listener.onChanged(state);
                }
            }
        }
    }

    /*
     * With hasMachineLock set, types without a broadcast action get their content observers registered too.
     */
    @Override
    public void setItemsWithFlag(Map<Integer, ActionListener> items, boolean hasMachineLock) {
        if (items != null) {
            this.callbacks = items;
            Set types = new HashSet();

            IntentFilter filter = new IntentFilter();

            for (Map.Entry<Integer, ActionListener> entry : this.callbacks.entrySet()) {

                String action = actionForType(((Integer) entry.getKey()).intValue());

                if (action == null) {
                    // Actionless types such as 7 or 15 are observed only with the flag set, while
                    // type 2 gets its observer in either case below.
                    if (hasMachineLock) {
                        registerObserver(((Integer) entry.getKey()).intValue());
                    }
                    continue;
                }
                if (!types.contains(action)) {
                    types.add(action);
                    filter.addAction(action);
                }

                if (2 == ((Integer) entry.getKey()).intValue()) {
                    registerObserver(((Integer) entry.getKey()).intValue());
                }

            }

            if (filter.countActions() > 0) {
                this.context.registerReceiver(this.receiver, filter);
            }

            if (this.listener != null) {

                ViewConfig state = buildState();

                if (state != null) {
                    this.listener.onChanged(state);
                }
            }
        }
    }

    @Override
    public long getUpdateTime() {
        // Reports the clock's last update time, which the battery branch of the receiver advances
        // through onBatteryChanged.
        return this.clock.getLastUpdateTime();
    }

    @Override
    public void clear() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the receiver and each observer are removed in their own try; one that
        // was never registered does not stop the rest.
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.brightnessObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.brightnessModeObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.backgroundDataObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.hapticObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.vibrateOnObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.vibrateInSilentObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.vibrateWhenRingingObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.rotationObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.screenTimeoutObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.locationObserver);
        } catch (Exception e) {
        }
        try {
            this.contentResolver.unregisterContentObserver(this.mobileDataObserver);
        } catch (Exception e) {
        }
        // Removing the pending handler messages keeps a delayed mobile data recheck or toggle
        // settle from dispatching after clear; the callbacks map is left as it was.
        this.handler.removeMessages(9);
        this.handler.removeMessages(7);
        this.listener = null;
    }

    @Override
    public PowerConfig getStore() {
        return this.connector;
    }

    /**
     * Re-reads the value for one type, stores it in state and calls onAdded on that type's
     * callback, and also onRemoved when value ends non-zero; a type whose reading has not changed
     * returns early and skips both the callback and the type 14 chain.
     */
    public void dispatchUpdate(int type) {
        // non-zero after the switch means the state changed and onRemoved is also called
        int value = 0;
        ActionListener callback;
        Boolean enabled;
        callback = (ActionListener) this.callbacks.get(Integer.valueOf(type));

        ViewConfig state = this.state;

        if (state == null) {
            return;
        }

        switch (type) {

            // These types update nothing here; value stays 0, so the callback gets onAdded only.
            case 0:
            case 3:
            case 16:
            case 17:
            case 18:
            case 19:
                break;

            case 1:
                // The Wi‑Fi type always reports a change, so its callback gets both onAdded and
                // onRemoved.
                value = 1;
                break;

            case 2:
            case 6:
                if (PowerUtils.isMobileDataOn(this.context)) {

                }
                // The mobile data reading itself is not stored here; only the toggle flag decides
                // whether onRemoved is also called.
                if (this.pendingUpdate) {
                    value = 1;
                }
                break;

            case 4:
                // value is 1 when GPS is off and 0 when on, matching offsetX; for example, GPS
                // turned off with offsetX 0 stores 1 and reports a change, while an equal value
                // returns without any callback.
                if (!this.deviceInfo.isGpsEnabled()) {
                    value = 1;
                }

                if (value != state.offsetX) {
                    state.offsetX = value;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 7: {
                // The snapshot brightness is written before the change test, so it updates even
                // when the bucket stays the same.
                int brightness = this.deviceInfo.getBrightness();
                this.snapshot.brightness = brightness;
                // Buckets: -1 gives 4, up to 25 gives 0, 26 to 50 gives 1, 51 to 75 gives 2 and
                // higher gives 3; a reading of 60 lands in bucket 2.
                if (brightness == -1) {
                    value = 4;
                } else if (brightness <= 25) {
                    value = 0;
                } else if (brightness <= 50) {
                    value = 1;
                } else if (brightness <= 75) {
                    value = 2;
                } else {
                    value = 3;
                }

                if (value != state.zoomLevel) {
                    state.zoomLevel = value;
                    value = 1;
                } else {
                    return;
                }
                break;
            }

            case 8:
                enabled = this.deviceInfo.isSilentMode();
                // The boolean types 8 to 12 share one pattern: store the fresh reading and report
                // a change only when it differs from the stored flag, otherwise return early.
                if (enabled != state.showTitle) {
                    state.showTitle = enabled;
                    value = 1;
                } else {
                    return;
                }

                break;

            case 9:
                enabled = this.deviceInfo.isVibrateOn();

                if (enabled != state.showBorder) {
                    state.showBorder = enabled;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 10:
                enabled = this.deviceInfo.isAutoRotateOn();

                if (enabled != state.showIcon) {
                    state.showIcon = enabled;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 11:
                enabled = this.deviceInfo.isSyncEnabled();

                if (enabled != state.autoRefresh) {

                    state.autoRefresh = enabled;
                    // The sync reading is also copied to the snapshot's screenOn field, and the
                    // airplane mode reading in type 12 to keepAwake.
                    this.snapshot.screenOn = state.autoRefresh;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 12:
                enabled = this.deviceInfo.isAirplaneModeOn();

                if (enabled != state.darkMode) {
                    state.darkMode = enabled;
                    this.snapshot.keepAwake = state.darkMode;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 13:
                // value does double duty: first it holds the haptic reading as 0 or 1, then it is
                // reset to 1 as the change marker when the flag flips either way.
                if (this.deviceInfo.getHapticFeedback() == 1) {
                    value = 1;
                }
                enabled = value != 0;

                if (enabled != state.animated) {
                    state.animated = enabled;
                    this.snapshot.hapticFeedbackOn = state.animated;
                    value = 1;
                } else {
                    return;
                }
                break;

            case 14:
                // Type 14 refreshes the energy total on every pass; it is not itself in the chain
                // list at the end, so the recursion from other types stops after one level.
                state.updatedAt = PowerStateManager.getTotalEnergy();
                // When the battery reads level code 0 (charging) with health holding 100 percent
                // and the energy total is 0, the level code is moved to 3 and the type 14 callback
                // gets an extra onAdded with type 0 before its own onAdded with type 14.
                if (state.config != null && state.config.level == 0 && state.config.health == 100
                        && state.updatedAt == 0) {
                    state.updatedAt = PowerStateManager.getTotalEnergy();
                    if (state.config != null) {
                        state.config.level = 3;
                    }
                    if (callback != null) {
                        BatteryDoctorApplication.ensureReady();
                        callback.onAdded(0, state);
                    }
                }
                break;

            case 15: {
                // Buckets of the timeout value: up to 15 gives 0, up to 30 gives 1, up to 60 gives
                // 2, up to 120 gives 3, up to 300 gives 4 and anything higher gives 5, so 45 lands
                // in bucket 2.
                int minutes = this.deviceInfo.getScreenOffTimeout();

                if (minutes <= 15) {
                    state.maxItems = 0;
                } else if (minutes > 15 && minutes <= 30) {
                    state.maxItems = 1;
                } else if (minutes > 30 && minutes <= 60) {
                    state.maxItems = 2;
                } else if (minutes > 60 && minutes <= 120) {
                    state.maxItems = 3;
                } else if (minutes > 120 && minutes <= 300) {
                    state.maxItems = 4;
                } else {
                    state.maxItems = 5;
                }
                break;
            }

            default:
                // Unknown type codes return without touching state or callbacks.
                return;
        }

        if (callback != null) {

            if (type == 0) {
                // The battery type makes the application ready before the callback runs; other
                // types call back directly.
                BatteryDoctorApplication.ensureReady();
            }

            callback.onAdded(type, state);

            if (value != 0) {
                callback.onRemoved(type, state);
            }
        }

        // These types chain into a type 14 pass after their callback so the energy figure follows
        // each reported change; early returns above skip the chain.
        if (type == 7 || type == 11 || type == 2 || type == 6 || type == 13 || type == 1 || type == 0 || type == 4
                || type == 3 || type == 12 || type == 15) {
            dispatchUpdate(14);
        }
    }

    @Override
    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Fills every ViewConfig field from fresh readings, using the same mappings as the receiver
     * and dispatchUpdate, without firing callbacks; it returns the shared state object itself, not
     * a copy, and leaves the battery config and snapshot untouched.
     */
    private ViewConfig buildState() {
        this.pendingUpdate = false;
        ViewConfig state = this.state;
        if (this.state != null) {
            switch (getNetworkType()) {
                case 0:
                    state.columns = 3;
                    break;
                case 1:
                    state.columns = 1;
                    break;
                case 2:
                    state.columns = 2;
                    break;
                case 3:
                    state.columns = 0;
                    break;
                case 4:
                    state.columns = 4;
                    break;
                default:
                    state.columns = 4;
                    break;
            }
            if (PowerUtils.isMobileDataOn(this.context)) {
                state.rows = 0;
            } else {
                state.rows = 1;
            }

            int v_bluetooth = this.deviceInfo.getBluetoothState();
            switch (v_bluetooth) {
                case 10:
                    state.padding = 1;
                    break;
                case 11:
                    state.padding = 2;
                    break;
                case 12:
                    state.padding = 0;
                    break;
                case 13:
                    state.padding = 3;
                    break;
                default:
                    state.padding = 4;
                    break;
            }
            ConnectivityManager connMrg = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMrg.getBackgroundDataSetting()) {
                state.offsetY = 0;
            } else {
                state.offsetY = 1;
            }

            // GPS is read here through the location provider setting, while dispatchUpdate type 4
            // uses deviceInfo.isGpsEnabled.
            if (Settings.Secure.isLocationProviderEnabled(this.context.getContentResolver(), LocationManager.GPS_PROVIDER)) {
                state.offsetX = 0;
            } else {
                state.offsetX = 1;
            }

            int brightness = this.deviceInfo.getBrightness();

            if (brightness == -1) {
                state.zoomLevel = 4;
            } else if (brightness <= 25) {
                state.zoomLevel = 0;
            } else if (brightness <= 50) {
                state.zoomLevel = 1;
            } else if (brightness <= 75) {
                state.zoomLevel = 2;
            } else {
                state.zoomLevel = 3;
            }

            state.showIcon = this.deviceInfo.isAutoRotateOn();
            state.showTitle = this.deviceInfo.isSilentMode();
            state.showBorder = this.deviceInfo.isVibrateOn();
            state.autoRefresh = this.deviceInfo.isSyncEnabled();
            state.darkMode = this.deviceInfo.isAirplaneModeOn();
            state.animated = this.deviceInfo.getHapticFeedback() == 1;
            state.updatedAt = PowerStateManager.getTotalEnergy();
            int minutes = this.deviceInfo.getScreenOffTimeout();
            if (minutes <= 15) {
                state.maxItems = 0;
            } else if (minutes > 15 && minutes <= 30) {
                state.maxItems = 1;
            } else if (minutes > 30 && minutes <= 60) {
                state.maxItems = 2;
            } else if (minutes > 60 && minutes <= 120) {
                state.maxItems = 3;
            } else if (minutes > 120 && minutes <= 300) {
                state.maxItems = 4;
            } else {
                state.maxItems = 5;
            }
        }
        return state;
    }

    @Override
    public void requestUpdate(int type) {

        // This re-dispatches the type from current readings.
        dispatchUpdate(type);
    }

    @Override
    public BatteryEstimator getSettings() {
        // Returns the live snapshot object, whose fields keep changing as broadcasts and
        // dispatches arrive.
        return this.snapshot;
    }

    private int getNetworkType() {
        // Obtains a monitor from the factory on every call rather than using deviceInfo, and
        // returns its Wi‑Fi state code, which callers map to columns.
        return BatteryInfo.BatteryMonitorFactory.create(this.context).getWifiState();
    }

    /**
     * Must stay in step with the status mapping in the battery branch, because the change test
     * compares its result against the stored config.level.
     */
    private int mapStatus(int status) {
        if (status == 2) {
            return 0;
        } else if (status == 3) {
            return 1;
        } else if (status == 4) {
            return 2;
        } else if (status == 5) {
            return 3;
        } else {
            return 125;
        }
    }

    private int mapPlugged(int plugged) {

        // This is used only for the battery change test; 0 and anything but 1, 2 and 4 give 125.
        switch (plugged) {

            case 0:
                return 125;

            case 1:
                return 0;

            case 2:
                return 1;

            case 4:
                return 2;
        }
        return 125;

    }

    /**
     * Extends the estimator so each remaining-time query first pulls fresh device readings into
     * the outer snapshot field, which holds this very object.
     */
    public class StatusSnapshot extends BatteryEstimator {
        private void refreshFields() {
            SystemStateMonitor.this.snapshot.acOnline = SystemStateMonitor.this.state.columns == 0;
            SystemStateMonitor.this.snapshot.brightness = SystemStateMonitor.this.deviceInfo.getBrightness();
            SystemStateMonitor.this.snapshot.usbOnline = PowerUtils.isMobileDataOn(SystemStateMonitor.this.context);
            SystemStateMonitor.this.snapshot.gpsOn = SystemStateMonitor.this.deviceInfo.isGpsEnabled();
            SystemStateMonitor.this.snapshot.bluetoothOn = SystemStateMonitor.this.deviceInfo.getBluetoothState() == 12;
            SystemStateMonitor.this.snapshot.screenOn = SystemStateMonitor.this.deviceInfo.isSyncEnabled();
            SystemStateMonitor.this.snapshot.hapticFeedbackOn = SystemStateMonitor.this.deviceInfo.getHapticFeedback() == 1;
            SystemStateMonitor.this.snapshot.keepAwake = SystemStateMonitor.this.deviceInfo.isAirplaneModeOn();
            // usageLevel is always reset to 0, and minLevel takes the raw screen-off timeout value
            // rather than the bucket stored in maxItems.
            SystemStateMonitor.this.snapshot.usageLevel = 0;
            SystemStateMonitor.this.snapshot.minLevel = SystemStateMonitor.this.deviceInfo.getScreenOffTimeout();
            SystemStateMonitor.this.snapshot.muted = PowerUtils.getInstance(SystemStateMonitor.this.context).getBooleanPref("app.smart.mode.killprocess", false);
        }

        @Override
        public long getAdjustedRemaining() {
            // The refresh must come first so the base estimate uses the current readings instead
            // of whatever the last dispatch stored.
            refreshFields();
            return super.getAdjustedRemaining();
        }

        @Override
        public long getUsageLoad() {
            // Brightness here is whatever refreshFields or the last type 7 dispatch stored; this
            // method does not re-read it.
            int brightness = this.brightness;

            // The load steps with the same bucket edges as dispatchUpdate type 7: -1 gives 100, up
            // to 25 gives 0, up to 50 gives 190, up to 75 gives 250 and above that 310, so a
            // reading of 60 gives 250.
            if (brightness == -1) {
                return 100L;
            } else {
                if (brightness <= 25) {
                    return 0L;
                }

                if (brightness <= 50) {
                    return 190L;
                }

                if (brightness <= 75) {
                    return 250L;
                }
            }
            return 310L;
        }

    }
}
