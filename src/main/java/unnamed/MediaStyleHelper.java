/*
 * Attaches platform media styling to a notification builder, optionally limiting which actions
 * appear in the compact view and linking a media session.
 */
package unnamed;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;

/**
 * Helper for the {@link android.app.Notification.MediaStyle} APIs.
 */
public class MediaStyleHelper {

    public static void applyMediaStyle(NotificationBuilderWithBuilderAccessor builder,
                                       int[] actionsInCompactView, Object sessionToken) {
        // Building the style with the builder attaches it to that builder, so no separate setStyle
        // call is needed.
        Notification.MediaStyle style = new Notification.MediaStyle(builder.getBuilder());
        if (actionsInCompactView != null)
            style.setShowActionsInCompactView(actionsInCompactView);
        if (sessionToken != null)
            style.setMediaSession((MediaSession.Token) sessionToken);
    }
}
