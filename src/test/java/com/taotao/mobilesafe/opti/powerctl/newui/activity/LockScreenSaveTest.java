package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taotao.mobilesafe.opti.powerctl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.IntelligentSleepController;

/** the lock-screen save switch turns intelligent sleep off and on and hands its state back. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSaveTest {

    @Test
    public void switchTogglesIntelligentSleepAndReportsIt() {
        LockScreenSleepActivity activity = Robolectric.buildActivity(LockScreenSleepActivity.class).setup().get();
        boolean before = IntelligentSleepController.getInstance().getEnabled();

        activity.findViewById(R.id.p_lock_screen_sleep_switch).performClick();
        assertEquals(!before, IntelligentSleepController.getInstance().getEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(!before, shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_LOCK_SCREEN_SAVE_STATUS", before));

        activity.findViewById(R.id.p_lock_screen_sleep_switch).performClick();
        assertEquals(before, shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_LOCK_SCREEN_SAVE_STATUS", !before));
    }
}
