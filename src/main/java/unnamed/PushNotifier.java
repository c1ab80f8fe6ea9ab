/*
 * Polls a remote push configuration and turns it into a system notification that opens either a
 * web page or TaobaoExplorerActivity. scheduleChecks starts a Timer whose task runs checkAndSend,
 * and that gate lets fetchPush run only between 07:00 and 22:59 and when the last sent push is old
 * enough. fetchPush refreshes AdPushConfig and downloads the icon on a background thread, copies
 * the fields into this singleton, then posts showNotification. The times of the last check and
 * last send, and the last sent content, live in DefaultPrefs, so throttling survives process
 * restarts.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoExplorerActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;
import com.taotao.powersave.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义消息推送.
 *
 */
public class PushNotifier {
    private static PushNotifier instance = null;

    /**
     * Seeds lastSendTime from prefs, though checkAndSend reloads it before each use.
     */
    private PushNotifier() {
        lastSendTime = DefaultPrefs.getInstance().getLong("push_last_send_push_time", 0);
    }

    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    boolean enabled = true;
    String title = null;
    String desc = null;
    String url = null;
    String zoneId = null;
    String adId = "";
    String iconUrl = null;
    /**
     * Stays null when iconUrl is absent or the download or decode fails; the notification then has
     * no large icon.
     */
    Bitmap icon = null;
    //0 web 1 淘宝
    int pushType = 0;

    /**
     * Created once; later scheduleChecks calls leave the existing schedule untouched.
     */
    Timer timer = null;

    long lastSendTime = 0;

    Context context = BatteryDoctorApplication.getContext();

    /**
     * Returns 0 for a missing time and for one later than now, clearing the stored value. A future
     * time would otherwise push the first delay in scheduleChecks beyond the period.
     */
    long getLastCheckTime() {
        long ret = 0;
        long checkTime = DefaultPrefs.getInstance().getLong("push_last_check_push_time", 0);
        if (checkTime > System.currentTimeMillis()) {
            //大于当前时间，说明有问题，重置
            DefaultPrefs.getInstance().putLong("push_last_check_push_time", 0);
        } else {
            ret = checkTime;
        }
        return ret;
    }

    public void scheduleChecks() {
        long lastCheckTime = getLastCheckTime();
        long currentTime = System.currentTimeMillis();
        long delay = 0;

        // 3000000 ms is 50 minutes, used both as the fixed period and as the bound on the first
        // delay.
        long checkThreshold = 3000000l;

        // Example: a check 20 minutes ago gives a delay of 50 − 20 = 30 minutes, so the next run
        // comes 50 minutes after the last one. A check older than 50 minutes runs immediately.
        if (currentTime - lastCheckTime < checkThreshold) {
            delay = checkThreshold - (currentTime - lastCheckTime);
        }

        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkAndSend();
                }
            }, delay, checkThreshold);
        }
    }

    void fetchPush() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                enabled = true;
                // refresh returns only after the request, and on failure every getString below
                // yields null, so no notification is posted.
                AdPushConfig.getInstance().refresh();

                //记录检查时间
                DefaultPrefs.getInstance().putLong("push_last_check_push_time", System.currentTimeMillis());

                title = AdPushConfig.getInstance().getString("push_title");
                desc = AdPushConfig.getInstance().getString("push_desc");
                url = AdPushConfig.getInstance().getString("push_url");
                iconUrl = AdPushConfig.getInstance().getString("push_icon");
                zoneId = AdPushConfig.getInstance().getString("zoneId");
                adId = AdPushConfig.getInstance().getString("ad_id");

                // Defaults to 0, the web page, when push_type is missing or not an integer;
                // parseInt(null) throws and lands in the catch.
                pushType = 0;
                try {
                    pushType = Integer.parseInt(AdPushConfig.getInstance().getString("push_type"));
                } catch (Exception e) {

                }

                icon = null;
                if (iconUrl != null) {
                    URLConnection conn = null;
                    InputStream is = null;
                    try {
                        URL imgUrl = new URL(ServerHosts.route(iconUrl));
                        conn = imgUrl.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        icon = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                    } finally {
                        // The stream and connection are released even when connect or decode
                        // throws.
                        FileUtils2.closeQuietly(is);
                        if (conn instanceof HttpURLConnection) {
                            ((HttpURLConnection) conn).disconnect();
                        }
                    }
                }

                // showNotification is posted through ThreadUtils.post rather than called on this
                // background thread.
                if (title != null && url != null) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification();
                        }
                    });
                }

            }
        });
    }

    long getLastSendTime() {
        long ret = 0;
        long sendTime = DefaultPrefs.getInstance().getLong("push_last_send_push_time", 0);
        if (sendTime > System.currentTimeMillis()) {
            //大于当前时间，说明有问题，重置
            DefaultPrefs.getInstance().putLong("push_last_send_push_time", 0);
        } else {
            ret = sendTime;
        }
        return ret;
    }

    void checkAndSend() {
        // Hour of the default Calendar, so 7 ≤ hour < 23 means 07:00 to 22:59 device time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long currentTime = System.currentTimeMillis();
        lastSendTime = getLastSendTime();
        // 21540000 ms is 359 minutes, one minute short of 6 hours. After a push sent at 08:00, the
        // first check after 13:59 may fetch again.
        if (hour >= 7 && hour < 23 && currentTime - lastSendTime > 21540000l) {
            fetchPush();
        }
    }

    void showNotification() {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            // Concatenation turns a null desc into the text "null". Content identical to the last
            // pushed fingerprint is never shown again.
            String cnt = title + url + desc;
            String lastPushedContent = DefaultPrefs.getInstance().getString("push_last_send_push_content", "");
            if (!cnt.equals(lastPushedContent)) {
                DefaultPrefs.getInstance().putString("push_last_send_push_content", cnt);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent i = null;

                // A push_type other than 0 or 1 leaves i null and returns, but only after the
                // fingerprint has been saved above.
                if (pushType == 1) {
                    //淘宝
                    i = TaobaoExplorerActivity.createIntent(url, zoneId, true, false);
                    i.putExtra("push_id", adId);
                    i.putExtra("ARG_TITLE", title);
                } else if (pushType == 0) {
                    i = LudashiBrowserActivity.createIntent(url, true);
                    i.putExtra("ARG_TITLE", title);
                    i.putExtra("ARG_URL", url);
                    i.putExtra("push_id", adId);
                    i.putExtra(LudashiBrowserActivity.ARG_SHOW_BACK, true);
                    i.putExtra(LudashiBrowserActivity.ARG_BACK_TEXT, context.getResources().getString(R.string.back_web_browser));

                }

                if (i == null) {
                    return;
                }
                // The current millisecond truncated to int gives each notification its own
                // PendingIntent request code. Without it, FLAG_UPDATE_CURRENT would overwrite the
                // extras of an earlier one.
                int reqId = (int) System.currentTimeMillis();
                PendingIntent pi = PendingIntent.getActivity(context, reqId, i, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

                nb.setTicker(title);
                if (icon != null) {
                    nb.setLargeIcon(icon);
                }
                nb.setSmallIcon(R.drawable.icon);
                nb.setWhen(System.currentTimeMillis());
                nb.setContentText(desc);
                nb.setContentTitle(title);
                nb.setContentIntent(pi);

                Notification n = nb.build();

                n.flags |= Notification.FLAG_AUTO_CANCEL;
                // A timestamp id lets successive pushes stack instead of replacing each other.
                nm.notify((int) System.currentTimeMillis(), n);
                StubReporter.reportEvent(context, "push", "push_" + adId + "_show");
                // The send time is stored only after a notification is posted, and checkAndSend
                // throttles on it.
                lastSendTime = System.currentTimeMillis();
                DefaultPrefs.getInstance().putLong("push_last_send_push_time", lastSendTime);


            }


        }

    }
}
