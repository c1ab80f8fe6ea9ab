package unnamed;

import android.os.Binder;

/**
 * The binder the service directory lists as "ModeServer". No part of the app looks it up (modes
 * are applied in-process through PowerModeManager); it answers pings and carries no calls.
 */
public class ModeControlImpl extends Binder {
    private static final ModeControlImpl INSTANCE = new ModeControlImpl();

    public static ModeControlImpl getInstance() {
        return INSTANCE;
    }
}
