package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Battery broadcasts and looper waits shared by the settings tests. */
class SettingTestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a battery broadcast (temperature in tenths of a degree) and runs the receivers. */
    static void battery(int level, int plugged, int status, int temperature) {
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged)
                .putExtra("status", status).putExtra("temperature", temperature)
                .putExtra("voltage", 4000).putExtra("health", 2).putExtra("technology", "Li-ion"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (letting background threads work) until the condition holds. */
    static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return condition.call();
    }
}
