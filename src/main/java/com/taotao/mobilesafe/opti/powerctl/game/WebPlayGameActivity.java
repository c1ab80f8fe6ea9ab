/*
 * Runs a web game in a WebView and keeps the screen on while this window shows. It loads the
 * routed "game_url" extra. When a complete "short_cut" JSON extra arrives, it shows a button that
 * passes the parsed data to ShortcutCreator.createShortcut. Leaving takes a second back press
 * within three seconds. Navigations whose URI scheme has a registered UrlHandler go to that
 * handler, and all others load in place. Page script can call openPay to hand a URL to
 * PackageWebLoader when the named payment app is installed.
 */
package com.taotao.mobilesafe.opti.powerctl.game;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PackageWebLoader;
import unnamed.ServerHosts;
import unnamed.ShortcutCreator;
import unnamed.ShortcutInfo2;
import unnamed.UrlHandler;

/**
 * Web play game
 */
public class WebPlayGameActivity extends BaseActivity
{
    private TextView   titleView;
    private WebView    webView;
    private View       loadingView;
    private View       errorView;
    private ImageView  backButton;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 3000 ms later.
     */
    private long lastBackTime;
    private ImageView shortcutButton;
    /**
     * Built only when all four shortcut keys parse; otherwise it stays null and the shortcut
     * button's click does nothing.
     */
    private ShortcutInfo2     shortcutInfo;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The flag holds only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView( R.layout.activity_web_play );
        loadingView = findViewById( R.id.play_loading );
        // Consumes every touch so the page can't be tapped while loading.
        loadingView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                return true;
            }
        } );
        errorView = findViewById( R.id.play_error );
        errorView.findViewById( R.id.play_refresh_button ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Hiding the panel before reloading lets the loading overlay show; a repeated
                // failure brings the panel back in onPageFinished.
                errorView.setVisibility( View.GONE );
                webView.reload();
            }
        } );
        backButton = (ImageView) findViewById( R.id.play_back );
        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                confirmExit();
            }
        } );
        shortcutButton = (ImageView) findViewById( R.id.play_create_shortcut );
        shortcutButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Reads the field once and null-checks it, so a click before any shortcut data
                // exists is ignored.
                ShortcutInfo2 info = shortcutInfo;
                if( info != null )
                {
                    ShortcutCreator.createShortcut(info);
                }
            }
        } );
        String shortcutData = getIntent().getStringExtra( "short_cut" );
        if( !TextUtils.isEmpty( shortcutData ) )
        {
            try
            {
                // getString throws JSONException for any missing key, and shortcutInfo is assigned
                // only after all four reads succeed. For example, JSON without "gameId" fails at
                // that read, leaves shortcutInfo null and leaves the button as the layout set it.
                JSONObject jsonData = new JSONObject(shortcutData);
                String iconUrl = jsonData.getString("iconUrl");
                String name = jsonData.getString("name");
                String gameUrl = jsonData.getString("gameUrl");
                String gameId = jsonData.getString("gameId");
                shortcutInfo = new ShortcutInfo2();
                // The game URL is stored as the shortcut's intent action and gameId as its id.
                shortcutInfo.setIntentAction(gameUrl);
                shortcutInfo.setIconUrl(iconUrl);
                shortcutInfo.setTitle( name );
                shortcutInfo.setShortcutId(gameId);
                // 显示快捷方式的按钮
                shortcutButton.setVisibility( View.VISIBLE );
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
        titleView = (TextView) findViewById( R.id.play_title );
        webView = (WebView) findViewById( R.id.play_web_view );
        webView.setWebChromeClient( new PlayChromeClient() );
        webView.setWebViewClient( new PlayWebViewClient() );
        // The same names as the listing screen, so page script finds both objects in either
        // activity; here "GameWebView" offers only openPay.
        webView.addJavascriptInterface( new PlayJsBridge(), "GameWebView" );
        webView.addJavascriptInterface( new PlayClientInfo(), "external" );

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        webSettings.setSavePassword( false );
        webSettings.setSaveFormData( false );
        webSettings.setDisplayZoomControls( false );
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setSupportZoom( false );
        webSettings.setBuiltInZoomControls( false );
        webSettings.setUseWideViewPort( true );
        webSettings.setLoadWithOverviewMode( true );

        // Enable other common operations
        webSettings.setDomStorageEnabled( true );
        webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );

        // setMediaPlaybackRequiresUserGesture exists only from API 17.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            webSettings.setMediaPlaybackRequiresUserGesture( false );
        }

        webSettings.setAppCacheEnabled( true );
        // The application cache lives under this app's cache directory.
        webSettings.setAppCachePath( getCacheDir().getAbsolutePath() );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // On Lollipop and above, mixed http/https content is blocked by default.
            webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        }

        // Both setters exist from API 16 and stop file-URL pages from reading other files or
        // origins.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            webSettings.setAllowFileAccessFromFileURLs( false );
            webSettings.setAllowUniversalAccessFromFileURLs( false );
        }

        String gameUrl = getIntent().getStringExtra( "game_url" );
        // The URL is mapped through ServerHosts.route before loading.
        webView.loadUrl( ServerHosts.route( gameUrl ) );
    }

    @Override
    protected void onDestroy()
    {
        System.exit(0);
        super.onDestroy();
    }

    private void confirmExit()
    {
        // Example: a press at 10000 ms gives an interval of 10000, which is over 3000, so the time
        // is stored and a toast appears. A press at 12000 gives 2000 and leaves through
        // super.onBackPressed. A press at 14000 instead would toast again. super is called because
        // this class's onBackPressed would loop back here.
        long curTime = System.currentTimeMillis();
        long interval = curTime - lastBackTime;
        if( interval > 3000 )
        {
            lastBackTime = curTime;
            Toast.makeText( WebPlayGameActivity.this, R.string.exit_game, Toast.LENGTH_SHORT ).show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    class PlayChromeClient extends WebChromeClient
    {
        private PlayChromeClient()
        {
        }

        @Override
        public void onReceivedTitle( WebView view, String title )
        {
            // Empty or null titles are ignored, so the previous title remains.
            if( !TextUtils.isEmpty( title ) )
            {
                titleView.setText( title );
            }
        }
    }

    class PlayWebViewClient extends WebViewClient
    {
        /**
         * Keyed by URI scheme and read by shouldOverrideUrlLoading. Four handlers are registered
         * in the constructor, and if two report the same scheme, the later put replaces the
         * earlier.
         */
        private final Map<String, UrlHandler> urlHandlers = new HashMap<>();
        private final Map<String, UrlHandler> fallbackHandlers ;

        /**
         * Set by onReceivedError, then read and reset by onPageFinished.
         */
        private boolean pageError;
        private PlayWebViewClient()
        {
            // Each handler is stored under the scheme it reports, so a lookup needs only the
            // parsed scheme string.
            UrlHandler.SchemeProvider wechatHandler = new UrlHandler.WeixinSchemeHandler() ;
            this.urlHandlers.put(wechatHandler.getScheme(), wechatHandler) ;

            // WebView处理支付宝支付
            UrlHandler.SchemeProvider alipayHandlerV = new UrlHandler.AlipayQrSchemeHandler() ;
            this.urlHandlers.put(alipayHandlerV.getScheme(),alipayHandlerV) ;

            UrlHandler.SchemeProvider alipayHandlerS = new UrlHandler.AlipaysSchemeHandler()  ;
            this.urlHandlers.put(alipayHandlerS.getScheme(), alipayHandlerS) ;

            UrlHandler.SchemeProvider alipayHandlerSig = new UrlHandler.AlipaySchemeHandler() ;
            this.urlHandlers.put(alipayHandlerSig.getScheme(), alipayHandlerSig) ;

            this.fallbackHandlers = new HashMap<>();
        }


        /**
         * Cancelling refuses the page without setting pageError, so the error panel isn't shown
         * from here.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error)
        {
            // do not load pages with certificate errors
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            pageError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The view is always shown first. On error, it is cleared and made INVISIBLE, the
            // panel appears, and the flag resets so the next load starts clean.
            loadingView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            if (pageError)
            {
                view.stopLoading();
                view.clearView();
                view.setVisibility(View.INVISIBLE);

                errorView.setVisibility(View.VISIBLE);
                pageError = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Covers reloads from the refresh button as well as new navigations.
            loadingView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // 检查是否支持schema为微信或支付宝的url
            Uri parsedUri = Uri.parse(url) ;
            // A URL without a scheme parses to a null scheme; no null key is ever put, so such
            // URLs take the default path. A handler's return value is passed back, and true stops
            // the WebView from loading the URL.
            UrlHandler urlHandler = this.urlHandlers.get(parsedUri.getScheme()) ;
            if( urlHandler != null )
            {
                return urlHandler.handleUrl(view, parsedUri) ;
            }
            else
            {
                // The base implementation returns false, so unlike the listing screen, ordinary
                // links load inside this same activity.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }


    public class PlayJsBridge
    {
        /**
         * 一般用来支持微信支付，微信和支付宝都在这里处理
         *
         * @param url       请求url
         * @param headerStr 头
         * @param platfrom  平台
         * @return 返回
         */
        @JavascriptInterface
        public boolean openPay( final String url,final String headerStr,final String platfrom )
        {
            Log.d(WebPlayGameActivity.this.tag, "openPay() called with: url = [" + url + "], header = [" + headerStr + "], client = [" + platfrom + "]");
            // Runs on the bridge thread. The platform is matched case-insensitively against two
            // names, and anything else, including null, returns false at once without touching the
            // UI.
            PackageWebLoader packageWebLoader = null;
            // 先检查是否安装有应用
            if( "alipay".equalsIgnoreCase( platfrom ) ){
                packageWebLoader = new PackageWebLoader( WebPlayGameActivity.this.getApplicationContext(), "com.eg.android.AlipayGphone",  getString(R.string.alipay_not_install) );
            }else if( "weixin".equalsIgnoreCase( platfrom ) )
            {
                packageWebLoader  = new PackageWebLoader( WebPlayGameActivity.this.getApplicationContext() , "com.tencent.mm" ,getString(R.string.wechat_not_install) ) ;
            }
            else
            {
                return false ;
            }
            // The install check and the returned boolean happen on the bridge thread. Loading the
            // page or showing the not-installed toast is posted to the UI thread and runs after
            // the script already has its answer.
            if( packageWebLoader.isAppInstalled() )
            {
                // A final copy is needed because packageWebLoader is reassigned across branches
                // and so can't be captured by the anonymous Runnable.
                final PackageWebLoader buffer = packageWebLoader ;
                WebPlayGameActivity.this.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        buffer.loadPageWithHeaders( url , headerStr );
                    }
                } );
                return true ;
            }
            else
            {
                final PackageWebLoader buffer = packageWebLoader ;
                WebPlayGameActivity.this.runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        buffer.showToast();
                    }
                }) ;
                return false ;
            }
        }
    }

    /**
     * Used for game webview.
     */
    public class PlayClientInfo
    {
        /**
         * Returns Utils.getDeviceType to page script through the "external" object.
         */
        @JavascriptInterface
        public String getClientType()
        {
            return Utils.getDeviceType();
        }
    }

}
