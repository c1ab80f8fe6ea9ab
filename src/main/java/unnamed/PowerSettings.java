package unnamed;

import android.content.Context;

public interface PowerSettings {

    void setTimeout(int timeout);

    void setThreshold(int threshold);

    void setBrightnessLevel(int level);

    void setWifiEnabled(boolean enabled);

    void setAutoMode(boolean auto);

    void setVibrate(boolean vibrate);

    void setSyncEnabled(boolean enabled);

    void setNotifyEnabled(boolean enabled);

    boolean isPowerSaving(boolean enabled);

    boolean isScreenOn(boolean enabled);

    boolean isLocked(boolean enabled);

    boolean isNightMode(boolean enabled);

    /**
     * Single access point; returns whatever PowerSettingsImpl.get gives for the context.
     */
    public static class Provider {
        public static PowerSettings get(Context context) {
            return PowerSettingsImpl.get(context);
        }
    }
}
