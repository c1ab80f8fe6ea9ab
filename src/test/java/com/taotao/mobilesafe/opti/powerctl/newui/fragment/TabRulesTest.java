package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BatteryState;
import unnamed.BatteryUtil;

/** The rules behind what the tabs show: remaining time, battery readings, charge states, temperature levels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TabRulesTest {

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static MainActivity.MainAdapter pages(MainActivity main) {
        return (MainActivity.MainAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
    }

    static BatteryState state(int level, float temperature, int voltage) {
        BatteryState state = new BatteryState();
        state.health = level;
        state.temperature = temperature;
        state.timeRemaining = voltage;
        state.message = "Li-ion";
        return state;
    }

    @Test
    public void batteryTabSplitsTimeLeftAndReadsVoltage() throws Exception {
        MainActivity main = StartAppTest.launchApp(50, 300, 0);
        MainFragment tab = pages(main).getMainFragment();

        tab.updateBatteryStatus(state(50, 30, 4200), 70, 135);
        assertEquals("可用时间：2小时15分钟", text(main, R.id.main_time));
        assertEquals(main.getString(R.string.main_fragment_status_best), text(main, R.id.main_status_text));
        assertEquals("4.2v", text(main, R.id.battery_voltage));
        tab.updateBatteryStatus(state(50, 30, 4000), 69, 120);
        assertEquals("可用时间：2小时", text(main, R.id.main_time));
        assertEquals(main.getString(R.string.main_fragment_status_bad), text(main, R.id.main_status_text));
        assertEquals("4v", text(main, R.id.battery_voltage));
        tab.updateBatteryStatus(state(0, 30, 5), 69, 0);
        assertEquals(main.getString(R.string.main_fragment_time2), text(main, R.id.main_time));
        assertEquals("5v", text(main, R.id.battery_voltage)); // volts, not millivolts
        tab.updateBatteryStatus(state(30, 30, 4000), 69, 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_time).getVisibility());
        tab.updateBatteryStatus(state(30, 30, 4000), 69, 45); // time known again: shown again
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_time).getVisibility());
        assertEquals("可用时间：45分钟", text(main, R.id.main_time));
    }

    @Test
    public void chargeTabNamesEachChargeState() throws Exception {
        MainActivity main = StartAppTest.launchApp(50, 300, 1);
        StartAppTest.showTab(main, 2);
        ChargeFragment tab = pages(main).getChargeFragment();
        int[][] plugged = {{50, R.string.txt_battery_state_high_charging}, {79, R.string.txt_battery_state_high_charging},
                {80, R.string.txt_battery_state_supple_charging}, {99, R.string.txt_battery_state_supple_charging}};
        for (int[] c : plugged) {
            StartAppTest.battery(c[0], 300, 4100, 1);
            tab.onBatteryStatus(BatteryUtil.readBatteryStatus());
            assertEquals("level " + c[0], main.getString(c[1]), text(main, R.id.charge_time_text));
        }
        StartAppTest.battery(100, 300, 4100, 1);
        tab.onBatteryStatus(BatteryUtil.readBatteryStatus());
        assertEquals(main.getString(R.string.txt_battery_state_full), text(main, R.id.charge_done_text));
        int[][] unplugged = {{20, R.string.charge_low_battery}, {21, R.string.charge_middle_battery},
                {50, R.string.charge_middle_battery}, {51, R.string.charge_enough_battery}};
        for (int[] c : unplugged) {
            StartAppTest.battery(c[0], 300, 4100, 0);
            tab.onBatteryStatus(BatteryUtil.readBatteryStatus());
            assertEquals("level " + c[0], main.getString(c[1]), text(main, R.id.charge_done_text));
            assertEquals(View.INVISIBLE, main.findViewById(R.id.charge_time_text).getVisibility());
        }
    }

    @Test
    public void coolingTabLevelsFollowTheTemperature() throws Exception {
        MainActivity main = StartAppTest.launchApp(50, 300, 0);
        StartAppTest.showTab(main, 3);
        CoolingFragment tab = pages(main).getCoolingFragment();
        Object[][] cases = {{349, R.string.temperature_normal, R.string.hold_on}, {350, R.string.temperature_mid, R.string.advice_cooling_now},
                {400, R.string.temperature_mid, R.string.advice_cooling_now}, {401, R.string.temperature_high, R.string.advice_cooling_now}};
        for (Object[] c : cases) {
            StartAppTest.battery(50, (Integer) c[0], 4100, 0);
            shadowOf(Looper.getMainLooper()).idle(); // the battery service takes the reading
            tab.onBatteryStatus(BatteryUtil.readBatteryStatus());
            assertEquals("temperature " + c[0], main.getString((Integer) c[1]), text(main, R.id.temperature_level));
            assertEquals("temperature " + c[0], main.getString((Integer) c[2]), text(main, R.id.battery_text));
        }
    }
}
