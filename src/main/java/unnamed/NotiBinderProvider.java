package unnamed;

import android.os.IBinder;

/** Server side of IRemoteNotiBarManager: runs in the service process, where the bar is posted. */
public class NotiBinderProvider extends IRemoteNotiBarManager.Stub {
    private static NotiBinderProvider binder;

    public static synchronized IBinder getBinder() {
        if (binder == null) {
            binder = new NotiBinderProvider();
        }
        return binder;
    }

    @Override
    public void cancelNotification() {
        NotificationBarManager.getInstance().stopForegroundNotification();
    }

    @Override
    public void refreshNotification() {
        NotificationBarManager.getInstance().refresh();
    }
}
