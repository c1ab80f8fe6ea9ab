package unnamed;

import android.content.Intent;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

/**
 * Helpers around the app's notifications: keeps the persistent bar in step with each state event,
 * recognises intents that come from a notification tap and closes the status-bar panel.
 */
public class NotificationBarHelper {
    /** Marks an intent sent from a notification tap. */
    public static final String EXTRA_FROM_NOTIFICATION = "intent_from_notification";
    /** Marks the sleep pass's toast notification; its text is in intent_toast_string. */
    public static final String EXTRA_TOAST = "intent_toast";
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

    public static boolean isNotificationIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }

    public static boolean isToastIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_TOAST, false);
    }

    public static void collapse() {
        Utils.collapseStatusBar(BatteryDoctorApplication.getContext());
    }

    /** The toast notification is gone once tapped: close the panel it was shown in. */
    public static void dismissToast() {
        collapse();
    }
}
