package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules modes rest on: one stored form, compared by settings, and read back as applied. */
@RunWith(RobolectricTestRunner.class)
public class PowerModeRulesTest {

    @Test
    public void storedFormAndParcelKeepEverySetting() {
        PowerMode mode = PowerMode.parse("40;;60;;1;;true;;false;;true;;false;;true;;我的;;mode.custom");
        assertEquals("40;;60;;1;;true;;false;;true;;false;;true;;我的;;mode.custom", mode.serialize());
        assertTrue(mode.wifiOn && !mode.bluetoothOn && mode.dataOn && !mode.syncOn && mode.hapticOn);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(mode, 0);
        parcel.setDataPosition(0);
        PowerMode copy = parcel.readParcelable(PowerMode.class.getClassLoader());
        assertEquals(mode.serialize(), copy.serialize());
        assertNull(PowerMode.parse("40;;sixty;;1;;true;;false;;true;;false;;true;;a;;b"));
        assertNull(PowerMode.parse("40;;60"));
    }

    @Test
    public void sameModeComparesSettingsNotNames() {
        PowerMode a = PowerMode.parse("25;;15;;2;;false;;false;;false;;false;;false;;limit;;mode.limit");
        PowerMode b = new PowerMode(a);
        b.name = "now";
        b.key = "mode.now";
        assertTrue(PowerMode.isSameMode(a, b));
        b.syncOn = true;
        assertFalse(PowerMode.isSameMode(a, b));
        assertFalse(PowerMode.isSameMode(a, null));
    }

    @Test
    public void appliedModeIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        PowerModeManager manager = new PowerModeManager();
        PowerMode limit = manager.loadMode("mode.limit");
        manager.applyMode(limit);
        PowerMode now = manager.buildCurrentMode(context);
        // the test platform keeps no ringer vibrate setting, so that one is not compared
        now.vibrateMode = limit.vibrateMode;
        assertTrue(PowerMode.isSameMode(limit, now));
    }
}
