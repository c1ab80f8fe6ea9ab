package com.taotao.mobilesafe.opti.powerctl.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.webkit.WebView;

import com.taotao.mobilesafe.opti.powerctl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;
import unnamed.DownloadTestSupport;
import unnamed.HttpUtil2;
import unnamed.StandInServer;
import unnamed.StandInServerRule;

/**
 * the game hall and play pages come from the stand-in server (stubs/server-data/game.example);
 * what the pages call on GameWebView is called as the page's script would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGameTest {
    @Rule
    public StandInServerRule standIn = new StandInServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.server;
        DownloadTestSupport.wifiAndStorage(app);
        DownloadTestSupport.restartDownloads(app);
    }

    /** The loaded page's script variable, as JSON text. */
    private static String pageVariable(WebView webView, String name) throws Exception {
        final String url = shadowOf(webView).getLastLoadedUrl();
        String page = StandInServerRule.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return HttpUtil2.requestBody(url);
            }
        });
        Matcher m = Pattern.compile("var " + name + " = (\\{.*?\\});").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void hallPageDownloadAppStartsADownloadFromTheServer() throws Exception {
        Intent start = new Intent(app, WebGameActivity.class).putExtra("game_url", "http://game.example/hall.html");
        WebGameActivity hall = Robolectric.buildActivity(WebGameActivity.class, start).setup().get();
        WebView webView = (WebView) hall.findViewById(R.id.game_web_view);
        assertEquals(server.baseUrl() + "/game.example/hall.html", shadowOf(webView).getLastLoadedUrl());

        final JSONObject app = new JSONObject(pageVariable(webView, "demoApp"));
        WebGameActivity.GameJsBridge bridge = (WebGameActivity.GameJsBridge) shadowOf(webView).getJavascriptInterface("GameWebView");
        bridge.downloadApp(app.toString());
        assertEquals(hall.getString(R.string.download_start, "方块消除"), ShadowToast.getTextOfLatestToast());

        DownloadTask task = StandInServerRule.waitFor(new Callable<DownloadTask>() {
            @Override
            public DownloadTask call() {
                DownloadTask task = DownloadTaskManager.getTask("com.example.blockgame");
                return task != null && task.getStatusCode() == 200 && !task.running.get() ? task : null;
            }
        });
        assertEquals(app.getLong("apk_size"), new File(task.getEtag()).length());
        Intent install = StandInServerRule.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(WebGameTest.this.app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + task.getEtag(), install.getDataString());
    }

    @Test
    public void openGameOpensThePlayPageWhoseShortcutButtonPinsAShortcut() throws Exception {
        Intent start = new Intent(app, WebGameActivity.class).putExtra("game_url", "http://game.example/hall.html");
        WebGameActivity hall = Robolectric.buildActivity(WebGameActivity.class, start).setup().get();
        WebView hallView = (WebView) hall.findViewById(R.id.game_web_view);
        JSONObject shortcut = new JSONObject(pageVariable(hallView, "demoShortcut"));
        ((WebGameActivity.GameJsBridge) shadowOf(hallView).getJavascriptInterface("GameWebView"))
                .openGame(shortcut.getString("gameUrl"), shortcut.toString());
        Intent play = shadowOf(hall).getNextStartedActivity();
        assertEquals(WebPlayGameActivity.class.getName(), play.getComponent().getClassName());

        WebPlayGameActivity game = Robolectric.buildActivity(WebPlayGameActivity.class, play).setup().get();
        assertEquals(server.baseUrl() + "/game.example/play.html",
                shadowOf((WebView) game.findViewById(R.id.play_web_view)).getLastLoadedUrl());
        View button = game.findViewById(R.id.play_create_shortcut);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        final ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shortcuts.getPinnedShortcuts().isEmpty();
            }
        });
        assertEquals("1", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals("方块消除", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
    }

    @Test
    public void payLinksGoToThePayAppOrSayItIsMissing() throws Exception {
        Intent start = new Intent(app, WebPlayGameActivity.class).putExtra("game_url", "http://game.example/play.html");
        WebPlayGameActivity game = Robolectric.buildActivity(WebPlayGameActivity.class, start).setup().get();
        WebView webView = (WebView) game.findViewById(R.id.play_web_view);
        WebPlayGameActivity.PlayJsBridge bridge = (WebPlayGameActivity.PlayJsBridge) shadowOf(webView).getJavascriptInterface("GameWebView");
        String headers = pageVariable(webView, "payHeaders");

        assertFalse(bridge.openPay("http://game.example/pay.html", headers, "weixin"));
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(game.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        assertTrue(bridge.openPay("http://game.example/pay.html", headers, "weixin"));

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?order=1"));
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertNotNull(toWechat);
        assertEquals("weixin://wap/pay?order=1", toWechat.getDataString());
    }

    @Test
    public void backTwiceLeavesTheGame() {
        Intent start = new Intent(app, WebPlayGameActivity.class).putExtra("game_url", "http://game.example/play.html");
        WebPlayGameActivity game = Robolectric.buildActivity(WebPlayGameActivity.class, start).setup().get();
        game.onBackPressed();
        assertEquals(game.getString(R.string.exit_game), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
