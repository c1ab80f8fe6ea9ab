package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.RevealLuckyMoneyActivity;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;
import com.taotao.powersave.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * a push from the stand-in server (AdPushConfig) becomes a notification that opens the page
 * in the in-app browser; sharing the lucky money offers WeChat and Weibo, whose stand-ins say the
 * app is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /** The background service the splash starts also starts the push checks. */
    @Test
    public void coreServiceStartsPushChecks() {
        Robolectric.buildService(CoreService.class).create();
        assertNotNull(PushNotifier.getInstance().timer);
    }

    @Test
    public void pushBecomesNotificationOnce() throws Exception {
        final NotificationManager nm = (NotificationManager) BatteryDoctorApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final PushNotifier push = PushNotifier.getInstance();
        push.fetchPush();
        Notification n = StandInServerRule.waitFor(new Callable<Notification>() {
            @Override
            public Notification call() {
                List<Notification> all = shadowOf(nm).getAllNotifications();
                return all.isEmpty() ? null : all.get(0);
            }
        });
        assertEquals("今晚充电小技巧", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LudashiBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.cms.example/page/news1.html", open.getStringExtra("ARG_URL"));

        // The same push is not shown twice.
        push.showNotification();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** A push of a type the app does not know posts nothing. */
    @Test
    public void pushOfUnknownTypeIsSkipped() {
        NotificationManager nm = (NotificationManager) BatteryDoctorApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotifier push = PushNotifier.getInstance();
        push.title = "t";
        push.url = "http://www.cms.example/page/news2.html";
        push.desc = "d";
        push.pushType = 2;
        push.showNotification();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void shareSaysAppsAreNotInstalled() {
        RevealLuckyMoneyActivity reveal = Robolectric.buildActivity(RevealLuckyMoneyActivity.class,
                RevealLuckyMoneyActivity.createIntent(1.5, "com.example.cooltool", "hd-1")).setup().get();
        reveal.findViewById(R.id.btn_reveal_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.wechat_friends).performClick();
        assertEquals(reveal.getString(R.string.not_install_weixin_msg), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.weibo_button).performClick();
        assertEquals(reveal.getString(R.string.not_install_weibo_msg), ShadowToast.getTextOfLatestToast());
    }
}
