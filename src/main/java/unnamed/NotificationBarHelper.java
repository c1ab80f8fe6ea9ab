package unnamed;

import android.content.Intent;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

/**
 * Helpers around the app's notifications: keeps the persistent bar in step with each state event,
 * recognises intents that come from a notification tap and closes the status-bar panel.
 */
public class NotificationBarHelper {
    private static NotificationBarHelper instance;

    public static synchronized NotificationBarHelper getInstance() {
        if (instance == null) {
            instance = new NotificationBarHelper();
        }
        return instance;
    }

    /** Redraws the persistent bar from the current settings and state. */
    public void update() {
        NotificationBarManager.getInstance().refresh();
    }

    /** A notification tap carries intent_from_consume_noti = 123321 (SplashActivity forwards it). */
    public static boolean isNotificationIntent(Intent intent) {
        return intent != null && intent.getIntExtra("intent_from_consume_noti", 0) == 123321;
    }

    /** The sleep pass's toast notification carries its text in intent_toast_string. */
    public static boolean isToastIntent(Intent intent) {
        return intent != null && intent.hasExtra("intent_toast_string");
    }

    public static void collapse() {
        Utils.collapseStatusBar(BatteryDoctorApplication.getContext());
    }

    /** The toast notification is gone once tapped: close the panel it was shown in. */
    public static void dismissToast() {
        collapse();
    }
}
