package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.concurrent.TimeUnit;

import unnamed.InstalledAppRegistry;

/** the battery tab shows the level and the battery's state; its cards and button lead on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainTabTest {

    @Test
    public void showsTheBatteryAndLeadsToUsageAndOptimize() throws Exception {
        // an app the user ran for 1 h 2 min 5 s, with usage access given to this app
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.nonLocalizedLabel = "阅读器";
        shadowOf(context.getPackageManager()).installPackage(reader);
        InstalledAppRegistry.loadInstalledApps(context, true); // the registry takes in newly installed apps
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(reader.packageName)
                        .setFirstTimeStamp(now - 600000).setLastTimeStamp(now - 60000).setTotalTimeInForeground(3725000).build());

        MainActivity main = StartAppTest.launchApp(57, 335, 0);
        View firstApp = main.findViewById(R.id.app_consume_item1);
        assertEquals("阅读器", ((TextView) firstApp.findViewById(R.id.app_consume_name)).getText().toString());
        assertEquals("1小时2分5秒", ((TextView) firstApp.findViewById(R.id.app_consume_percent)).getText().toString());

        assertEquals("57%", ((TextView) main.findViewById(R.id.battery_level_text)).getText().toString());
        assertEquals("33.5°C", ((TextView) main.findViewById(R.id.battery_temp)).getText().toString());
        assertEquals("4.1v", ((TextView) main.findViewById(R.id.battery_voltage)).getText().toString());

        main.findViewById(R.id.consume_card_ripple).performClick();
        ShadowActivity.IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PowerUsageActivity.class.getName(), usage.intent.getComponent().getClassName());
        assertEquals(206, usage.requestCode);

        StartAppTest.tap(main, main.findViewById(R.id.main_fragment_button)); // under the card list
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult optimize = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainOptActivity.class.getName(), optimize.intent.getComponent().getClassName());
        assertEquals(205, optimize.requestCode);
    }
}
