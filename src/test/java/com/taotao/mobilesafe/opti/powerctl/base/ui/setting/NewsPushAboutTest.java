package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DefaultPrefs;

/** the news-push screen shows the stored switch; About shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class NewsPushAboutTest {

    @Test
    public void newsPushShowsTheSwitchAndAboutTheVersion() throws Exception {
        NewsPushSettingActivity push = Robolectric.buildActivity(NewsPushSettingActivity.class).setup().get();
        assertTrue(push.findViewById(R.id.p_setting_receive_news_notification).isSelected());
        push.findViewById(R.id.p_setting_receive_news_notification_parent).performClick();   // tap: off
        assertFalse(push.findViewById(R.id.p_setting_receive_news_notification).isSelected());
        assertFalse(DefaultPrefs.getInstance().getBoolean("sp_key_receive_news_push", true));
        push = Robolectric.buildActivity(NewsPushSettingActivity.class).setup().get();
        assertFalse(push.findViewById(R.id.p_setting_receive_news_notification).isSelected());

        SettingAbout about = Robolectric.buildActivity(SettingAbout.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.version, version),
                ((TextView) about.findViewById(R.id.p_setting_about_ver)).getText().toString());
    }
}
