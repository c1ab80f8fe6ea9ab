package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in server over stubs/server-data for a test and points the app's hosts at it.
 */
public class StandInServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(new File("stubs/server-data"));
        server.start(0);
        System.setProperty(ServerHosts.SETTING, server.baseUrl());
    }

    /**
     * Polls for up to 20 s; between polls the main looper runs 50 ms of (fake) time, so that what
     * the app posts with a delay, on any looper, comes due.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for from to start an activity of class cls (others it starts are passed over). */
    public static Intent nextStarted(final Activity from, final Class<?> cls) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent i;
                while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        return i;
                    }
                }
                return null;
            }
        });
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(ServerHosts.SETTING);
    }
}
