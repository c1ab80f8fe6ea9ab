/*
 * A lazily created singleton that reads and writes preferences through DefaultPrefs, committing
 * each write at once. Alongside it are static helpers for Wi-Fi and mobile data state, an
 * APN-name-to-proxy lookup, a model-name check, a reflective notification flag, and a battery
 * capacity with a fallback.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.lang.reflect.Field;

public class PowerUtils {

    private static final String TAG = PowerUtils.class.getSimpleName();

    private static PowerUtils instance;

    private DefaultPrefs prefs;

    private PowerUtils(Context context) {
        this.prefs = DefaultPrefs.getInstance();
    }

    /**
     * The first call creates the instance and later calls return it whatever context they pass;
     * the context is not kept.
     */
    public static PowerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PowerUtils(context);
        }
        return instance;
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        boolean result = prefs.getBoolean(key, defValue);
        return result;
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void resetChargingState() {
        // Stores the current time and a term of 0 in one commit, so both keys change together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("app.healful.charging.timestamp", System.currentTimeMillis());
        editor.putInt("app.healful.charging.term", 0);
        editor.commit();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null info counts as not connected.
        if (info != null) {
            return info.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Maps an APN name to its proxy address, or "&lt;none&gt;" when the APN uses no proxy.
     */
    public static String getApnProxy(String name) {
        String proxy = new String("<none>");
        if ("cmwap".equals(name)) {
            proxy = "0.0.0.0:80";
        } else if ("cmnet".equals(name)) {
            proxy = "<none>";
        } else if ("uniwap".equals(name)) {
            proxy = "0.0.0.0:80";
        } else if ("uninet".equals(name)) {
            proxy = "<none>";
        } else if ("ctwap".equals(name)) {
            proxy = "0.0.0.0:80";
        } else if ("ctnet".equals(name)) {
            proxy = "<none>";
        } else if ("3gwap".equals(name)) {
            proxy = "0.0.0.0:80";
        } else if ("3gnet".equals(name)) {
            proxy = "<none>";
        }
        return proxy;
    }

    /**
     * False without a mobile network or in airplane mode.
     */
    public static boolean isMobileDataOn(Context context) {
        BatteryInfo battery = BatteryInfo.BatteryMonitorFactory.create(context);
        boolean dataOn = false;
        if (battery.isMobileNetworkAvailable()) {
            if (!battery.isAirplaneModeOn()) {
                // Only a mobile data state of exactly 1 counts as on.
                dataOn = battery.getMobileDataState() == 1;
            }
        }
        return dataOn;
    }

    public static boolean isMeizuDevice() {
        // Compares Build.MODEL against a fixed list of model strings, ignoring case; any other
        // model returns false.
        return Build.MODEL.equalsIgnoreCase("meizu_m9") || Build.MODEL.equalsIgnoreCase("m9")
                || Build.MODEL.equalsIgnoreCase("meizu mx") || Build.MODEL.equalsIgnoreCase("mx")
                || Build.MODEL.equalsIgnoreCase("M032") || Build.MODEL.equalsIgnoreCase("M030")
                || Build.MODEL.equalsIgnoreCase("meizu mx2") || Build.MODEL.equalsIgnoreCase("mx2")
                || Build.MODEL.equalsIgnoreCase("M040") || Build.MODEL.equalsIgnoreCase("M045")
                || Build.MODEL.equalsIgnoreCase("meizu mx3") || Build.MODEL.equalsIgnoreCase("mx3");
    }

    public static void setNotificationInternalApp(Notification n) {
        try {
            // Sets the private Notification field "internalApp" to 1 by reflection. If the field
            // is absent or access fails, the exception is swallowed and the notification is left
            // as it was.
            Field internalAppF = Notification.class.getDeclaredField("internalApp");
            internalAppF.setAccessible(true);
            internalAppF.set(n, new Integer(1));
        } catch (Exception e) {
        }
    }

    public int getDesignCapacity() {
        int designCapacity = Utils.getBatteryCapacity();
        // A reported capacity of zero or less is replaced by 2000.
        return designCapacity <= 0 ? 2000 : designCapacity;
    }
}
