package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.PowerUsageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/** J2: the battery tab shows the level and the battery's state; its cards and button lead on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class J2MainTabTest {

    @Test
    public void showsTheBatteryAndLeadsToUsageAndOptimize() throws Exception {
        MainActivity main = StartAppTest.launchApp(57, 335, 0);

        assertEquals("57%", ((TextView) main.findViewById(R.id.battery_level_text)).getText().toString());
        assertEquals("33.5°C", ((TextView) main.findViewById(R.id.battery_temp)).getText().toString());
        assertEquals("4.1v", ((TextView) main.findViewById(R.id.battery_voltage)).getText().toString());

        main.findViewById(R.id.consume_card_ripple).performClick();
        ShadowActivity.IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PowerUsageActivity.class.getName(), usage.intent.getComponent().getClassName());
        assertEquals(206, usage.requestCode);

        main.findViewById(R.id.main_fragment_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult optimize = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainOptActivity.class.getName(), optimize.intent.getComponent().getClassName());
        assertEquals(205, optimize.requestCode);
    }
}
