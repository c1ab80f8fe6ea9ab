package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Watches the battery, the radios and the system settings and reports each change by type
 * (0 battery, 1 wifi, 2 mobile data, 3 bluetooth, 4 gps, 6 data switched by the toggles, 7 brightness,
 * 8 ringer, 9 vibrate, 10 rotation, 11 sync, 12 airplane, 13 haptic feedback, 14 energy,
 * 15 screen timeout, 16 screen on, 17 screen off, 18 refresh ui, 19 time tick).
 */
public interface NotiManager {

    void setItems(Map<Integer, ActionListener> items);

    void setItemsWithFlag(Map<Integer, ActionListener> items, boolean hasMachineLock);

    long getUpdateTime();

    void clear();

    PowerConfig getStore();

    void setListener(ConfigListener listener);

    void requestUpdate(int type);

    BatteryEstimator getSettings();

    interface ActionListener {
        void onAdded(int type, ViewConfig state);

        void onRemoved(int type, ViewConfig state);
    }

    interface ConfigListener {
        void onChanged(ViewConfig state);
    }

    class Factory {
        /** A new monitor on every call; each caller registers and clears its own. */
        public static NotiManager create(Context context) {
            return new SystemStateMonitor(context);
        }
    }
}
