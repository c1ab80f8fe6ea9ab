package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.AutoNightMode;
import com.taotao.mobilesafe.opti.powerctl.base.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** night mode on, inside the night window with the screen off 10 minutes, the night entry's mode applies. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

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
        assertEquals(600000, LowBatteryModeTest.waitForTimeout(resolver, 30000));

        Field offTime = NightModeController.class.getDeclaredField("screenOffTime");
        offTime.setAccessible(true);
        offTime.setLong(controller, System.currentTimeMillis() - 11 * 60 * 1000L);
        controller.checkNightMode();
        assertEquals(30000, LowBatteryModeTest.waitForTimeout(resolver, 30000));
    }

    @Test
    public void nightScreenStoresSwitchModeAndWheelWindow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AutoNightMode screen = Robolectric.buildActivity(AutoNightMode.class).setup().get();
        TextView modeName = (TextView) screen.findViewById(R.id.p_night_mode_value);
        for (int i = 0; i < 500 && modeName.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        boolean before = BatteryServiceProxy.isBatterySaverOn();
        screen.findViewById(R.id.p_night_mode_parent).performClick();
        assertEquals(!before, BatteryServiceProxy.isBatterySaverOn());
        if (before) {
            screen.findViewById(R.id.p_night_mode_parent).performClick();
        }
        int nightEntries = 0;
        for (AppScanner.AppEntry entry : new AppScanner(context).scan()) {
            if (entry.nightMode) {
                nightEntries++;
                assertEquals(modeName.getText().toString(), entry.title);
            }
        }
        assertEquals(1, nightEntries);

        screen.findViewById(R.id.p_night_mode_time_parent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.p_dialog_list1)).setCurrentItem(2); // 23
        ((WheelView) dialog.findViewById(R.id.p_dialog_list2)).setCurrentItem(30);
        ((WheelView) dialog.findViewById(R.id.p_dialog_list3)).setCurrentItem(1); // 6
        ((WheelView) dialog.findViewById(R.id.p_dialog_list4)).setCurrentItem(15);
        dialog.findViewById(R.id.p_dialog_bt).performClick();
        assertEquals(23, DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_from", -1));
        assertEquals(30, DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_from", -1));
        assertEquals(6, DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_to", -1));
        assertEquals(15, DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_to", -1));
        assertEquals("23:30 - 06:15", ((TextView) screen.findViewById(R.id.p_night_time_value)).getText().toString());
    }
}
