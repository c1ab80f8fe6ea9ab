package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device switches the app shows and toggles: wifi, mobile data, airplane, ringer,
 * rotation, brightness, vibrate, gps, sync, bluetooth, screen timeout and haptic feedback.
 */
public class BatteryInfo {
    private final Context context;
    private final ContentResolver resolver;

    BatteryInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
    }

    public static class BatteryMonitorFactory {
        public static BatteryInfo create(Context context) {
            return new BatteryInfo(context);
        }
    }

    /** WifiManager.WIFI_STATE_*: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown. */
    public int getWifiState() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? WifiManager.WIFI_STATE_UNKNOWN : wifi.getWifiState();
    }

    public boolean isAirplaneModeOn() {
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** Whether the device has a mobile network at all. */
    public boolean isMobileNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn != null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    /** 1 mobile data on, 0 off, -1 when the device can't report it. */
    public int getMobileDataState() {
        BaseDataChecker checker = Build.VERSION.SDK_INT < 21
                ? new LegacyMobileDataStateReader(context) : new MobileDataStateReader(context);
        return checker.isMobileDataEnabled();
    }

    public boolean hasSimCard() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Airplane mode was turned on while the mobile radio is still connected. */
    public boolean isAirplaneSwitching() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conn == null ? null : conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return isAirplaneModeOn() && mobile != null && mobile.isConnectedOrConnecting();
    }

    private int getRingerMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
    }

    public boolean isRingerOn() {
        return getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public boolean isSilentMode() {
        return getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public boolean isVibrateOn() {
        return getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                || Settings.System.getInt(resolver, "vibrate_when_ringing", 0) == 1;
    }

    public boolean isAutoRotateOn() {
        return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Brightness in percent, -1 while the brightness follows the light sensor. */
    public int getBrightness() {
        if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return -1;
        }
        return (int) Math.ceil(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255.0f);
    }

    /** Whether automatic brightness can be used: the device has a light sensor. */
    public boolean isAutoBrightness() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /** BluetoothAdapter.STATE_*, Integer.MIN_VALUE without an adapter. */
    public int getBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? Integer.MIN_VALUE : adapter.getState();
    }

    /** Screen-off timeout in seconds. */
    public int getScreenOffTimeout() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000) / 1000;
    }

    /** 1 on, 0 off, -1 unknown. */
    public int getHapticFeedback() {
        return Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1);
    }
}
