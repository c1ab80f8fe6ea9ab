package com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.DefaultPrefs;
import unnamed.BatteryTestSupport;
import unnamed.LunarCalendar;

/** plugging in opens the charging screen (switch on), which shows level, time and date, and closes on unplug. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
        Robolectric.buildService(CoreService.class).create();
    }

    /** Plugs in and opens the screen the service side asked for. */
    private ChargeScreen plugIn() {
        BatteryTestSupport.battery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeScreen.class.getName(), started.getComponent().getClassName());
        ActivityController<ChargeScreen> controller = Robolectric.buildActivity(ChargeScreen.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    @Test
    public void opensOnPlugInShowsLevelAndTimeAndClosesOnUnplug() {
        ChargeScreen screen = plugIn();

        ChargeSurface surface = (ChargeSurface) screen.findViewById(R.id.p_charge_surface);
        assertEquals(45f, surface.getBatteryLevel(), 0f);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());   // the clock the screen reads
        String hour = String.format("%02d", now.get(Calendar.HOUR_OF_DAY));
        assertEquals(hour, ((TextView) screen.findViewById(R.id.p_charge_time_hour)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.p_charge_time_lunar)).getText().toString().startsWith("农历"));
        // the screen reports its start to the service as a maintain time
        assertEquals(CoreService.ACTION_ADD_CHARGE_MAINTAIN_TIME, shadowOf(app).getNextStartedService().getAction());

        BatteryTestSupport.battery(46, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertTrue(screen.isFinishing());
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void popUpLeadsToSettingsAndOnlyALongSwipeCloses() {
        ChargeScreen screen = plugIn();
        screen.findViewById(R.id.p_charge_setting).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.p_pop_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("ACTION_SHOW_SETTING", settings.getAction());

        int quarter = screen.getResources().getDisplayMetrics().widthPixels / 4;
        screen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        screen.onTouchEvent(touch(MotionEvent.ACTION_UP, 10 + quarter / 2, 10));
        assertFalse(screen.isFinishing());
        screen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        screen.onTouchEvent(touch(MotionEvent.ACTION_UP, 10 + quarter + 1, 10));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void slidingTheBallHalfwayUpUnlocksAShorterSlideSpringsBack() {
        ChargeScreen screen = plugIn();
        View unlock = screen.findViewById(R.id.tulv_unlock_view);
        View content = screen.findViewById(R.id.contentview);
        float bottom = unlock.getHeight() - 1;
        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, bottom));
        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, bottom - unlock.getHeight() / 4f));
        assertTrue(content.getAlpha() < 1f);
        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, bottom - unlock.getHeight() / 4f));
        assertFalse(screen.isFinishing());
        assertEquals(1f, content.getAlpha(), 0f);

        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, bottom));
        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, bottom - unlock.getHeight() * 0.6f));
        unlock.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, bottom - unlock.getHeight() * 0.6f));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lunarDateCountsLeapMonthsAndLongMonths() {
        assertEquals("正月初一", new LunarCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).toString());
        assertEquals("腊月三十", new LunarCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 9)).toString());
        assertEquals("闰二月初一", new LunarCalendar(new GregorianCalendar(2023, Calendar.MARCH, 22)).toString());
        assertEquals("三月廿一", new LunarCalendar(new GregorianCalendar(2023, Calendar.MAY, 10)).toString());
    }

    @Test
    public void switchOffKeepsTheScreenClosed() {
        DefaultPrefs.getInstance().putBoolean("sp_key_charging_switch", false);
        BatteryTestSupport.battery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
