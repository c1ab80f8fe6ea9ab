package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DefaultPrefs;
import unnamed.NotificationIds;

/** the low-power setting stores switch and threshold; the battery watcher posts the notice at it. */
@RunWith(RobolectricTestRunner.class)
public class LowPowerNotifyTest {

    @Test
    public void thresholdPickedOnTheScreenTriggersTheNotice() throws Exception {
        SettingTestSupport.startCoreService();
        LowPowerNotifiSetting screen = Robolectric.buildActivity(LowPowerNotifiSetting.class).setup().get();
        // on by default: the first tap turns it off, the second on again
        screen.findViewById(R.id.p_setting_low_power_notification_parent).performClick();
        assertFalse(DefaultPrefs.getInstance().getBoolean("sp_key_low_power_notify_switch", true));
        screen.findViewById(R.id.p_setting_low_power_notification_parent).performClick();
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_low_power_notify_switch", false));
        screen.findViewById(R.id.p_setting_low_power_value_parent).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.p_low_power_dialog_list);
        shadowOf(list).performItemClick(1);
        assertEquals(20, DefaultPrefs.getInstance().getInt("sp_key_low_power_notify_value", 30));

        NotificationManager nm = (NotificationManager) SettingTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        SettingTestSupport.battery(21, 0, 3, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        SettingTestSupport.battery(20, 0, 3, 300);
        assertNotNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        // plugged in: withdrawn
        SettingTestSupport.battery(20, 2, 2, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        // switched off: withdrawn, and not posted again
        SettingTestSupport.battery(19, 0, 3, 300);
        assertNotNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
        screen.findViewById(R.id.p_setting_low_power_notification_parent).performClick();
        SettingTestSupport.battery(18, 0, 3, 300);
        assertNull(shadowOf(nm).getNotification(NotificationIds.LOW_BATTERY));
    }
}
