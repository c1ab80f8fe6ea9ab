package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.floatball.FloatBallService;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.DeepPowerSaveActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import unnamed.DefaultPrefs;

/** the result page's quick switches, auto-save panel, deep-clean entry and float-ball switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultPageTest.AppOps.class)
public class ResultPageTest {

    /** Answers the app's checkOp(int, int, String) call from the modes the test sets. */
    @Implements(AppOpsManager.class)
    public static class AppOps extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    static OptimizeResultFragment showResultPage(MainOptActivity host) {
        OptimizeResultFragment fragment = OptimizeResultFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.result_fragment, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    static View header(OptimizeResultFragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.clear_news_list);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void quickSwitchesAutoSavePanelAndDeepCleanEntry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        MainOptActivity host = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        OptimizeResultFragment fragment = showResultPage(host);
        View header = header(fragment);

        // wifi is on: the auto-save panel lists it, sync (off) stays hidden
        assertEquals(View.VISIBLE, header.findViewById(R.id.low_power_auto_save).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.wifi_switch).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.sync_switch).getVisibility());

        View wifiSwitch = header.findViewById(R.id.switch_wifi);
        assertTrue(wifiSwitch.isSelected());
        wifiSwitch.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(wifiSwitch.isSelected());

        header.findViewById(R.id.switch_sync).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        header.findViewById(R.id.switch_deep_clean).performClick();
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DeepPowerSaveActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void floatBallTurnsOnAfterUsageAccessIsGrantedInSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", false);
        Intent usageSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "UsageAccess";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(usageSettings, settingsApp);

        MainOptActivity host = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        OptimizeResultFragment fragment = showResultPage(host);
        View ball = fragment.getView().findViewById(R.id.switch_floatball);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.float_ball_root).getVisibility());

        // no usage access yet: the dialog sends the user to the usage-access settings
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ball.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", sent.getAction());

        // the user grants usage access and the overlay, then comes back
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                        AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(host).receiveResult(sent, android.app.Activity.RESULT_OK, null);

        assertTrue(ball.isSelected());
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_float_ball_switch", false));
        assertEquals(new ComponentName(context, FloatBallService.class),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());
    }
}
