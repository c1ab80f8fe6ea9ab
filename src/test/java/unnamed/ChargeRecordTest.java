package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;

/** a charge session is stored on unplug, with the maintain times sent while it ran. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> service;

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
        service = Robolectric.buildService(CoreService.class).create();
    }

    /** Plugs in at {@code from}, sends a maintain time as the charge screen does, unplugs at {@code to}. */
    private void charge(int from, int to) throws InterruptedException {
        BatteryTestSupport.battery(from, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        Thread.sleep(5);
        service.withIntent(new Intent(app, CoreService.class).setAction(CoreService.ACTION_ADD_CHARGE_MAINTAIN_TIME)
                .putExtra(CoreService.EXTRA_CHARGE_MAINTAIN_TIME, Calendar.getInstance().getTimeInMillis())).startCommand(0, 1);
        Thread.sleep(5);
        BatteryTestSupport.battery(to, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    /** The recorder stores on its own thread: waits until {@code count} sessions with maintain times are in. */
    static ArrayList<ScanResult> waitForDetails(int count) throws InterruptedException {
        ArrayList<ScanResult> details = new ArrayList<ScanResult>();
        for (int i = 0; i < 100 && new ChargeDao(RuntimeEnvironment.getApplication()).getMaintainCount() < count; i++) {
            Thread.sleep(20);
        }
        for (DayStamp day : new ChargeDayDao(RuntimeEnvironment.getApplication()).getChargeDays()) {
            details.addAll(new ChargeDao(RuntimeEnvironment.getApplication()).getChargeDetails(day));
        }
        return details;
    }

    @Test
    public void unplugStoresTheSessionByDayWithItsMaintainTimes() throws Exception {
        charge(20, 60);

        ArrayList<ScanResult> details = waitForDetails(1);
        assertEquals(1, details.size());
        ScanResult session = details.get(0);
        assertEquals(20, session.getState());
        assertEquals(60, session.getRetryCount());
        assertEquals(3, session.getPriority());
        assertTrue(session.getSizeBytes() < session.getModifiedTime());
        assertEquals(1, session.getTimes().size());
        assertEquals(1, new ChargeDayDao(app).getChargeDays().size());
        assertEquals(1, new ChargeDao(app).getMaintainCount());
    }

    @Test
    public void smallGainsAreDroppedAChargeFromZeroIsMarkedAndOneDayKeepsOneRow() throws Exception {
        charge(50, 52);                  // a gain of 2 points is not a session worth keeping
        charge(0, 40);
        waitForDetails(1);
        charge(10, 50);
        ArrayList<ScanResult> details = waitForDetails(2);

        assertEquals(2, details.size());
        assertEquals(1, new ChargeDayDao(app).getChargeDays().size());
        int fromZero = details.get(0).getState() == 0 ? 0 : 1;
        assertEquals(2, details.get(fromZero).getPriority());
        assertEquals(3, details.get(1 - fromZero).getPriority());
        // each kept session has only the maintain time sent while it ran
        assertEquals(1, details.get(0).getTimes().size());
        assertEquals(1, details.get(1).getTimes().size());
    }

    @Test
    public void turningFullWhilePluggedKeepsTheSessionOpenUntilUnplug() throws Exception {
        // charging reaches full while the cable stays in; a maintain time comes after full
        BatteryTestSupport.battery(90, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        Thread.sleep(5);
        BatteryTestSupport.battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
        Thread.sleep(5);
        service.withIntent(new Intent(app, CoreService.class).setAction(CoreService.ACTION_ADD_CHARGE_MAINTAIN_TIME)
                .putExtra(CoreService.EXTRA_CHARGE_MAINTAIN_TIME, Calendar.getInstance().getTimeInMillis())).startCommand(0, 1);
        Thread.sleep(5);
        BatteryTestSupport.battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);

        ArrayList<ScanResult> details = waitForDetails(1);
        assertEquals(1, details.size());
        assertTrue(details.get(0).getCreatedTime() < details.get(0).getModifiedTime());   // full before unplug
        assertEquals(1, details.get(0).getTimes().size());
    }
}
