package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.SettingTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rules the settings jobs rest on: the state monitor's events, the toggle cycles and the charge time left. */
@RunWith(RobolectricTestRunner.class)
public class StateMonitorRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();

    private NotiManager monitor(int... types) {
        NotiManager monitor = NotiManager.Factory.create(context);
        HashMap<Integer, NotiManager.ActionListener> listeners = new HashMap<>();
        for (int type : types) {
            listeners.put(type, new NotiManager.ActionListener() {
                public void onAdded(int type, ViewConfig state) {
                    events.add(type);
                }

                public void onRemoved(int type, ViewConfig state) {
                }
            });
        }
        monitor.setItemsWithFlag(listeners, true);
        return monitor;
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level, int plugged, int temperature) {
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("plugged", plugged).putExtra("status", plugged == 0 ? 3 : 2).putExtra("temperature", temperature));
    }

    @Test
    public void toggleBroadcastReachesTheMonitorAsAMobileDataUpdate() {
        monitor(2, 6);
        send(new Intent("com.taotao.mobilesafe.net.work.changed_customer"));
        assertTrue(events.contains(2));
    }

    @Test
    public void hotBatteryNoticeIsShownAtMostEveryHalfHour() throws Exception {
        SettingTestSupport.startCoreService();
        DefaultPrefs.getInstance().putBoolean("sp_key_battery_temperature_notify_switch", true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        battery(50, 0, 420);
        assertNotNull(shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE));
        battery(51, 0, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE));
        battery(52, 0, 420);
        assertNull(shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE));
    }

    @Test
    public void lowBatteryNoticeFollowsThresholdAndSwitch() {
        monitor(0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // defaults: on, 30 %
        battery(31, 0, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        battery(30, 0, 300);
        assertNotNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        battery(35, 0, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        DefaultPrefs.getInstance().putBoolean("sp_key_low_power_notify_switch", false);
        battery(10, 0, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
    }

    @Test
    public void togglesCycleBrightnessAndTimeoutAndFlipRotationByItsOwnState() {
        ContentResolver resolver = context.getContentResolver();
        PowerConfig toggles = monitor(7).getStore();
        // from automatic: 25, 50, 75, 100, then 26 on a device without a light sensor
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        int[] expected = {25, 50, 75, 100, 26};
        for (int percent : expected) {
            toggles.toggleBrightness();
            assertEquals(percent, BatteryInfo.BatteryMonitorFactory.create(context).getBrightness(), 1);
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        for (int seconds : new int[]{30, 60, 120, 300, 600, 15}) {
            toggles.setScreenTimeout();
            assertEquals(seconds * 1000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        }
        // sync on, rotation off: the rotation toggle turns rotation on
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        toggles.toggleAutoRotate();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void chargeTimeLeftIsTheRemainingPercentsAtTheAverageStep() {
        ChargeSession session = ChargeSession.getInstance(context);
        session.onBatteryChanged(50, 49, 1, 2);
        SystemClock.sleep(60000);
        session.onBatteryChanged(51, 50, 1, 2);
        SystemClock.sleep(120000);
        session.onBatteryChanged(52, 51, 1, 2);
        // steps of 60 s and 120 s average 90 s: 48 % left take 72 minutes
        assertEquals(72, session.getLastUpdateTime());
        session.onBatteryChanged(52, 52, 0, 3);
        assertEquals(0, session.getLastUpdateTime());
    }

    @Test
    public void wirelessChargingAndAFullBatteryAreTheirOwnStates() {
        final List<BatteryState> seen = new ArrayList<>();
        HashMap<Integer, NotiManager.ActionListener> listeners = new HashMap<>();
        listeners.put(0, new NotiManager.ActionListener() {
            public void onAdded(int type, ViewConfig state) {
                seen.add(state.config);
            }

            public void onRemoved(int type, ViewConfig state) {
            }
        });
        NotiManager.Factory.create(context).setItemsWithFlag(listeners, true);
        // BatteryManager: plugged 4 is wireless, status 5 is full
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("scale", 100)
                .putExtra("plugged", 4).putExtra("status", 5));
        BatteryState state = seen.get(seen.size() - 1);
        assertEquals(2, state.plugType);   // wireless, not "unplugged" (125)
        assertEquals(3, state.level);      // full, not "charging" (0)
    }
}
