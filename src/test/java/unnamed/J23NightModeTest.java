package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

/** J23: night mode on, inside the night window with the screen off 10 minutes, the night entry's mode applies. */
@RunWith(RobolectricTestRunner.class)
public class J23NightModeTest {

    @Test
    public void nightWindowWithScreenOffAppliesTheNightMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        AppScanner.AppEntry entry = new AppScanner.AppEntry();
        entry.mode = new PowerModeManager().loadMode("mode.sleep");
        entry.nightMode = true;
        new AppScanner(context).save(entry);
        BatteryServiceProxy.setBatterySaver(true);
        // a window from an hour ago to an hour from now
        Calendar now = Calendar.getInstance();
        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_hour_from", (now.get(Calendar.HOUR_OF_DAY) + 23) % 24);
        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_min_from", now.get(Calendar.MINUTE));
        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_hour_to", (now.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_min_to", now.get(Calendar.MINUTE));

        NightModeController controller = new NightModeController(context);
        controller.markScreenOn(); // screen off now: too soon
        controller.checkNightMode();
        assertEquals(600000, J22LowBatteryModeTest.waitForTimeout(resolver, 30000));

        Field offTime = NightModeController.class.getDeclaredField("screenOffTime");
        offTime.setAccessible(true);
        offTime.setLong(controller, System.currentTimeMillis() - 11 * 60 * 1000L);
        controller.checkNightMode();
        assertEquals(30000, J22LowBatteryModeTest.waitForTimeout(resolver, 30000));
    }
}
