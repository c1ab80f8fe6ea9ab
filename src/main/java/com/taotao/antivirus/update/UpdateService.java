package com.taotao.antivirus.update;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Self-update notifications.
 */
public class UpdateService {
    /**
     * Removes the update notification with this id (a cancelled download leaves none behind).
     */
    public static void cancel(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
