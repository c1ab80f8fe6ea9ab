package com.taotao.mobilesafe.opti.powerctl.base.ui.powermode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppScanner;
import unnamed.DefaultPrefs2;

/** choosing a mode on the power-save mode screen writes its settings to the device. */
@RunWith(RobolectricTestRunner.class)
public class PowerSaveModeTest {

    /** Runs the main looper until the list (filled by background tasks) shows a row with this title. */
    public static int waitForRow(ListView list, String title) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
                if (title.equals(((AppScanner.AppEntry) list.getAdapter().getItem(row)).title)) {
                    return row;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void choosingLongStandbyAppliesItsSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);

        PowerSaveModeActivity activity = Robolectric.buildActivity(PowerSaveModeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.p_power_mode_list);
        int row = waitForRow(list, activity.getString(R.string.power_save_mode_long));
        // the smart entry carries the device's current settings under its own key
        AppScanner.AppEntry smart = (AppScanner.AppEntry) list.getAdapter().getItem(
                waitForRow(list, activity.getString(R.string.power_save_mode_smart)));
        assertEquals(600, smart.mode.screenTimeout);
        assertEquals("mode.balance", smart.mode.key);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // long standby: 25% brightness, 15 s timeout, wifi, bluetooth, sync and haptic off
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(63, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("LIMITE", DefaultPrefs2.getStringPref(context, "SAVE_MODE_KEY"));
    }
}
