package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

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

    /** Waits for from to start an activity of class cls (others it starts are passed over). */
    public static Intent nextStarted(final Activity from, final Class<?> cls) throws Exception {
        return DownloadTestSupport.waitFor(new Callable<Intent>() {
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
