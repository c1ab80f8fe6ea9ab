package com.taotao.mobilesafe.opti.powerctl.taobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay.ChargeScreen;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.DefaultPrefs2;
import unnamed.StandInServerRule;

/**
 * the remote config from the stand-in server feeds the main page's pop (TaobaoPopActivity,
 * whose button puts a desktop shortcut that opens the promotion page), the main page's entry and
 * the charge screen's banner (TaobaoExplorerActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the README's start runs
public class RemoteConfigTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private void assertShows(Intent intent, String url) {
        TaobaoExplorerActivity page = Robolectric.buildActivity(TaobaoExplorerActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.browser_web_view);
        assertEquals(standIn.server.baseUrl() + "/" + url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainPagePopAndEntry() throws Exception {
        MainActivity main = StartAppTest.startMain(StartAppTest.runSplash(new Intent(Intent.ACTION_MAIN), 80, 300, 0));
        Intent popIntent = StandInServerRule.nextStarted(main, TaobaoPopActivity.class);
        TaobaoPopActivity pop = Robolectric.buildActivity(TaobaoPopActivity.class, popIntent).setup().get();
        assertEquals("双十二好货提前抢", ((TextView) pop.findViewById(R.id.main_page_pop_tips)).getText().toString());
        assertEquals("pop-2026-12", DefaultPrefs2.getStringPref(pop, "sp_key_pop_taobao_page"));

        pop.findViewById(R.id.main_page_pop_hudong).performClick();
        assertTrue(pop.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("好货会场", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent fromDesktop = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ActivityShortCutTransferActivity transfer = Robolectric.buildActivity(ActivityShortCutTransferActivity.class,
                fromDesktop).setup().get();
        Intent explorer = StandInServerRule.nextStarted(transfer, TaobaoExplorerActivity.class);
        assertEquals("zone-12", explorer.getStringExtra(TaobaoExplorerActivity.ARG_ZONE_ID));
        assertShows(explorer, "www.cms.example/page/activity.html");

        final View entry = main.findViewById(R.id.main_taobao_entry);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry.getVisibility() == View.VISIBLE;
            }
        });
        entry.performClick();
        assertShows(StandInServerRule.nextStarted(main, TaobaoExplorerActivity.class), "www.cms.example/page/activity.html");

        // A pop page once shown is not shown again.
        MainActivity again = StartAppTest.startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (int t = 0; t < 30; t++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Intent i;
        while ((i = shadowOf(again).getNextStartedActivity()) != null) {
            assertTrue(!i.getComponent().getClassName().equals(TaobaoPopActivity.class.getName()));
        }
    }

    @Test
    public void chargeScreenBanner() throws Exception {
        ChargeScreen screen = Robolectric.buildActivity(ChargeScreen.class).setup().get();
        final View banner = screen.findViewById(R.id.charge_taobao_entry);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        banner.performClick();
        assertShows(StandInServerRule.nextStarted(screen, TaobaoExplorerActivity.class), "www.cms.example/page/activity.html");
    }
}
