package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * with the CPU lock on, a screen-off queues the CPU limit a minute later on the worker, and a
 * screen-on before then drops it (and restores). The limit itself is not run here: on a rooted
 * host with writable cpufreq files it would cap this machine's CPU; here RootHelper answers
 * "not rooted" (no "rootmanager" in the directory).
 */
@RunWith(RobolectricTestRunner.class)
public class CpuLimitTest {

    @Before
    public void setUp() {
        BatteryTestSupport.restartProcess();
    }

    private static Handler workerHandler() throws Exception {
        Field f = BatteryController.class.getDeclaredField("handler");
        f.setAccessible(true);
        return (Handler) f.get(BatteryController.getInstance());
    }

    private static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffQueuesTheLimitOnlyWhileTheCpuLockIsOn() throws Exception {
        assertFalse(RootHelper.isRooted());
        Robolectric.buildService(CoreService.class).create();
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(workerHandler().hasMessages(8));

        CpuFreqManager.setCpuLocked(true);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(workerHandler().hasMessages(8));
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(workerHandler().hasMessages(8));
    }
}
