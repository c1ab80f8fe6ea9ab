package com.taotao.mobilesafe.opti.powerctl.base.ui.main.modesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeTest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeActivity;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppScanner;
import unnamed.PowerMode;
import unnamed.PowerModeManager;

/** editing the custom mode, naming and saving it lists it under the new name with its settings. */
@RunWith(RobolectricTestRunner.class)
public class ModeEditTest {

    @Test
    public void savedCustomModeIsListed() throws Exception {
        Robolectric.buildService(CoreService.class).create(); // the battery service the estimates read
        PowerSaveModeActivity modes = Robolectric.buildActivity(PowerSaveModeActivity.class).setup().get();
        ListView list = (ListView) modes.findViewById(R.id.p_power_mode_list);
        int custom = PowerSaveModeTest.waitForRow(list, modes.getString(R.string.power_save_mode_custom));
        boolean wifiBefore = ((AppScanner.AppEntry) list.getAdapter().getItem(custom)).mode.wifiOn;
        list.getAdapter().getView(custom, null, list).findViewById(R.id.p_power_mode_item_edit).performClick();

        ShadowActivity.IntentForResult request = shadowOf(modes).getNextStartedActivityForResult();
        PowerModeDetailActivity detail = Robolectric.buildActivity(PowerModeDetailActivity.class, request.intent).setup().get();
        ListView rows = (ListView) detail.findViewById(R.id.p_mode_item_list);
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3); // the wifi switch
        ((EditText) detail.findViewById(R.id.edit_name)).setText("出差模式");
        detail.findViewById(R.id.btn_save).performClick();

        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        shadowOf(modes).receiveResult(request.intent, Activity.RESULT_OK, result);
        int row = PowerSaveModeTest.waitForRow(list, "出差模式");

        AppScanner.AppEntry entry = (AppScanner.AppEntry) list.getAdapter().getItem(row);
        assertEquals(!wifiBefore, entry.mode.wifiOn);
        PowerMode stored = new PowerModeManager().loadMode(entry.mode.key);
        assertTrue(PowerMode.isSameMode(entry.mode, stored));
    }

    @Test
    public void unnamedModeIsNotSaved() {
        Robolectric.buildService(CoreService.class).create();
        PowerModeDetailActivity detail = Robolectric.buildActivity(PowerModeDetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_save).performClick();
        assertFalse(detail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }
}
