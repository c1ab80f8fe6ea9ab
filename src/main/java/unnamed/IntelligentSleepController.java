/*
 * Keeps the on/off state of a sleep feature in shared preferences and writes per-package rules
 * into a content provider. A single instance is built lazily. Its enabled flag is read from
 * preferences once, at construction, and after that changes only through setEnabled, which updates
 * both the field and the preference. recordScreenOff stores a timestamp that checkAndStartSleep
 * later reads. checkAndStartSleep starts IntelligentSleepServiceBD with EXTRA_MSG_TYPE 1 only when
 * the feature is enabled, more than a minute has passed since that timestamp, and a remote check
 * reports the service is not running.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.taotao.antivirus.autostart.IntelligentSleepProviderBD;
import com.taotao.antivirus.autostart.IntelligentSleepServiceBD;

public class IntelligentSleepController {

    private static IntelligentSleepController instance;

    private Context context = BatteryDoctorApplication.getContext();
    /**
     * Defaults to true when the preference has never been written. Because it is read only once,
     * preference writes made elsewhere later never reach this field.
     */
    private boolean  enabled = DefaultPrefs.getInstance().getBoolean("preference_intelligentsleep_switch", true);

    public static final String INTENT_PARAM = "EXTRA_MSG_TYPE";
    public static final int TYPE_DO = 1;

    public static final String sp_key_kill_app_num = "sp_key_kill_app_num";


    private IntelligentSleepController() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public synchronized static IntelligentSleepController getInstance() {
        if (instance == null) {
            instance = new IntelligentSleepController();
        }

        return instance;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 设置功能开关
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        DefaultPrefs.getInstance().putBoolean("preference_intelligentsleep_switch", enabled);
    }

    public boolean setPackageEnabled(String packageName, boolean enabled) {
        if (packageName == null) {
            return false;
        }
        return insertPackageRule(packageName, enabled);
    }

    public boolean setPackageEnabledLogged(String packageName, boolean enabled) {
        if (packageName == null) {
            return false;
        }
        return insertPackageRuleLogged(packageName, enabled);
    }

    /**
     * Inserts one row with _extra set to 0 for enabled or 1 for disabled, and _user_force set to
     * 1. A thrown exception is swallowed and, like a null result Uri, makes the method return
     * false.
     */
    private boolean insertPackageRule(String packageName, boolean enabled) {
        ContentValues cv = new ContentValues();
        cv.put("_package", packageName);
        cv.put("_extra", enabled ? 0 : 1);
        cv.put("_user_force", 1);
        boolean succeed = true;
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(IntelligentSleepProviderBD.CONTENT_URI, cv);
        } catch (Exception e) {
        }
        if (uri == null) {
            succeed = false;
        }
        return succeed;
    }

    /**
     * Same insert, except that enabled maps to _extra 2 instead of 0 (disabled is still 1). A
     * thrown exception has its stack trace printed before false is returned.
     */
    private boolean insertPackageRuleLogged(String packageName, boolean enabled) {
        ContentValues cv = new ContentValues();
        cv.put("_package", packageName);
        cv.put("_extra", enabled ? 2 : 1);
        cv.put("_user_force", 1);
        boolean succeed = true;
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(IntelligentSleepProviderBD.CONTENT_URI, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            succeed = false;
        }
        return succeed;
    }

    public void recordScreenOff() {
        // Stored as wall-clock milliseconds; checkAndStartSleep compares the current time against
        // it to require at least a minute's gap.
        DefaultPrefs.getInstance().putLong("preference_intelligent_screen_time", System.currentTimeMillis());

        boolean running = isSleepServiceRunning();

        if (!running) {
            stopSleepService();
        }
    }

    /**
     * Starts the sleep service when enabled and more than a minute has passed since the recorded time.
     */
    public void checkAndStartSleep() {
        // With the default of 0, the gap equals the whole current epoch time, so the one-minute
        // condition always holds when no time was stored.
        long lastScreenOffTime = DefaultPrefs.getInstance().getLong("preference_intelligent_screen_time", 0);

        boolean running = isSleepServiceRunning();

        // Math.abs makes a backward clock change count as elapsed time. Example: stored 500000,
        // now 410000, abs gives 90000, which is over the 60000 limit, so the service may start.
        if (enabled && Math.abs(System.currentTimeMillis() - lastScreenOffTime) > 60 * 1000 && !running) {
            startSleepService();
        }
    }


    /**
     * False while the sleep service is not registered or cannot be reached.
     */
    private boolean isSleepServiceRunning() {
        try {
            IntelligentSleepData service = IntelligentSleepClient.getSleepService();
            if (service != null) {
                // Running here means whatever the remote object's isEnabled returns; a
                // RemoteException falls through to false.
                return service.isEnabled();
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    private void startSleepService() {
        Intent intent = createSleepIntent();
        // TYPE_DO under EXTRA_MSG_TYPE is the only extra sent on start; the stop intent carries no
        // extra.
        intent.putExtra(INTENT_PARAM, TYPE_DO);

        try {
            BatteryDoctorApplication.getContext().startService(intent);
        } catch (Exception e) {

        }

    }

    private void stopSleepService() {
        Intent intent = createSleepIntent();

        try {
            BatteryDoctorApplication.getContext().stopService(intent);
        } catch (Exception e) {

        }
    }

    private Intent createSleepIntent() {
        return new Intent(context, IntelligentSleepServiceBD.class);
    }

    public static void setKilledAppCount(int count) {
        DefaultPrefs.getInstance().putInt(sp_key_kill_app_num, count);
    }

    public static void resetKilledAppCount() {
        DefaultPrefs.getInstance().putInt(sp_key_kill_app_num, 0);
    }

}
