package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DefaultPrefs;

/** The bar settings' rules: one to four slots, stored lowest bit first; the icon style picks the status-bar icon set. */
@RunWith(RobolectricTestRunner.class)
public class NotiBarRulesTest {

    @Test
    public void slotsStayBetweenOneAndFourAndAreStoredLowestBitFirst() {
        DefaultPrefs.getInstance().putBoolean("sp_key_notity_switch", true);
        DefaultPrefs.getInstance().putInt("sp_key_noti_bar_style", 1);
        NotiBarSettingActivity screen = Robolectric.buildActivity(NotiBarSettingActivity.class).setup().get();
        screen.findViewById(R.id.noti_bar_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.p_setting_noti_dialog_list);
        // wifi, data, ring and rotation are on: a fifth is refused
        shadowOf(list).performItemClick(4);
        assertEquals(screen.getString(R.string.p_setting_noti_bar_set_max), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(8);
        dialog.findViewById(R.id.btn_bottom).performClick();
        assertEquals(2 | 4 | 8 | 256, DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set", 15));
        int[] slots = {2, 4, 8, 256};
        for (int i = 0; i < 4; i++) {
            assertEquals(slots[i], DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_" + (i + 1), 0));
        }

        screen.findViewById(R.id.noti_bar_set).performClick();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.p_setting_noti_dialog_list);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(3);
        // the last one can't go
        shadowOf(list).performItemClick(8);
        assertEquals(screen.getString(R.string.p_setting_noti_bar_set_min), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom).performClick();
        assertEquals(256, DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_1", 0));
        assertEquals(0, DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_2", -1));
    }

    @Test
    public void iconStylePicksTheStatusBarIconForTheLevel() throws Exception {
        final ServiceController<CoreService> service = SettingTestSupport.startCoreService();
        SettingTestSupport.battery(57, 0, 3, 300);
        DefaultPrefs.getInstance().putBoolean("sp_key_notity_switch", true);
        NotiBarSettingActivity screen = Robolectric.buildActivity(NotiBarSettingActivity.class).setup().get();
        screen.findViewById(R.id.status_bar_set).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.p_setting_noti_dialog_list);
        shadowOf(list).performItemClick(2);
        assertEquals(2, DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar", 0));
        assertTrue(SettingTestSupport.until(() -> shadowOf(service.get()).getLastForegroundNotification() != null
                && shadowOf(service.get()).getLastForegroundNotification().icon == Utils.iconStyles[2][57]));
    }
}
