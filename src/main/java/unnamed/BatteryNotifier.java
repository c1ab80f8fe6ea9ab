/*
 * Posts and cancels two status-bar notifications, one for low battery and one for high battery
 * temperature, each with a custom RemoteViews layout whose text colors are resolved once and
 * cached in static fields. Each show method calls loadColors first, so the layouts pick up the
 * cached colors. Tapping the low-battery notification opens an activity. Tapping the
 * high-temperature one starts a service with a flag extra that isHighTemperatureIntent later reads
 * back. High-temperature posts are throttled by a timestamp kept both in memory and in
 * DefaultPrefs, so the limit also holds across process restarts.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.taotao.antivirus.autostart.IntelligentSleepServiceBD;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;
import com.taotao.powersave.R;

import java.util.Random;

public class BatteryNotifier {
    /**
     * -1 marks a color not yet resolved; loadColors fills it on first use, and later calls reuse
     * the cached value.
     */
    private static int descColor = -1;
    private static long lastHighTempTime = 0;
    /**
     * Chosen once per process in 0 to 29, while requestCode is always one higher (1 to 30), so the
     * service and activity pending intents never share a request code.
     */
    private static final int randomRequestCode = new Random().nextInt(30);
    private static final int requestCode = (randomRequestCode + 1);
    private static int titleColor = -1;

    private static void loadColors(Context ctx) {
        if (titleColor < 0) {
            titleColor = ColorResolver.getTitleColor(ctx, true);
        }
        if (descColor < 0) {
            descColor = ColorResolver.getDescriptionColor(ctx, true);
        }
    }

    public static void showLowBatteryNotification(Context ctx, BatteryState bs) {
        loadColors(ctx);
        // The ticker is a fixed text prefix followed by the user's low-power threshold from
        // preferences, so the default ends it with 30%.
        String ticker = "\u7535\u91cf\u5df2\u4e0d\u8db3" + DefaultPrefs.getInstance().getInt("sp_key_low_power_notify_value", 30) + "%";
        Notification n = new Notification(R.drawable.p_notifi_consume_warning, ticker, System.currentTimeMillis());
        // Tapping the notification dismisses it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(BatteryDoctorApplication.getContext(), SplashActivity.class);
        // An existing pending intent with this request code gets its extras replaced.
        n.contentIntent = PendingIntent.getActivity(BatteryDoctorApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The ticker doubles as the description line under a fixed title.
        n.contentView = buildNotificationView(ctx, "\u8fdb\u884c\u7701\u7535\u4f18\u5316\u53ef\u5ef6\u957f\u5f85\u673a\u65f6\u95f4", ticker);
        // 3 combines DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2), so the post plays the default
        // sound and vibrates.
        n.defaults = 3;
        ((NotificationManager) BatteryDoctorApplication.getContext().getSystemService("notification")).notify(NotificationIds.LOW_BATTERY, n);
    }

    public static void cancelLowBatteryNotification() {
        ((NotificationManager) BatteryDoctorApplication.getContext().getSystemService("notification")).cancel(NotificationIds.LOW_BATTERY);
    }

    private static RemoteViews buildNotificationView(Context ctx, String title, String desc) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.p_notify_low_battery);
        rv.setTextViewText(R.id.noti_title, title);
        rv.setTextColor(R.id.noti_title, titleColor);
        rv.setTextViewText(R.id.noti_des, desc);
        rv.setTextColor(R.id.noti_des, descColor);
        return rv;
    }

    public static void showHighTemperatureNotification(Context ctx) {
        loadColors(ctx);
        // Zero means the in-memory timestamp is unset, for example after a process restart, so the
        // last post time is reloaded from preferences.
        if (0 == lastHighTempTime) {
            lastHighTempTime = DefaultPrefs.getInstance().getLong("sp_key_high_temperature_time", 0);
        }
        long currTime = System.currentTimeMillis();
        // show at most once every 30 minutes
        if (0 < lastHighTempTime && 1800000 > currTime - lastHighTempTime) {
            return;
        }
        // The time is stored before posting, so a post at minute 0 makes any call before minute 30
        // return early.
        lastHighTempTime = currTime;
        DefaultPrefs.getInstance().putLong("sp_key_high_temperature_time", lastHighTempTime);
        // Formats the current temperature to one decimal place, for example 38.46 becomes 38.5,
        // followed by a unit suffix.
        String title = String.format("%.1f\u2103", new Object[]{Float.valueOf(BatteryStatusManager.getBatteryState().temperature)});
        String content = "\u7535\u6c60\u8fc7\u70ed\uff0c\u8bf7\u6ce8\u610f\u7535\u6c60\u5065\u5eb7";
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.p_notify_high_temperature);
        rv.setTextViewText(R.id.noti_title, title);
        rv.setTextViewText(R.id.noti_des, content);
        rv.setTextColor(R.id.noti_title, titleColor);
        rv.setTextColor(R.id.noti_des, descColor);
        Notification noti = new Notification(R.drawable.p_notifi_consume_warning, content, System.currentTimeMillis());
        // 16 is FLAG_AUTO_CANCEL, so tapping dismisses the notification.
        noti.flags = 16;
        noti.defaults = 3;
        noti.contentView = rv;
        Intent intent = new Intent(ctx, IntelligentSleepServiceBD.class);
        intent.putExtra("intent_high_temperature", true);
        // The count of running packages is captured when the notification is built, not when it is
        // tapped.
        intent.putExtra("intent_high_temperature_process_count", new RunningAppTracker().getRunningPackages().size());
        noti.contentIntent = PendingIntent.getService(ctx, randomRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((NotificationManager) BatteryDoctorApplication.getContext().getSystemService("notification")).notify(NotificationIds.HIGH_TEMPERATURE, noti);
    }

    public static void cancelHighTemperatureNotification() {
        ((NotificationManager) BatteryDoctorApplication.getContext().getSystemService("notification")).cancel(NotificationIds.HIGH_TEMPERATURE);
    }

    /**
     * A null intent, or one without the extra, counts as not high-temperature.
     */
    public static boolean isHighTemperatureIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra("intent_high_temperature", false);
    }
}
