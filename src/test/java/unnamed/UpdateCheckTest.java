package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * the main screen checks for an update on the stand-in server (UpdateChecker), the answer is
 * parsed into a StatusInfo for MainActivity.onUpdateResult, and the bound app's info is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void mainScreenChecksForUpdate() throws Exception {
        DefaultPrefs2.putBooleanPref(BatteryDoctorApplication.getContext(), "sp_key_show_auto_stop_dialog", true);
        StartAppTest.startMain(StartAppTest.runSplash(new Intent(Intent.ACTION_MAIN), 80, 300, 0));
        String bind = StandInServerRule.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return new UpdateChecker().getBindAppInfo();
            }
        });
        assertEquals("com.example.cooltool", new JSONObject(bind).getString("lds_packagename"));
    }

    @Test
    public void parseRules() throws Exception {
        UpdateChecker checker = new UpdateChecker();
        StatusInfo info = checker.parseResponse("{\"errno\":0,\"update\":true,\"data\":{\"new_appver\":300,"
                + "\"must_update\":1,\"down_url\":\"http://x/a.apk\",\"info\":[\"a\",\"b\"],\"bind_ludashi\":true,"
                + "\"ludashi_info\":{\"lds_packagename\":\"com.example.cooltool\"}}}");
        assertTrue(info.getEnabled());
        assertEquals(300, info.getTemperature());
        assertEquals(1, info.getLevel());
        assertEquals(2, info.getItems().size());
        assertTrue(info.isCharging());

        // A bound app that is already installed is not offered, and its saved info is dropped.
        InstalledAppRegistry.getApps().put("com.example.cooltool", new AppUsageItem());
        try {
            info = checker.parseResponse("{\"errno\":0,\"update\":true,\"data\":{\"bind_ludashi\":true,"
                    + "\"ludashi_info\":{\"lds_packagename\":\"com.example.cooltool\"}}}");
        } finally {
            InstalledAppRegistry.getApps().remove("com.example.cooltool");
        }
        assertFalse(info.isCharging());
        assertNull(checker.getBindAppInfo());

        assertFalse(checker.parseResponse("{\"errno\":1,\"update\":true}").getEnabled());
    }
}
