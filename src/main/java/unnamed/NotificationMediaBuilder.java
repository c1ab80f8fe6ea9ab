/*
 * Builds RemoteViews for media-style notifications from the support library's media layouts.
 * setMediaContent builds the collapsed view, which shows up to three actions chosen by index, and
 * sets it on the wrapped builder. setBigContentView builds the expanded view, which shows the
 * first five actions, and stores it directly on a built Notification. Both paths share
 * createBaseViews for the icon, title, text, info count, subtext and time. They then fill the
 * media_actions container with one createActionButton view per action. In both paths, showing the
 * cancel button also marks the notification ongoing.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;
import android.support.v4.app.NotificationCompatBase;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.NumberFormat;
import java.util.List;

/**
 * Provides API support for building media style notifications
 */
public class NotificationMediaBuilder {
    public static <T extends NotificationCompatBase.Action> void setMediaContent(
            NotificationBuilderWithBuilderAccessor builder,
            Context context, CharSequence title, CharSequence text, CharSequence info, int number,
            Bitmap largeIcon, CharSequence subText, boolean useChronometer, long when,
            List<T> actions, int[] actionsToShowInCompact, boolean showCancelButton,
            PendingIntent cancelButtonIntent) {
        RemoteViews contentView = createMediaRemoteViews(context, title, text, info, number, largeIcon,
                subText, useChronometer, when, actions, actionsToShowInCompact, showCancelButton,
                cancelButtonIntent);
        // Replaces whatever content view the wrapped builder already had.
        builder.getBuilder().setContent(contentView);
        if (showCancelButton) {
            builder.getBuilder().setOngoing(true);
        }
    }

    private static <T extends NotificationCompatBase.Action> RemoteViews createMediaRemoteViews(
            Context context, CharSequence title, CharSequence text, CharSequence info, int number,
            Bitmap largeIcon, CharSequence subText, boolean useChronometer, long when,
            List<T> actions, int[] actionsToShowInCompact, boolean showCancelButton,
            PendingIntent cancelPendingIntent) {

        // fitIn1U is true here, so when a second text line appears, the main text shrinks to
        // subtext size to fit the collapsed height.
        RemoteViews remoteViews = createBaseViews(context, title, text, info, number, largeIcon,
                subText, useChronometer, when, R.layout.notification_template_media, true /* fitIn1U */);
        // A null array gives 0 buttons, and longer arrays are cut to three entries, e.g. {0, 2, 4,
        // 5} shows actions 0, 2 and 4.
        final int numActionsInCompact = actionsToShowInCompact == null ? 0
                : Math.min(actionsToShowInCompact.length, 3);
        // actions must be non-null even when no compact indexes are given, because its size is
        // read here first.
        final int totalNumActions = actions.size();
        // Clears any children already in the container so the buttons appear in exactly the order
        // of the index array.
        remoteViews.removeAllViews(R.id.media_actions);
        if (numActionsInCompact > 0) {
            for (int i = 0; i < numActionsInCompact; i++) {
                // Each index must be below actions.size(), e.g. with 2 actions an index of 2 fails
                // with "action 2 out of bounds (max 1)".
                if (actionsToShowInCompact[i] >= totalNumActions) {
                    throw new IllegalArgumentException(String.format(
                            "setShowActionsInCompactView: action %d out of bounds (max %d)",
                            actionsToShowInCompact[i], totalNumActions - 1));
                }

                RemoteViews button = createActionButton(context, actions.get(actionsToShowInCompact[i]));
                remoteViews.addView(R.id.media_actions, button);
            }
        }
        if (showCancelButton) {
            // The cancel button takes the place of the end padder, so both branches set the two
            // visibilities as a pair.
            remoteViews.setViewVisibility(R.id.end_padder, View.GONE);
            remoteViews.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.cancel_action, cancelPendingIntent);
            // Alpha is applied by invoking setAlpha on the view through RemoteViews, with the
            // value read from an integer resource.
            remoteViews.setInt(R.id.cancel_action, "setAlpha",
                    context.getResources().getInteger(R.integer.cancel_button_image_alpha));
        } else {
            remoteViews.setViewVisibility(R.id.end_padder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return remoteViews;
    }

    public static <T extends NotificationCompatBase.Action> void setBigContentView(Notification notification,
            Context context, CharSequence title, CharSequence text, CharSequence info, int number,
            Bitmap largeIcon, CharSequence subText, boolean useChronometer,
            long when, List<T> actions, boolean showCancelButton, PendingIntent cancelPendingIntent) {
        // Overwrites any expanded view the notification already carried.
        notification.bigContentView = createCompactMediaViews(
                context, title, text, info, number, largeIcon, subText, useChronometer, when, actions,
                showCancelButton, cancelPendingIntent);
        if (showCancelButton) {
            // The ongoing flag is ORed in so other flags are kept.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
    }

    private static <T extends NotificationCompatBase.Action> RemoteViews createCompactMediaViews(
            Context context, CharSequence title, CharSequence text, CharSequence info, int number,
            Bitmap largeIcon, CharSequence subText, boolean useChronometer, long when,
            List<T> actions, boolean showCancelButton, PendingIntent cancelPendingIntent) {
        // Actions after the fifth are dropped, e.g. seven actions show the first five; this count
        // also picks the layout.
        final int numActions = Math.min(actions.size(), 5);
        // fitIn1U is false, so the expanded view keeps the normal text size even when a second
        // line is shown.
        RemoteViews remoteViews = createBaseViews(context, title, text, info, number, largeIcon, subText,
                useChronometer, when, getMediaLayout(numActions), false /* fitIn1U */);
        remoteViews.removeAllViews(R.id.media_actions);
        if (numActions > 0) {
            for (int i=0; i< numActions; i++) {
                RemoteViews button = createActionButton(context, actions.get(i));
                remoteViews.addView(R.id.media_actions, button);
            }
        }
        if (showCancelButton) {
            // Unlike the collapsed view, no end padder is toggled here.
            remoteViews.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            remoteViews.setInt(R.id.cancel_action, "setAlpha",
                    context.getResources().getInteger(R.integer.cancel_button_image_alpha));
            remoteViews.setOnClickPendingIntent(R.id.cancel_action, cancelPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return remoteViews;
    }

    private static RemoteViews createActionButton(Context context,
            NotificationCompatBase.Action action) {
        // An action without an intent still shows its icon but gets no click handler.
        boolean tombstone = (action.getActionIntent() == null);
        RemoteViews button = new RemoteViews(context.getPackageName(),
                R.layout.notification_media_action);
        button.setImageViewResource(R.id.action0, action.getIcon());
        if (!tombstone) {
            button.setOnClickPendingIntent(R.id.action0, action.getActionIntent());
        }
        // RemoteViews.setContentDescription exists only from API 15, so older devices get no
        // description for the button.
        if (Build.VERSION.SDK_INT >= 15) {
            button.setContentDescription(R.id.action0, action.getTitle());
        }
        return button;
    }

    /**
     * Up to three actions use the narrow expanded layout, and four or five use the full one, e.g.
     * 4 actions selects notification_template_big_media.
     */
    private static int getMediaLayout(int numActions) {
        final int layoutId;
        if (numActions <= 3) {
            layoutId = R.layout.notification_template_big_media_narrow;
        } else {
            layoutId = R.layout.notification_template_big_media;
        }
        return layoutId;
    }

    private static RemoteViews createBaseViews(Context context, CharSequence title, CharSequence text,
            CharSequence info, int number, Bitmap largeIcon, CharSequence subText, boolean useChronometer,
            long when, int resourceId, boolean fitIn1U) {
        RemoteViews views = new RemoteViews(context.getPackageName(), resourceId);

        boolean showLine3 = false;
        boolean showLine2 = false;

        // The large icon is shown only on API 16 and up; otherwise the icon view is hidden even
        // when a bitmap was given.
        if (largeIcon != null && Build.VERSION.SDK_INT >= 16) {
            views.setImageViewBitmap(R.id.icon, largeIcon);
        } else {
            views.setViewVisibility(R.id.icon, View.GONE);
        }
        if (title != null) {
            views.setTextViewText(R.id.title, title);
        }
        // Text, info or a positive number each turn on the third line.
        if (text != null) {
            views.setTextViewText(R.id.text, text);
            showLine3 = true;
        }
        // info takes priority; number is shown only when no info was given and it is positive.
        if (info != null) {
            views.setTextViewText(R.id.info, info);
            views.setViewVisibility(R.id.info, View.VISIBLE);
            showLine3 = true;
        } else if (number > 0) {
            // Numbers above the status_bar_notification_info_maxnum resource show the overflow
            // string; smaller ones use the locale's integer format, which may add grouping
            // separators to a value such as 1234.
            if (number > context.getResources().getInteger(
                    R.integer.status_bar_notification_info_maxnum)) {
                views.setTextViewText(R.id.info, context.getResources().getString(
                        R.string.status_bar_notification_info_overflow));
            } else {
                NumberFormat f = NumberFormat.getIntegerInstance();
                views.setTextViewText(R.id.info, f.format(number));
            }
            views.setViewVisibility(R.id.info, View.VISIBLE);
            showLine3 = true;
        } else {
            views.setViewVisibility(R.id.info, View.GONE);
        }
        // On API 16 and up, subtext takes the main text slot and the text moves to text2 below it;
        // showLine2 records that two lines are in use.
        if (subText != null && Build.VERSION.SDK_INT >= 16) {
            views.setTextViewText(R.id.text, subText);
            if (text != null) {
                views.setTextViewText(R.id.text2, text);
                views.setViewVisibility(R.id.text2, View.VISIBLE);
                showLine2 = true;
            } else {
                views.setViewVisibility(R.id.text2, View.GONE);
            }
        }
        // With two lines shown, the padding around line1 is removed so the extra line fits.
        if (showLine2 && Build.VERSION.SDK_INT >= 16) {
            if (fitIn1U) {
                // shrink the text to the subtext size
                final Resources res = context.getResources();
                final float subTextSize = res.getDimensionPixelSize(
                        R.dimen.notification_subtext_size);
                views.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_PX, subTextSize);
            }
            // remove the padding around the first line
            views.setViewPadding(R.id.line1, 0, 0, 0, 0);
        }
        // A when of 0 leaves both the time view and the chronometer untouched.
        if (when != 0) {
            if (useChronometer) {
                views.setViewVisibility(R.id.chronometer, View.VISIBLE);
                // Converts the wall-clock when into the elapsedRealtime timebase the chronometer
                // counts from, e.g. wall 1,000,000, elapsed 50,000 and when 990,000 give base
                // 40,000, so it shows 10 seconds.
                views.setLong(R.id.chronometer, "setBase",
                        when + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                views.setBoolean(R.id.chronometer, "setStarted", true);
            } else {
                views.setViewVisibility(R.id.time, View.VISIBLE);
                // Plain mode passes the wall-clock time to the time view's setTime.
                views.setLong(R.id.time, "setTime", when);
            }
        }
        // Set last because text, info and number can each turn the third line on.
        views.setViewVisibility(R.id.line3, showLine3 ? View.VISIBLE : View.GONE);
        return views;
    }
}
