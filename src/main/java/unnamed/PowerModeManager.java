/*
 * Captures the device's current power settings into a PowerMode, writes a PowerMode back through
 * PowerSettings, and stores or loads named modes as delimited strings in DefaultPrefs. Three
 * preset names resolve to fixed strings in loadMode, while other names are read from preferences
 * written by saveModeSetting. getNotificationText builds the current mode and matches it against
 * the limit and balance presets. Whether a light sensor exists is checked once, at construction,
 * and gates isAutoBrightness.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

import java.util.List;

public class PowerModeManager {
    /**
     * Fixed for the life of the object; a sensorless device never reports auto brightness.
     */
    private boolean hasLightSensor = false;
     
    public PowerModeManager(){
        // Uses the application context, so construction needs the application to be initialised.
        hasLightSensor = checkLightSensor(BatteryDoctorApplication.getContext());
    }
    
    public PowerMode buildCurrentMode(Context context) {
        PowerMode mode = new PowerMode();
        mode.name = "now";
        mode.key = "mode.now";
        // -1 encodes automatic brightness; otherwise the manual level is stored as a 0 to 100
        // percentage.
        if (isAutoBrightness(context)) {
            mode.brightness = -1;
        } else {
            mode.brightness = this.getBrightnessPercent(context);
        }

        mode.screenTimeout = getScreenTimeoutSeconds(context);

        mode.vibrateMode = getVibrateSetting(context);

        int chargeState = BatteryInfo.BatteryMonitorFactory.create(BatteryDoctorApplication.getContext()).getWifiState();
        // Wifi states 2 and 3 both count as on.
        mode.wifiOn = (chargeState == 3 || chargeState == 2);

        //bluetooth
        int bluetoothStatus = getBluetoothState(context);
        // A turning-on adapter counts as on; a missing adapter gives Integer.MIN_VALUE and counts
        // as off.
        mode.bluetoothOn =  (bluetoothStatus == BluetoothAdapter.STATE_ON 
                || bluetoothStatus == BluetoothAdapter.STATE_TURNING_ON );

        mode.dataOn = PowerUtils.isMobileDataOn(BatteryDoctorApplication.getContext());

        mode.syncOn = isMasterSyncEnabled();

        // Only a setting value of 1 counts as on; 0 or the -1 sentinel for a missing setting give
        // false.
        mode.hapticOn = getHapticFeedback(context) == 1 ? true : false;
        return mode;
    }

    public void applyMode(PowerMode mode) {
        // A null mode is ignored and nothing is written.
        if(mode == null){
            return;
        }

        PowerSettings writer = PowerSettings.Provider.get(BatteryDoctorApplication.getContext());
        BatteryInfo reader = BatteryInfo.BatteryMonitorFactory.create(BatteryDoctorApplication.getContext());

        // Mobile data is left untouched while airplane mode is on; the other settings below are
        // written regardless.
        if (!reader.isAirplaneModeOn()) {
            if (mode.dataOn) {
                writer.setMobileDataEnabled(true);
            } else {
                writer.setMobileDataEnabled(false);
            }
        }

        // -1 from buildCurrentMode or a preset is passed through as-is.
        writer.setBrightnessLevel(mode.brightness);

        writer.setTimeout(mode.screenTimeout);

        writer.setVibrateSetting(mode.vibrateMode);

        writer.setHapticFeedback(mode.hapticOn);
        writer.setWifiEnabled(mode.wifiOn);
        writer.setBluetoothEnabled(mode.bluetoothOn);
        writer.setAutoSync(mode.syncOn);
    }

    public void enableAirplaneMode() {
        BatteryInfo reader = BatteryInfo.BatteryMonitorFactory.create(BatteryDoctorApplication.getContext());
        if (!reader.isAirplaneModeOn()) {
            PowerSettings writer = PowerSettings.Provider.get(BatteryDoctorApplication.getContext());
            writer.setAirplaneMode(true);
        }
    }

    public void saveModeSetting(String key, String settings) {
        DefaultPrefs.getInstance().putString(key, settings);
    }

    /**
     * A null modeName throws on equals, so callers must pass a name.
     */
    public PowerMode loadMode(String modeName) {
        PowerMode mode = null;
        // Preset names always parse their built-in strings, so values saved under these keys are
        // never read here.
        if (modeName.equals("mode.balance")) {
            mode = PowerMode.parse("-1;;30;;1;;true;;false;;true;;false;;false;;balance;;mode.balance");
        } else if (modeName.equals("mode.limit")) {
            mode = PowerMode.parse("25;;15;;2;;false;;false;;false;;false;;false;;limit;;mode.limit");
        } else if (modeName.equalsIgnoreCase("mode.sleep")) {
            mode = PowerMode.parse("25;;30;;2;;false;;false;;false;;false;;false;;sleep;;mode.sleep");
        } else {
            // Any other name comes from preferences; an unsaved name returns null.
            String modeSettings = DefaultPrefs.getInstance().getString(modeName, null);
            if (modeSettings != null) {
                mode = PowerMode.parse(modeSettings);
            }
        }
        return mode;
    }

    public void saveDefaultMode(String modeName) {
        // Stores the same preset strings used by loadMode; names other than the three presets are
        // ignored, and matching here is exact for all three.
        if (modeName.equals("mode.balance")) {
            DefaultPrefs.getInstance().putString("mode.balance", "-1;;30;;1;;true;;false;;true;;false;;false;;balance;;mode.balance");
        } else if (modeName.equals("mode.limit")) {
            DefaultPrefs.getInstance().putString("mode.limit", "25;;15;;2;;false;;false;;false;;false;;false;;limit;;mode.limit");
        } else if (modeName.equals("mode.sleep")) {
            DefaultPrefs.getInstance().putString("mode.sleep", "25;;30;;2;;false;;false;;false;;false;;false;;sleep;;mode.sleep");
        }
    }

    /**
     * Builds a label for the current settings: the limit text if they match the limit preset, else
     * the balance text if they match balance, else the no-setting text.
     */
    public String getNotificationText() {
        Context context = BatteryDoctorApplication.getContext();
        PowerMode currentMode = buildCurrentMode(context);
        
        // Both presets come from built-in strings, so the null checks depend only on
        // PowerMode.parse.
        PowerMode balanceModeSetting = loadMode("mode.balance");
        String profile = null;
        if (balanceModeSetting == null) {
            profile = context.getString(R.string.p_noti_no_setting);
        } else {
            PowerMode limitModeSetting = loadMode("mode.limit");
            if (limitModeSetting == null) {
                profile = context.getString(R.string.p_noti_no_setting);
            } else if (PowerMode.isSameMode(currentMode, limitModeSetting)) {
                profile = context.getString(R.string.p_limit_mode);
            } else if (PowerMode.isSameMode(currentMode, balanceModeSetting)) {
                profile = context.getString(R.string.p_setting_balance_mode);
            } else {
                profile = context.getString(R.string.p_noti_no_setting);
            }
        }

        return profile;
    }



    /**
     * Get the brightness as a percentage from 0 to 100
     */
    public int getBrightnessPercent(Context context) {
        int result = readBrightness(context);

        return result;
    }

    private int readBrightness(Context context) {
        int  brightness = android.provider.Settings.System .getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        // The raw 0 to 255 value is scaled up to a percentage, e.g. 128 gives ceil(50.2) = 51 and
        // 255 gives 100; a missing setting gives 0.
        int brightnessPercent = (int) Math.ceil((brightness * 100)/ 255.0f);
        return brightnessPercent;
    }


    public boolean isAutoBrightness(Context context) {
        boolean automicBrightness = false;
        int screenBrightnessMode;
        // Without a light sensor the setting is not read and the answer is false.
        if (hasLightSensor) {
            try {
                screenBrightnessMode = android.provider.Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
                automicBrightness = (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } catch (Settings.SettingNotFoundException e) {
                automicBrightness = false;
            }
        }

        return automicBrightness;
    }
    
    public int getScreenTimeoutSeconds(Context context) {
        // Milliseconds become whole seconds, e.g. 30000 gives 30; a missing setting gives -1 /
        // 1000, which truncates to 0.
        int timeout = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1) / 1000;

        return timeout;
    }

    public int getVibrateSetting(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int vibration = audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

        return vibration;
    }

    public int getBluetoothState(Context context) {
        // Integer.MIN_VALUE signals no Bluetooth adapter and matches no BluetoothAdapter state.
        int state = Integer.MIN_VALUE;
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            state = bluetoothAdapter.getState();
        }
        return state;
    }

    public boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public int getHapticFeedback(Context context) {
        // -1 marks a missing setting, which buildCurrentMode treats as off.
        int hapticFeedback = -1;
        try {
            hapticFeedback = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            hapticFeedback = -1;
        }
        return hapticFeedback;
    }

    public boolean checkLightSensor(Context context) {
        SensorManager sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sManager.getSensorList(Sensor.TYPE_LIGHT);
        // True only when at least one light sensor is listed.
        return !((sensors == null) || (sensors.size() <= 0));
    }
}
