package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.AutoLowBettryMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppScanner;
import unnamed.BatteryServiceProxy;
import unnamed.DefaultPrefs;

/** smart save opens the low-battery mode screen and hands its switch state back. */
@RunWith(RobolectricTestRunner.class)
public class SmartSaveTest {

    @Test
    public void lowBatterySwitchComesBack() throws Exception {
        DefaultPrefs.getInstance().putBoolean("sp_key_low_mode_switch", false);
        SmartSaveActivity smart = Robolectric.buildActivity(SmartSaveActivity.class).setup().get();
        smart.findViewById(R.id.p_smart_save_low_power).performClick();
        ShadowActivity.IntentForResult request = shadowOf(smart).getNextStartedActivityForResult();
        assertEquals(AutoLowBettryMode.class.getName(), request.intent.getComponent().getClassName());

        AutoLowBettryMode low = Robolectric.buildActivity(AutoLowBettryMode.class, request.intent).setup().get();
        TextView modeName = (TextView) low.findViewById(R.id.p_auto_setting_low_bettery_mode_userful);
        for (int i = 0; i < 500 && modeName.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        low.findViewById(R.id.p_auto_setting_low_bettery_mode_parent).performClick();
        low.onBackPressed();

        shadowOf(smart).receiveResult(request.intent, shadowOf(low).getResultCode(), shadowOf(low).getResultIntent());
        Intent result = shadowOf(smart).getResultIntent();
        assertTrue(result.getBooleanExtra("EXTRA_LOW_POWER_AUTO_SAVE_STATUS", false));
        assertEquals(BatteryServiceProxy.isBatterySaverOn(), result.getBooleanExtra("EXTRA_SCHEDULE_AUTO_SAVE_STATUS", false));
        // the low-battery entry is marked apart from the current save mode, which stays as it was
        int lowEntries = 0;
        int selected = 0;
        for (AppScanner.AppEntry entry : new AppScanner(low).scan()) {
            lowEntries += entry.lowMode ? 1 : 0;
            selected += entry.selected ? 1 : 0;
            assertEquals(entry.isDefault, entry.lowMode);
        }
        assertEquals(1, lowEntries);
        assertEquals(1, selected);
    }
}
