package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.view.View;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;
import unnamed.TimeRecords;

import unnamed.StandInServerRule;

/** deep power save lists the running apps and stops the ones left checked, then shows the result page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepPowerSaveTest.KillRecorder.class)
public class DeepPowerSaveTest {

    /** Records every package whose background processes are killed. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        static final List<String> killed = new ArrayList<String>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    static AppUsageItem app(String packageName) {
        AppUsageItem item = new AppUsageItem();
        item.setPackageName(packageName);
        item.setAppLabel(packageName);
        item.setBatteryPercent(2.0);
        return item;
    }


    @Test
    public void forceStopStopsOnlyTheCheckedApps() throws Exception {
        AppUsageTracker.getInstance().setForegroundApps(new ArrayList<AppUsageItem>(
                Arrays.asList(app("com.example.one"), app("com.example.two"), app("com.example.three"))));
        final DeepPowerSaveActivity activity = Robolectric.buildActivity(DeepPowerSaveActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.autorun_list);
        assertEquals(3, list.getAdapter().getCount());

        // untick the second app, then stop
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_check).performClick();
        activity.findViewById(R.id.force_stop).performClick();

        StandInServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE;
            }
        });
        StandInServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return KillRecorder.killed.size() == 2;
            }
        });
        assertEquals(Arrays.asList("com.example.one", "com.example.three"), KillRecorder.killed);
        assertFalse(TimeRecords.isCleanProcessDue());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result_fragment)
                instanceof OptimizeResultFragment);
    }
}
