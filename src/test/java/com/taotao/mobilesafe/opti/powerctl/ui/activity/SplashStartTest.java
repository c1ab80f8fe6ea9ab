package com.taotao.mobilesafe.opti.powerctl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.ads.AdsManifest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.PowerSetting;
import com.taotao.mobilesafe.opti.powerctl.game.WebPlayGameActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.LuckyMoneyPartyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import unnamed.AppUsageTracker;

/** the splash asks for its permissions, loads the apps once the user allows, and hands over to the main screen with the launch action. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void asksPermissionsThenLoadsAndForwardsTheLaunchAction() throws Exception {
        Intent launch = new Intent("RED_ENVELOPE_PUSH_ACTION").putExtra("ACTIVITY_ID", "a7").putExtra("ACTIVITY_END_TIME", 99L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // the system's permission dialog: the user allows everything it shows
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull("the splash asked for nothing", ask);
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(names).contains(Manifest.permission.READ_PHONE_STATE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));

        for (int i = 0; i < 500 && !AppUsageTracker.getInstance().isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle(); // the load runs; the splash clock stands still
        }
        assertTrue(AppUsageTracker.getInstance().isLoaded());
        // the splash lasts 3500 ms counted from the start of loading, and Back does not leave it
        long rest = 3500 - AppUsageTracker.getInstance().getLastLoadDuration();
        shadowOf(Looper.getMainLooper()).idleFor(rest - 50, TimeUnit.MILLISECONDS);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RED_ENVELOPE_PUSH_ACTION", next.getAction());
        assertEquals("a7", next.getStringExtra("ACTIVITY_ID"));
        assertEquals(99L, next.getLongExtra("ACTIVITY_END_TIME", 0));
    }

    /** The manifest's own display ad is laid over the splash. */
    @Test
    public void ownDisplayAdIsShown() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AdsManifest manifest = new AdsManifest();
        manifest.adSwitch = true;
        manifest.adsType = 1;
        manifest.selfDisplayItem = new AdsManifest.SelfDisplayItem();
        splash.manifestCallback.convert(manifest);
        assertNotNull(splash.findViewById(R.id.rl_ads_root));
    }

    /** Each action the splash forwards leads the main screen to its screen (an expired red-envelope push gets a notice). */
    @Test
    public void mainScreenActsOnEachForwardedAction() throws Exception {
        StartAppTest.battery(50, 300, 4100, 0);
        Object[][] cases = {{"ACTION_EXECUTE_POWER_SAVE", MainOptActivity.class}, {"ACTION_SHOW_SETTING", PowerSetting.class},
                {"jump_to_game_action", WebPlayGameActivity.class},
                {"RED_ENVELOPE_PUSH_ACTION", LuckyMoneyPartyActivity.class}};
        for (Object[] c : cases) {
            Intent intent = new Intent((String) c[0]).putExtra("game_url", "http://game.example/g1")
                    .putExtra("ACTIVITY_ID", "a7").putExtra("ACTIVITY_END_TIME", System.currentTimeMillis() + 60000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            if (c[1] == WebPlayGameActivity.class) {
                assertEquals("http://game.example/g1", next.getStringExtra("game_url"));
            }
        }
        Intent expired = new Intent("RED_ENVELOPE_PUSH_ACTION").putExtra("ACTIVITY_ID", "a7").putExtra("ACTIVITY_END_TIME", 1L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, expired).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
