package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import unnamed.AppScanner;
import unnamed.DefaultPrefs2;
import unnamed.TimeRecords;

import unnamed.StandInServerRule;

/** one-key optimize converts the save modes once, runs the seven steps, stores the boost and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class MainOptTest {


    @Test
    public void optimizeRunsTheStepsStoresTheBoostAndShowsTheResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainOptActivity> controller = Robolectric.buildActivity(MainOptActivity.class).setup();
        final MainOptActivity activity = controller.get();
        StandInServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.main_fragment_result_page).getVisibility() == View.VISIBLE;
            }
        });

        assertTrue(DefaultPrefs2.getBooleanPref(context, "KEY_SAVE_MODE_TRANSLATE_DAT", false));
        assertEquals(4, new AppScanner(context).scan().size());
        assertFalse(TimeRecords.isOptimizeDue());
        assertTrue(((TextView) activity.findViewById(R.id.result_boost_time)).getText().toString().startsWith("延长待机"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result_fragment)
                instanceof OptimizeResultFragment);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
