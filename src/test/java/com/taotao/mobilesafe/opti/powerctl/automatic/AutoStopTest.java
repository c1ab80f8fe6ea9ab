package com.taotao.mobilesafe.opti.powerctl.automatic;

import static com.taotao.mobilesafe.opti.powerctl.automatic.SettingsWindow.actions;
import static com.taotao.mobilesafe.opti.powerctl.automatic.SettingsWindow.node;
import static com.taotao.mobilesafe.opti.powerctl.automatic.SettingsWindow.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.taotao.mobilesafe.opti.powerctl.automatic.ui.AutoStopAppActivity;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.ColdPalaceActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.ColdTestSupport;
import unnamed.InstalledAppRegistry;

/** the auto-stop pass opens each running cold app's details page; the service stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsWindow.class)
public class AutoStopTest {
    static final String SETTINGS = "com.android.settings";
    static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";
    static final String DIALOG = "android.app.AlertDialog";
    static final String BUTTON = "android.widget.Button";

    private AutomaticService service;

    @After
    public void leaveNoProcessState() {
        ColdTestSupport.restartProcess();
    }

    @Before
    public void setUp() {
        ColdTestSupport.restartProcess();
        ColdTestSupport.install("com.example.notes", "便签");
        ColdTestSupport.install("com.example.game", "小游戏");
        service = Robolectric.setupService(AutomaticService.class);
        service.onServiceConnected();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void passForceStopsARunningColdAppAndEndsInOneKeyOptimize() {
        AppUsageItem notes = InstalledAppRegistry.getApp("com.example.notes");
        AppCache.getInstance().saveColdApps(Collections.singletonList(notes));
        notes.setForeground(true);

        ActivityController<AutoStopAppActivity> pass = Robolectric.buildActivity(AutoStopAppActivity.class).setup();
        idle(600);
        Intent details = shadowOf(pass.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        assertFalse(notes.isForeground());

        AccessibilityNodeInfo forceStop = node(BUTTON, "强行停止", null, true);
        service.onAccessibilityEvent(show(SETTINGS, DETAILS, forceStop));
        AccessibilityNodeInfo ok = node(BUTTON, "确定", "android:id/button1", true);
        service.onAccessibilityEvent(show(SETTINGS, DIALOG, ok));
        service.onAccessibilityEvent(show(SETTINGS, DETAILS, node(BUTTON, "强行停止", null, false)));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), actions(forceStop));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), actions(ok));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        pass.pause().resume();   // back from Settings
        idle(600 + 1100);
        Intent next = shadowOf(pass.get()).getNextStartedActivity();
        assertEquals(MainOptActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pass.get().isFinishing());
        // the service acts only while a pass runs
        service.onAccessibilityEvent(show(SETTINGS, DETAILS, node(BUTTON, "强行停止", null, true)));
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertTrue(actions(SettingsWindow.shown.get(0)).isEmpty());
    }

    @Test
    public void homeKeyEndsThePassWithoutOptimizeAndScreenOffWithIt() {
        AppUsageItem notes = InstalledAppRegistry.getApp("com.example.notes");
        AppCache.getInstance().saveColdApps(Collections.singletonList(notes));
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();

        notes.setForeground(true);
        ActivityController<AutoStopAppActivity> left = Robolectric.buildActivity(AutoStopAppActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(1100);
        assertTrue(left.get().isFinishing());
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());   // no details page, no optimize

        notes.setForeground(true);
        ActivityController<AutoStopAppActivity> dark = Robolectric.buildActivity(AutoStopAppActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1100);
        assertTrue(dark.get().isFinishing());
        assertEquals(MainOptActivity.class.getName(), shadowOf(dark.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppAlreadyStoppedDoesNotMakeTheNextAppBeSkipped() {
        service.setEnabled(true);
        service.onAccessibilityEvent(show(SETTINGS, DETAILS, node(BUTTON, "强行停止", null, false)));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        AccessibilityNodeInfo next = node(BUTTON, "强制停止", null, true);
        service.onAccessibilityEvent(show(SETTINGS, DETAILS, next));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), actions(next));
    }

    @Test
    public void otherWindowsAreBackedOutAndOtherAppsIgnored() {
        service.setEnabled(true);
        service.onAccessibilityEvent(show("com.example.game", DETAILS, node(BUTTON, "强行停止", null, true)));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        assertTrue(actions(SettingsWindow.shown.get(0)).isEmpty());

        service.onAccessibilityEvent(show(SETTINGS, "com.android.settings.SubSettings"));
        service.onAccessibilityEvent(show(SETTINGS, DIALOG, node(BUTTON, "取消", "android:id/button2", true)));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void startModeSurvivesARestartAndTheServiceBringsThePassBack() {
        AppCache.getInstance().setStartMode(1);   // the cold palace sent the user to the accessibility settings
        ColdTestSupport.restartProcess();
        service.onServiceConnected();
        Intent palace = shadowOf(service).getNextStartedActivity();
        assertEquals(ColdPalaceActivity.class.getName(), palace.getComponent().getClassName());

        ActivityController<ColdPalaceActivity> screen = Robolectric.buildActivity(ColdPalaceActivity.class).setup();
        screen.newIntent(palace);
        assertEquals(0, AppCache.getInstance().getLaunchType());
        assertEquals(AutoStopAppActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDetailsPageThatCannotOpenDoesNotStallThePass() {
        // a running cold app whose details page no installed app resolves
        AppUsageItem notes = InstalledAppRegistry.getApp("com.example.notes");
        AppCache.getInstance().saveColdApps(Collections.singletonList(notes));
        notes.setForeground(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);

        ActivityController<AutoStopAppActivity> pass = Robolectric.buildActivity(AutoStopAppActivity.class).setup();
        idle(600 + 500 + 1100);
        assertTrue(pass.get().isFinishing());
        assertEquals(MainOptActivity.class.getName(), shadowOf(pass.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
