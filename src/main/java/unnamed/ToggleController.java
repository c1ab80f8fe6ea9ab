/*
 * Implements quick-setting toggles that read state through BatteryInfo, write the opposite through
 * PowerSettings and usually ask the SystemStateMonitor to dispatch a numbered update. Each toggle
 * returns at once unless the constructor got non-null context, reporter and listener, which is
 * what sets enabled. Mobile data and airplane mode changes also notify the ToggleListener, and
 * when the writer refuses a change the user is sent to a settings screen. Brightness and screen
 * timeout step through fixed cycles instead of flipping.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

public class ToggleController implements PowerConfig {
    protected static final String TAG = ToggleController.class.getSimpleName();
    protected PowerSettings writer = null;
    protected BatteryInfo reader = null;
    protected SystemStateMonitor reporter = null;
    /**
     * True only when all three constructor arguments were non-null; every toggle checks it first.
     */
    protected boolean enabled = false;
    protected Context context = null;
    protected Vibrator vibrator = null;
    protected ToggleListener listener;
    public ToggleController(Context context, SystemStateMonitor reporter, ToggleListener listener) {
        // On any null argument every field keeps its default and the object stays disabled.
        if (reporter == null || context == null || listener == null) {
            return;
        }
        
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        writer = PowerSettings.Provider.get(context);
        reader = BatteryInfo.BatteryMonitorFactory.create(context);

        this.reporter = reporter;
        this.enabled = true;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void toggleWifi() {
        if (!this.enabled) {
            return;
        }

        // Only states 3 and 1 are acted on; any other state leaves wifi alone, and no update is
        // dispatched.
        int wifiState = reader.getWifiState();
        if (wifiState == 3) {
            writer.setWifiEnabled(false);

        } else if (wifiState == 1) {
            writer.setWifiEnabled(true);
        } 
    }

    @Override
    public void toggleBrightness() {
        if (!this.enabled) {
            return;
        }

        int brightnessLevel = reader.getBrightness();
        int change = 25;
        // Steps up 25 to 50 to 75 to 100; from above 75 it goes to auto if auto brightness is on,
        // else to 26, so a manual cycle runs 26, 75, 100, 26. An unreadable level (-1) sets 25.
        if (brightnessLevel != -1) {
            if (brightnessLevel <= 25) {
                change = 50;
            } else if (brightnessLevel <= 50) {
                change = 75;
            } else if (brightnessLevel <= 75) {
                change = 100;
            } else {
                if (reader.isAutoBrightness()) {
                    change = -1; //auto brightness
                } else {
                    change = 26;
                }
            }
        }

        // -1 is written only while auto brightness is still reported on; a 0 to 100 level is
        // always written.
        if ((change == -1 && reader.isAutoBrightness())
                || (change >= 0 && change <= 100)) {
            writer.setBrightnessLevel(change);
        }

        // Dispatched even when nothing was written.
        reporter.dispatchUpdate(7);
    }

    @Override
    public void toggleVibrate() {
        if (!this.enabled) {
            return;
        }

        if (reader.isVibrateOn()) {
            writer.setVibrateOn(false);
        } else {
            writer.setVibrateOn(true);
        }

        // Vibrate and ringer states affect each other, so both updates are sent, 9 before 8 here.
        reporter.dispatchUpdate(9);
        reporter.dispatchUpdate(8);
    }

    @Override
    public void toggleRinger() {
        if (!this.enabled) {
            return;
        }

        if (reader.isRingerOn()) {
            writer.setRingerOn(false);
        } else {
            writer.setRingerOn(true);
            if (vibrator != null) {
                // No initial delay, one 100 ms pulse, and -1 means no repeat.
                vibrator.vibrate(new long[] { 0, 100 }, -1);
            }
        }

        reporter.dispatchUpdate(8);
        reporter.dispatchUpdate(9);
    }

    @Override
    public void toggleAutoRotate() {
        if (!this.enabled) {
            return;
        }

        if (reader.isAutoRotateOn()) {
            writer.setAutoRotate(false);
        } else {
            writer.setAutoRotate(true);
        }

        reporter.dispatchUpdate(10);
    }

    @Override
    public void setDefaultDataSim(int slot) {
        // Only broadcasts the slot; unlike the toggles, this does not check enabled.
        SimUtils.sendDefaultSimBroadcast(context, slot);
    }

    @Override
    public void toggleMobileData() {
        if (!this.enabled) {
            return;
        }

        // The current state comes from PowerUtils, not from reader.
        if (PowerUtils.isMobileDataOn(context)) {
            if (writer.setMobileDataEnabled(false)) {
                listener.onSecondaryChanged(false);
            }  else {
                // When the writer refuses, the wireless settings screen opens and the method
                // returns before dispatching.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        } else {
            if (writer.setMobileDataEnabled(true)) {
                listener.onSecondaryChanged(true);
            } else {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        reporter.dispatchUpdate(2);
    }

    @Override
    public void toggleBluetooth() {
        if (!this.enabled) {
            return;
        }

        int bluetoothStatus = reader.getBluetoothState();
        // Only fully on or fully off states are toggled; transitional states are ignored, and an
        // exception while disabling is swallowed.
        if (bluetoothStatus == BluetoothAdapter.STATE_ON) {
            try {
                writer.setBluetoothEnabled(false);
            } catch (Exception e) {}
        } else if (bluetoothStatus == BluetoothAdapter.STATE_OFF) {
            writer.setBluetoothEnabled(true);
        }
    }

    @Override
    public void toggleAutoSync() {
        if (!this.enabled) {
            return;
        }
        if (reader.isSyncEnabled()) {
            writer.setAutoSync(false);
        } else {
            writer.setAutoSync(true);
        }
        reporter.dispatchUpdate(11);
    }

    @Override
    public void toggleAirplaneMode() {
        if (!this.enabled) {
            return;
        }

        // Leaving airplane mode first tries to turn mobile data off and reports that to
        // onPrimaryChanged.
        if (reader.isAirplaneModeOn()) {
            if (writer.setMobileDataEnabled(false)) {
                listener.onPrimaryChanged(false);
            }

            // A refused airplane mode change opens a settings screen instead; no update is
            // dispatched on either path.
            if (!writer.setAirplaneMode(false)) {
                openDataSettings();
                return;
            }
        } else {
            if (!writer.setAirplaneMode(true)) {
                openDataSettings();
                return;
            }
        }
    }

    @Override
    public void setScreenTimeout() {
        if (!enabled) {
            return;
        }
        int timeout = 30;
        // 15 seconds, 30 seconds, 1 min, 2 mins, 5mins, 10 mins
        int currentTimeout = reader.getScreenOffTimeout();
        // Trace: 45 falls in 31 to 60 and becomes 120; anything at or below 15, including 0 or
        // negatives, becomes 30; anything above 300 wraps to 15.
        if (currentTimeout <= 15) {
            timeout = 30;
        } else if (currentTimeout > 15 && currentTimeout <= 30) {
            timeout = 60;
        } else if (currentTimeout > 30 && currentTimeout <= 60) {
            timeout = 120;
        } else if (currentTimeout > 60 && currentTimeout <= 120) {
            timeout = 300;
        } else if (currentTimeout > 120 && currentTimeout <= 300) {
            timeout = 600;
        } else {
            timeout = 15;
        }

        writer.setTimeout(timeout);

        reporter.dispatchUpdate(15);

    }

    private void openDataSettings() {
        // One specific brand and model substring opens a vendor settings class; a launch failure
        // is ignored.
        if ("huawei".equals(BuildUtil.getBrand()) && BuildUtil.getModel().indexOf("mt2-c00") != -1) {
            Intent intent = new  Intent();
            intent.setClassName("com.android.settings", "com.android.settings.HWSettings");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }

        } else if (BuildUtil.isEmotionUi16() || BuildUtil.isEmotionUi20() || BuildUtil.isEmui23()) {
            // For the UI versions BuildUtil detects, the general settings screen opens instead.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                // All other devices get the airplane mode screen, with a toast when it cannot be
                // launched.
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            } catch (Exception e) {
                Utils.showToast(BatteryDoctorApplication.getContext(), R.string.p_air_mode_not_support, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * onPrimaryChanged is called by toggleAirplaneMode and onSecondaryChanged by toggleMobileData,
     * each with the new on state.
     */
    public interface ToggleListener {
        // Changes the state of primary data
        public void onPrimaryChanged(boolean paramBoolean);

        // Changes the state of secondary data
        public void onSecondaryChanged(boolean paramBoolean);
    }
}
