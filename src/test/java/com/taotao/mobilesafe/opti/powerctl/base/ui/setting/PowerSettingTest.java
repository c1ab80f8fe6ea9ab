package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.floatball.FloatBallService;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeNotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.DefaultPrefs;

/** the settings hub stores its switches, starts the float ball and opens each sub-screen. */
@RunWith(RobolectricTestRunner.class)
public class PowerSettingTest {

    private static Class<?> next(PowerSetting activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hubStoresSwitchesStartsTheBallAndOpensEachRow() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<PowerSetting> controller = Robolectric.buildActivity(PowerSetting.class).setup();
        PowerSetting activity = controller.get();

        // charge screen: on by default, a tap stores off
        assertTrue(activity.findViewById(R.id.p_setting_charge_screen_icon).isSelected());
        activity.findViewById(R.id.p_setting_charge_screen).performClick();
        assertFalse(DefaultPrefs.getInstance().getBoolean("sp_key_charging_switch", true));
        assertFalse(activity.findViewById(R.id.p_setting_charge_screen_icon).isSelected());

        // float ball: off stops the service; on (usage access and overlay granted) starts it
        activity.findViewById(R.id.p_setting_float_ball).performClick();
        assertFalse(DefaultPrefs.getInstance().getBoolean("sp_key_float_ball_switch", true));
        assertEquals(FloatBallService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.p_setting_float_ball).performClick();
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_float_ball_switch", false));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(FloatBallService.class.getName(), service.getComponent().getClassName());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        int before = windows.getViews().size();
        ServiceController<FloatBallService> ball = Robolectric.buildService(FloatBallService.class, service).create();
        List<View> shown = windows.getViews();
        assertEquals(before + 1, shown.size());
        assertEquals(R.id.float_ball, shown.get(before).getId());
        ball.destroy();
        assertEquals(before, windows.getViews().size());

        // the rows open their screens
        activity.findViewById(R.id.noti_switch).performClick();
        assertEquals(NotiBarSettingActivity.class, next(activity));
        activity.findViewById(R.id.p_setting_low_power_notify).performClick();
        assertEquals(LowPowerNotifiSetting.class, next(activity));
        activity.findViewById(R.id.p_setting_battery_temperature).performClick();
        assertEquals(BatteryTemperatureNotificaiton.class, next(activity));
        activity.findViewById(R.id.p_setting_news_push).performClick();
        assertEquals(NewsPushSettingActivity.class, next(activity));
        activity.findViewById(R.id.p_setting_about_row).performClick();
        assertEquals(SettingAbout.class, next(activity));
        activity.findViewById(R.id.p_setting_charge_notify).performClick();
        Intent notify = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeNotifyActivity.class, classOf(notify));
        assertNull(next(activity));

        // the charge-notify screen stores what the hub shows on return
        ChargeNotifyActivity notifyScreen = Robolectric.buildActivity(ChargeNotifyActivity.class, notify).setup().get();
        notifyScreen.findViewById(R.id.charge_full_parent).performClick();
        DefaultPrefs.getInstance().putInt("SP_KEY_NO_CHARGE_NOTIFY_BEGIN_HOUR", 22);
        DefaultPrefs.getInstance().putInt("SP_KEY_NO_CHARGE_NOTIFY_BEGIN_MIN", 5);
        DefaultPrefs.getInstance().putInt("SP_KEY_NO_CHARGE_NOTIFY_END_HOUR", 7);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.p_setting_closed),
                ((TextView) activity.findViewById(R.id.p_charge_notify_text)).getText().toString());
        assertEquals(activity.getString(R.string.p_setting_notify_time2, "22:05", "07:00"),
                ((TextView) activity.findViewById(R.id.charge_notify_desc)).getText().toString());
    }
}
