/*
 * Declares setters for device settings that affect power use: screen timeout, vibration,
 * brightness, ringer, sync, haptics, rotation and the radios. Provider.get returns the
 * implementation from PowerSettingsImpl.get for a context.
 */
package unnamed;

import android.content.Context;

public interface PowerSettings {

    void setTimeout(int timeout);

    void setVibrateSetting(int setting);

    void setBrightnessLevel(int level);

    void setRingerOn(boolean enabled);

    void setAutoSync(boolean auto);

    void setHapticFeedback(boolean enabled);

    void setAutoRotate(boolean enabled);

    void setVibrateOn(boolean enabled);

    boolean setWifiEnabled(boolean enabled);

    boolean setMobileDataEnabled(boolean enabled);

    boolean setBluetoothEnabled(boolean enabled);

    boolean setAirplaneMode(boolean enabled);

    public static class Provider {
        public static PowerSettings get(Context context) {
            return PowerSettingsImpl.get(context);
        }
    }
}
