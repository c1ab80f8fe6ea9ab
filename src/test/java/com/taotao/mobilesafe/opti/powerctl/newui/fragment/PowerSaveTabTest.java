package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.DeepPowerSaveActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.LockScreenSleepActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.SmartSaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** the power-save tab leads to deep saving and the three save screens; their results come back into the cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PowerSaveTabTest {

    static String status(View card) {
        return ((TextView) card.findViewById(R.id.card_status)).getText().toString();
    }

    @Test
    public void cardsOpenTheSaveScreensAndShowTheirResults() throws Exception {
        MainActivity main = StartAppTest.launchApp(80, 300, 0);
        StartAppTest.showTab(main, 1);

        main.findViewById(R.id.powersave_fragment_button).performLongClick();
        ShadowActivity.IntentForResult deep = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeepPowerSaveActivity.class.getName(), deep.intent.getComponent().getClassName());
        assertEquals(204, deep.requestCode & 0xffff);

        main.findViewById(R.id.mode_save_card_ripple).performClick();
        assertEquals(PowerSaveModeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View smart = (View) main.findViewById(R.id.smart_save_card_ripple).getParent();
        smart.findViewById(R.id.smart_save_card_ripple).performClick();
        ShadowActivity.IntentForResult smartOpen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmartSaveActivity.class.getName(), smartOpen.intent.getComponent().getClassName());
        assertEquals(main.getString(R.string.p_setting_clos2), status(smart));
        shadowOf(main).receiveResult(smartOpen.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_LOW_POWER_AUTO_SAVE_STATUS", true));
        assertEquals(main.getString(R.string.p_setting_opened), status(smart));

        View lock = (View) main.findViewById(R.id.lockscreen_save_card_ripple).getParent();
        lock.findViewById(R.id.lockscreen_save_card_ripple).performClick();
        ShadowActivity.IntentForResult lockOpen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LockScreenSleepActivity.class.getName(), lockOpen.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(lockOpen.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_LOCK_SCREEN_SAVE_STATUS", false));
        assertEquals(main.getString(R.string.p_setting_clos), status(lock));
    }
}
