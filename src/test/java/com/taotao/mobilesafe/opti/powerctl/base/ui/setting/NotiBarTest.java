package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DefaultPrefs;

/**
 * the bar settings switch the persistent notification on and pick its style; in the switch
 * style a slot tap goes through NotiBarSwitchReceiver to the toggle controller and flips the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class NotiBarTest {

    private static Notification bar(final ServiceController<CoreService> service) throws Exception {
        SettingTestSupport.until(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void barIsPostedInBothStylesAndASlotTapTogglesRotation() throws Exception {
        ServiceController<CoreService> service = SettingTestSupport.startCoreService();
        SettingTestSupport.battery(57, 0, 3, 300);
        NotiBarSettingActivity screen = Robolectric.buildActivity(NotiBarSettingActivity.class).setup().get();

        // on: stored true, the bar comes up in the shortcut style
        DefaultPrefs.getInstance().putInt("sp_key_noti_bar_style", 0);
        screen.findViewById(R.id.noti_switch).performClick();
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_notity_switch", false));
        Notification shortcut = bar(service);
        assertEquals(R.layout.notification_shortcut, shortcut.contentView.getLayoutId());

        // style 1 picked on the screen: the bar is redrawn with the four switch slots
        screen.findViewById(R.id.noti_bar_style).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.p_setting_noti_dialog_list);
        shadowOf(list).performItemClick(1);
        assertEquals(1, DefaultPrefs.getInstance().getInt("sp_key_noti_bar_style", 0));
        assertTrue(SettingTestSupport.until(() -> shadowOf(service.get()).getLastForegroundNotification()
                .contentView.getLayoutId() == R.layout.notification_switch));
        Notification switches = shadowOf(service.get()).getLastForegroundNotification();

        // slot 4 holds rotation (bit 8) by default: tapping it flips the system setting
        ContentResolver resolver = SettingTestSupport.context().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        View bar = switches.contentView.apply(SettingTestSupport.context(), new FrameLayout(SettingTestSupport.context()));
        bar.findViewById(R.id.noti_switch4).performClick();
        assertTrue(SettingTestSupport.until(() ->
                Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1));

        // off: stored false and the bar is taken down
        screen.findViewById(R.id.noti_switch).performClick();
        assertEquals(false, DefaultPrefs.getInstance().getBoolean("sp_key_notity_switch", true));
        assertTrue(SettingTestSupport.until(() -> shadowOf(service.get()).isForegroundStopped()));
        assertNotNull(switches);
    }
}
