package com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.powersave.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the switch assistant's tiles toggle system settings; the bottom bar opens one-key optimize. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAssistTest {

    private static View tile(SwitchAssitActivity activity, int row, int slot) {
        return activity.findViewById(row).findViewById(slot);
    }

    @Test
    public void tilesToggleSettingsAndBottomBarOptimizes() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        SwitchAssitActivity activity = Robolectric.buildActivity(SwitchAssitActivity.class).setup().get();

        tile(activity, R.id.p_swith_content1, R.id.p_swith_layout_swith1).performClick(); // wifi
        assertEquals(false, wifi.isWifiEnabled());
        tile(activity, R.id.p_swith_content2, R.id.p_swith_layout_swith4).performClick(); // sync
        assertEquals(true, ContentResolver.getMasterSyncAutomatically());
        int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        tile(activity, R.id.p_swith_content3, R.id.p_swith_layout_swith2).performClick(); // screen timeout
        assertEquals(false, timeout == Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        activity.findViewById(R.id.p_swith_assit_bottom_state_parent).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACTION_EXECUTE_POWER_SAVE", next.getAction());
    }
}
