package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** J13: time left, energy and charge rate, served over _power_state from the battery state. */
@RunWith(RobolectricTestRunner.class)
public class J13PowerStateTest {

    @Before
    public void setUp() {
        E1TestSupport.restartProcess();
    }

    @Test
    public void powerStateServesEnergyThresholdsAndTheRateToFull() {
        Robolectric.buildService(CoreService.class).create();
        E1TestSupport.battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);

        long energy = PowerStateManager.getTotalEnergy();
        assertTrue(energy > 0);
        assertEquals(BatteryStateTracker.getInstance().getTotalEnergy(), energy);

        // an optimisation's gain is added to the time left
        PowerStateManager.setHighThreshold(120);
        PowerStateManager.refreshEnergy();
        assertEquals(120, PowerStateManager.getCounterValue());
        assertEquals(energy + 120, PowerStateManager.getTotalEnergy());

        // one percent in a minute: 49 percent to go take 49 minutes
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        E1TestSupport.battery(51, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(49, PowerStateManager.getRate());
    }
}
