package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.BatteryManager;
import android.provider.Settings;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Date;

/** time left, energy and charge rate, served over _power_state from the battery state. */
@RunWith(RobolectricTestRunner.class)
public class PowerStateTest {

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
    }

    @Test
    public void powerStateServesEnergyThresholdsAndTheRateToFull() {
        Robolectric.buildService(CoreService.class).create();
        BatteryTestSupport.battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);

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
        BatteryTestSupport.battery(51, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(49, PowerStateManager.getRate());
    }

    /** Before the service has set up the battery tracker there is no counter yet: the value is 0. */
    @Test
    public void counterValueBeforeTheTrackerIsSetUp() {
        assertEquals(0L, PowerStateManager.getCounterValue());
    }

    private static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Test
    public void timeLeftFollowsTheDischargeLogItsCacheAndTheFeaturesOn() throws Exception {
        Robolectric.buildService(CoreService.class).create();
        BatteryEstimator estimate = new BatteryEstimator() {
            @Override
            protected long getUsageLoad() {
                return 0;
            }
        };
        estimate.designCapacity = 25;
        assertEquals(378, estimate.getRemainingMinutes());   // no log: the built-in table

        // a young log of plain lines is not trusted yet
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "discharging");
        long now = new Date().getTime();      // the wall clock the estimator reads
        write(log, (now - 1000) + "\n60000\n60000\n60000\n");
        assertEquals(378, estimate.getRemainingMinutes());
        // a merged line counts at once: 60 s a percent, 25 % left; the average is then kept a day
        write(log, (now - 1000) + "\n60000 *200\n");
        assertEquals(25, estimate.getRemainingMinutes());
        log.delete();
        Thread.sleep(2);                     // the cached stamp must lie strictly in the past
        assertEquals(25, estimate.getRemainingMinutes());

        // wifi (150) and bluetooth (40) on cost their minutes, scaled by the level; airplane gives 315 back
        BatteryEstimator.cachedValue = -1;
        estimate.designCapacity = 100;
        estimate.acOnline = true;
        estimate.bluetoothOn = true;
        assertEquals(1835 - 190, estimate.getAdjustedRemaining());
        estimate.keepAwake = true;
        assertEquals(1835 - 190 + 315, estimate.getAdjustedRemaining());
    }

    @Test
    public void optimizeGainFollowsTheBrightnessChange() {
        Robolectric.buildService(CoreService.class).create();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        ChargeEstimator scene = new ChargeEstimator();
        assertEquals(3, scene.getEstimate());            // nothing changed: only the base
        scene.applyAdjustment();                         // no light sensor: brightness to 50 %
        assertEquals(50, Math.round(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255f));
        assertTrue(scene.getEstimate() > 3);
    }
}
