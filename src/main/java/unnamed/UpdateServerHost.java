package unnamed;

import android.os.Binder;

/**
 * The binder the service directory lists as "_update_server_status". No part of the app looks it
 * up; it answers pings and carries no calls.
 */
public class UpdateServerHost extends Binder {
    private static final UpdateServerHost INSTANCE = new UpdateServerHost();

    public static UpdateServerHost getInstance() {
        return INSTANCE;
    }
}
