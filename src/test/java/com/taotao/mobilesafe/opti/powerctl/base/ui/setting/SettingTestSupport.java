package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import unnamed.BatteryNotifier;
import unnamed.NotificationBarManager;
import java.util.concurrent.TimeUnit;

/** Battery broadcasts and looper waits shared by the settings tests. */
public class SettingTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts CoreService as SplashActivity does. The bar manager and the hot-battery notice's last
     * time are per process: each test's application gets them fresh, as a new process would.
     */
    public static ServiceController<CoreService> startCoreService() throws Exception {
        Field instance = NotificationBarManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field last = BatteryNotifier.class.getDeclaredField("lastHighTempTime");
        last.setAccessible(true);
        last.set(null, 0L);
        return Robolectric.buildService(CoreService.class).create();
    }

    /** Sends a battery broadcast (temperature in tenths of a degree) and runs the receivers. */
    public static void battery(int level, int plugged, int status, int temperature) {
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged)
                .putExtra("status", status).putExtra("temperature", temperature)
                .putExtra("voltage", 4000).putExtra("health", 2).putExtra("technology", "Li-ion"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (letting background threads work) until the condition holds. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return condition.call();
    }
}
