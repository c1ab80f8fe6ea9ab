package com.taotao.mobilesafe.opti.powerctl.automatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.AddToColdShortCutActivity;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.AutoStopAppShortCutActivity;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.ColdPalaceShortCutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AppCache;
import unnamed.ColdTestSupport;
import unnamed.InstalledAppRegistry;

/** the cold-palace shortcut screen adds apps, sends the user to the guide and runs the pass. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @After
    public void leaveNoProcessState() {
        ColdTestSupport.restartProcess();
    }

    @Before
    public void setUp() {
        ColdTestSupport.restartProcess();
        ColdTestSupport.install("com.example.notes", "便签");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void addThenGuideThenPass() {
        ActivityController<ColdPalaceShortCutActivity> home = Robolectric.buildActivity(ColdPalaceShortCutActivity.class).setup();
        GridView grid = (GridView) home.get().findViewById(R.id.cold_place_short_cut_grid);
        assertEquals(0, grid.getAdapter().getCount());

        home.get().findViewById(R.id.cold_place_short_cut_add).performClick();
        Intent addIntent = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<AddToColdShortCutActivity> add = Robolectric.buildActivity(AddToColdShortCutActivity.class, addIntent).setup();
        ListView list = (ListView) add.get().findViewById(R.id.cold_shortcut_list);
        list.getAdapter().getView(0, null, list).performClick();
        add.get().findViewById(R.id.cold_shortcut_save).performClick();
        shadowOf(home.get()).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());

        InstalledAppRegistry.getApp("com.example.notes").setForeground(true);   // it runs
        home.get().findViewById(R.id.cold_place_short_cut_clear).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());            // accessibility guide
        assertEquals(2, AppCache.getInstance().getLaunchType());

        AutomaticService service = Robolectric.setupService(AutomaticService.class);
        service.onServiceConnected();                                         // the user switched it on
        home.newIntent(shadowOf(service).getNextStartedActivity());
        assertEquals(0, AppCache.getInstance().getLaunchType());
        Intent passIntent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AutoStopAppShortCutActivity.class.getName(), passIntent.getComponent().getClassName());

        ActivityController<AutoStopAppShortCutActivity> pass = Robolectric.buildActivity(AutoStopAppShortCutActivity.class, passIntent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent details = shadowOf(pass.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        pass.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(pass.get().getString(R.string.add_time)));
        assertEquals(ColdPalaceShortCutActivity.class.getName(),
                shadowOf(pass.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
