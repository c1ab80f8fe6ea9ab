package com.taotao.mobilesafe.opti.powerctl.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.PowerSetting;
import com.taotao.mobilesafe.opti.powerctl.headlines.RecommendNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** the title bar opens settings and news, and its left button opens the drawer that Back closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class TitleBarDrawerTest {

    @Test
    public void titleButtonsAndDrawer() throws Exception {
        MainActivity main = StartAppTest.launchApp(50, 300, 0);

        main.findViewById(R.id.main_right_first_btn).performClick();
        assertEquals(PowerSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_right_second_btn).performClick();
        assertEquals(RecommendNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.main_left_first_btn).performClick();
        StartAppTest.frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.settings).performClick();
        assertEquals(PowerSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        StartAppTest.frames(main, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }
}
