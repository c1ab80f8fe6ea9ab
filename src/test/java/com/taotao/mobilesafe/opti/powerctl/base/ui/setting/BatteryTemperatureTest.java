package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.antivirus.autostart.IntelligentSleepServiceBD;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BatteryNotifier;
import unnamed.DefaultPrefs;
import unnamed.NotificationIds;

/** the temperature screen shows live readings and stores switch and threshold; a hot battery posts the notice, whose tap runs a sleep pass. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTemperatureTest {

    @Test
    public void hotBatteryPostsTheNoticeThatStartsTheSleepPass() throws Exception {
        SettingTestSupport.startCoreService();
        SettingTestSupport.battery(50, 2, 2, 376);
        final BatteryTemperatureNotificaiton screen = Robolectric.buildActivity(BatteryTemperatureNotificaiton.class).setup().get();
        assertTrue(SettingTestSupport.until(() ->
                "37.6".equals(((TextView) screen.findViewById(R.id.p_setting_battery_temperature_textview)).getText().toString())));
        assertEquals("电池状态：USB充电", ((TextView) screen.findViewById(R.id.p_setting_battery_status)).getText().toString());

        screen.findViewById(R.id.p_setting_battery_temperature_notification_parent).performClick();
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_battery_temperature_notify_switch", false));
        screen.findViewById(R.id.p_setting_high_battery_value_parent).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.p_battery_temperature_dialog_list);
        shadowOf(list).performItemClick(1);
        assertEquals(45, DefaultPrefs.getInstance().getInt("sp_key_battery_temperature_notify_value", 40));
        assertEquals(screen.getString(R.string.p_setting_battery_temp_notification_discribe, "45℃"),
                ((TextView) screen.findViewById(R.id.p_setting_battery_temp_time_notifi)).getText().toString());

        NotificationManager nm = (NotificationManager) SettingTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        SettingTestSupport.battery(50, 2, 2, 450);
        assertNull(shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE));
        SettingTestSupport.battery(50, 2, 2, 462);
        Notification notice = shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE);
        assertNotNull(notice);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(IntelligentSleepServiceBD.class.getName(), tap.getComponent().getClassName());
        assertTrue(BatteryNotifier.isHighTemperatureIntent(tap));
        // switching off withdraws it
        screen.findViewById(R.id.p_setting_battery_temperature_notification_parent).performClick();
        assertNull(shadowOf(nm).getNotification(NotificationIds.HIGH_TEMPERATURE));
    }
}
