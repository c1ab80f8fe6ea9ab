package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the night-mode (battery-saver) switch goes over _battery_save to BatteryController. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
    }

    @Test
    public void switchIsStoredByTheControllerAndReadBack() {
        assertFalse(BatteryServiceProxy.isBatterySaverOn());

        BatteryServiceProxy.setBatterySaver(true);
        assertTrue(BatteryServiceProxy.isBatterySaverOn());
        assertTrue(DefaultPrefs.getInstance().getBoolean("sp_key_night_mode_switch", false));

        // a restarted service side reads the stored switch
        BatteryTestSupport.restartProcess();
        assertTrue(BatteryServiceProxy.isBatterySaverOn());
        BatteryServiceProxy.setBatterySaver(false);
        assertFalse(BatteryController.getInstance().isNightMode());
    }
}
