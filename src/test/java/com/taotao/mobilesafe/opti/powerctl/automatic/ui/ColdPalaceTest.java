package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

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

import com.taotao.mobilesafe.opti.powerctl.R;

import java.util.List;

import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.ColdTestSupport;
import unnamed.InstalledAppRegistry;

/** apps added to the cold palace, kept across a restart, and removed. */
@RunWith(RobolectricTestRunner.class)
public class ColdPalaceTest {

    @After
    public void leaveNoProcessState() {
        ColdTestSupport.restartProcess();
    }

    @Before
    public void setUp() {
        ColdTestSupport.restartProcess();
        ColdTestSupport.install("com.example.notes", "便签");
        ColdTestSupport.install("com.example.game", "小游戏");
        Context app = RuntimeEnvironment.getApplication();
        // the user has granted usage access
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static void clickRow(ListView list, int position, int viewId) {
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    @Test
    public void addKeepAndRemove() {
        ColdPalaceActivity palace = Robolectric.buildActivity(ColdPalaceActivity.class).setup().get();
        ListView list = (ListView) palace.findViewById(R.id.cold_place_backlist);
        assertEquals(0, list.getAdapter().getCount());
        // the title bar's "+" stands at the right edge, clear of the back arrow
        assertTrue(palace.findViewById(R.id.right_second_btn).getLeft()
                >= palace.findViewById(R.id.left_first_btn).getRight());
        palace.findViewById(R.id.right_second_btn).performClick();            // title bar "+"
        Intent addIntent = shadowOf(palace).getNextStartedActivity();

        AddToColdActivity add = Robolectric.buildActivity(AddToColdActivity.class, addIntent).setup().get();
        ListView picker = (ListView) add.findViewById(R.id.select_app_list);
        assertEquals(2, picker.getAdapter().getCount());
        clickRow(picker, 0, R.id.item_root);
        clickRow(picker, 1, R.id.item_root);
        add.findViewById(R.id.add_cold_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(palace).receiveResult(addIntent, Activity.RESULT_OK, null);

        assertEquals(2, list.getAdapter().getCount());
        AppUsageItem removed = (AppUsageItem) list.getAdapter().getItem(0);
        clickRow(list, 0, R.id.btn_remove);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已将" + removed.getAppLabel() + "移出冷宫", ShadowToast.getTextOfLatestToast());

        ColdTestSupport.restartProcess();
        List<AppUsageItem> kept = AppCache.getInstance().getColdList();
        assertEquals(1, kept.size());
        assertFalse(kept.get(0).getPackageName().equals(removed.getPackageName()));
        // the registry's own instance, so contains/remove (identity) work on it
        assertSame(InstalledAppRegistry.getApp(kept.get(0).getPackageName()), kept.get(0));
    }

    @Test
    public void pickerSavesTheWholeSelectionIntoTheListTheScreenHolds() {
        AppCache cache = AppCache.getInstance();
        List<AppUsageItem> screenList = cache.getColdList();
        cache.saveColdApps(java.util.Arrays.asList(InstalledAppRegistry.getApp("com.example.notes"),
                InstalledAppRegistry.getApp("com.example.game")));

        AddToColdActivity add = Robolectric.buildActivity(AddToColdActivity.class).setup().get();
        ListView picker = (ListView) add.findViewById(R.id.select_app_list);
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (((AppUsageItem) picker.getAdapter().getItem(i)).getPackageName().equals("com.example.game")) {
                clickRow(picker, i, R.id.item_root);   // untick
            }
        }
        add.findViewById(R.id.add_cold_confirm).performClick();

        assertSame(screenList, cache.getColdList());
        assertEquals(1, screenList.size());
        assertEquals("com.example.notes", screenList.get(0).getPackageName());
    }

    @Test
    public void clearButtonWithoutRunningAppsOnlyToasts() {
        AppCache cache = AppCache.getInstance();
        cache.saveColdApps(java.util.Collections.singletonList(InstalledAppRegistry.getApp("com.example.notes")));
        ColdPalaceActivity palace = Robolectric.buildActivity(ColdPalaceActivity.class).setup().get();
        palace.findViewById(R.id.cold_place_clear).performClick();
        assertEquals(palace.getString(R.string.cold_status_good), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(palace).getNextStartedActivity());
        assertEquals(0, AppCache.getInstance().getLaunchType());
    }

    @Test
    public void clearButtonWithoutAccessibilityStoresStartModeAndShowsTheGuide() {
        AppCache cache = AppCache.getInstance();
        AppUsageItem notes = InstalledAppRegistry.getApp("com.example.notes");
        cache.saveColdApps(java.util.Collections.singletonList(notes));
        ColdPalaceActivity palace = Robolectric.buildActivity(ColdPalaceActivity.class).setup().get();
        notes.setForeground(true);
        palace.findViewById(R.id.cold_place_clear).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ColdTestSupport.restartProcess();
        assertEquals(1, AppCache.getInstance().getLaunchType());
    }

    @Test
    public void openingTheAddScreenKeepsThePalaceButHomeClosesIt() {
        // the title bar's "+" opens the add screen; only Home afterwards closes the palace
        ActivityController<ColdPalaceActivity> palace = Robolectric.buildActivity(ColdPalaceActivity.class).setup();
        palace.get().findViewById(R.id.right_second_btn).performClick();
        assertNotNull(shadowOf(palace.get()).getNextStartedActivity());
        palace.userLeaving().pause();   // the hint the platform gives for that start
        assertFalse(palace.get().isFinishing());
        palace.resume().userLeaving();  // Home
        assertTrue(palace.get().isFinishing());
    }
}
