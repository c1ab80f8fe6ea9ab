package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** with the low-battery mode on, reaching the threshold applies the low-battery entry's mode. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryModeTest {

    /** Waits (the mode is applied on a worker thread) until the screen timeout reads the value. */
    static int waitForTimeout(ContentResolver resolver, int expected) throws InterruptedException {
        int value = -1;
        for (int i = 0; i < 200; i++) {
            value = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
            if (value == expected) {
                break;
            }
            Thread.sleep(10);
        }
        return value;
    }

    @Test
    public void thresholdAppliesTheLowBatteryMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        AppScanner.AppEntry entry = new AppScanner.AppEntry();
        entry.mode = new PowerModeManager().loadMode("mode.limit");
        entry.lowMode = true;
        new AppScanner(context).save(entry);
        DefaultPrefs.getInstance().putBoolean("sp_key_low_mode_switch", true);
        DefaultPrefs.getInstance().putInt("sp_key_low_mode_warning_value", 20);

        NightModeController controller = new NightModeController(context);
        controller.onBatteryLevel(21);
        assertEquals(600000, waitForTimeout(resolver, 15000));
        controller.onBatteryLevel(20);
        assertEquals(15000, waitForTimeout(resolver, 15000));
    }

    @Test
    public void lowModeFiresOncePerDropAndOnlyWhenSwitchedOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        AppScanner.AppEntry entry = new AppScanner.AppEntry();
        entry.mode = new PowerModeManager().loadMode("mode.limit");
        entry.lowMode = true;
        new AppScanner(context).save(entry);
        DefaultPrefs.getInstance().putInt("sp_key_low_mode_warning_value", 20);
        DefaultPrefs.getInstance().putBoolean("sp_key_low_mode_switch", false);
        NightModeController controller = new NightModeController(context);

        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        controller.onBatteryLevel(5); // switch off
        assertEquals(600000, waitForTimeout(resolver, 15000));

        DefaultPrefs.getInstance().putBoolean("sp_key_low_mode_switch", true);
        controller.onBatteryLevel(18);
        assertEquals(15000, waitForTimeout(resolver, 15000));
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000); // the user changes it back
        controller.onBatteryLevel(17);
        assertEquals(600000, waitForTimeout(resolver, 15000));
        controller.onBatteryLevel(40); // charged above the threshold, then down again
        controller.onBatteryLevel(19);
        assertEquals(15000, waitForTimeout(resolver, 15000));
    }
}
