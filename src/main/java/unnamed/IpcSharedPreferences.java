package unnamed;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder the service directory lists as "_sharedpref_server". No part of the app looks it up;
 * it answers pings and carries no calls.
 */
public class IpcSharedPreferences {
    public static final IBinder STUB = new Binder();
}
