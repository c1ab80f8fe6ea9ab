package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Writes the system switches. The boolean methods return whether the change was made.
 */
public class PowerSettingsImpl implements PowerSettings {
    private final Context context;
    private final ContentResolver resolver;

    private PowerSettingsImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
    }

    public static PowerSettings get(Context context) {
        return new PowerSettingsImpl(context);
    }

    private boolean putSystemInt(String name, int value) {
        try {
            return Settings.System.putInt(resolver, name, value);
        } catch (Exception e) {
            return false;
        }
    }

    /** Screen-off timeout in seconds. */
    @Override
    public void setTimeout(int timeout) {
        putSystemInt(Settings.System.SCREEN_OFF_TIMEOUT, timeout * 1000);
    }

    @Override
    public void setVibrateSetting(int setting) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && setting >= 0) {
            audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, setting);
        }
    }

    /** Brightness in percent; -1 hands the brightness to the light sensor. */
    @Override
    public void setBrightnessLevel(int level) {
        if (level == -1) {
            putSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            return;
        }
        putSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        putSystemInt(Settings.System.SCREEN_BRIGHTNESS, Math.max(1, Math.min(255, level * 255 / 100)));
    }

    @Override
    public void setRingerOn(boolean enabled) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setRingerMode(enabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public void setAutoSync(boolean auto) {
        ContentResolver.setMasterSyncAutomatically(auto);
    }

    @Override
    public void setHapticFeedback(boolean enabled) {
        putSystemInt(Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
    }

    @Override
    public void setAutoRotate(boolean enabled) {
        putSystemInt(Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    @Override
    public void setVibrateOn(boolean enabled) {
        putSystemInt("vibrate_when_ringing", enabled ? 1 : 0);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audio.setRingerMode(enabled ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public boolean setWifiEnabled(boolean enabled) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            return wifi != null && wifi.setWifiEnabled(enabled);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setMobileDataEnabled(boolean enabled) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(conn, enabled);
            return true;
        } catch (Exception e) {
            // ignore, try the telephony service
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getMethod("setDataEnabled", boolean.class);
            method.invoke(tm, enabled);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            return enabled ? adapter.enable() : adapter.disable();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setAirplaneMode(boolean enabled) {
        try {
            boolean done = Build.VERSION.SDK_INT >= 17
                    ? Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0)
                    : Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
            if (done) {
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", enabled);
                context.sendBroadcast(intent);
            }
            return done;
        } catch (Exception e) {
            return false;
        }
    }
}
