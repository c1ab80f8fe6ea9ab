package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

/** J5: the cooling tab reads the battery temperature and advises; its button opens the cooling tool once installed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class J5CoolingTabTest {

    @Test
    public void hotBatteryGetsAdviceAndTheButtonOpensTheTool() throws Exception {
        MainActivity main = StartAppTest.launchApp(70, 425, 0);
        StartAppTest.showTab(main, 3);
        assertEquals(main.getString(R.string.temperature_high), ((TextView) main.findViewById(R.id.temperature_level)).getText().toString());
        assertEquals(main.getString(R.string.advice_cooling_now), ((TextView) main.findViewById(R.id.battery_text)).getText().toString());
        assertEquals(TextView.VISIBLE, main.findViewById(R.id.need_install_ludashi).getVisibility());

        // the user installs the cooling tool
        String tool = "com.ludashi.benchmark";
        PackageInfo info = new PackageInfo();
        info.packageName = tool;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = tool;
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(tool, tool + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        main.findViewById(R.id.cooling_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(tool, opened.getComponent().getPackageName());
        assertEquals("com.ludashi.benchmark.business.cooling.activity.CoolingDownActivity", opened.getStringExtra("jumpto"));
    }
}
