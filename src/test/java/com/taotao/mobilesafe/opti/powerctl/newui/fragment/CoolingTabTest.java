package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoPopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadTestSupport;
import unnamed.StandInServerRule;

/** the cooling tab reads the battery temperature and advises; its button opens the cooling tool once installed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CoolingTabTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void hotBatteryGetsAdviceAndTheButtonOpensTheTool() throws Exception {
        final MainActivity main = StartAppTest.launchApp(70, 425, 0);
        // the main page's pop starts first; a late one is not taken for the tool below
        StandInServerRule.nextStarted(main, TaobaoPopActivity.class);
        StartAppTest.showTab(main, 3);
        assertEquals(main.getString(R.string.temperature_high), ((TextView) main.findViewById(R.id.temperature_level)).getText().toString());
        assertEquals(main.getString(R.string.advice_cooling_now), ((TextView) main.findViewById(R.id.battery_text)).getText().toString());
        assertEquals(TextView.VISIBLE, main.findViewById(R.id.need_install_ludashi).getVisibility());
        // the gauge's warning fill shows on the warning page's red
        assertTrue(((ColorDrawable) main.findViewById(R.id.battery_temp_bottom).getBackground()).getColor()
                != main.getResources().getColor(R.color.dangerous_color));

        // not installed: the button downloads the tool and opens its installer
        DownloadTestSupport.wifiAndStorage(main);
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        main.findViewById(R.id.cooling_button).performClick();
        Intent install = StandInServerRule.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent i;
                while ((i = shadowOf(main).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(i.getAction())) {
                }
                return i;
            }
        });
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/dl.ludashi.com/ludashi/ludashi_360sdw.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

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
