/*
 * Hosts a game-listing web page in a WebView. It loads the "game_url" intent extra after passing
 * it through ServerHosts.route. Every navigation the page attempts opens a new WebGameActivity for
 * that URL, so this screen never moves on to another page itself. Page script reaches two injected
 * objects: one starts or resumes app downloads and opens the play screen, and the other reports
 * the device type. A loading overlay and an error panel are switched by the WebViewClient
 * callbacks, which share a pageError flag between the error event and the page-finished event.
 */
package com.taotao.mobilesafe.opti.powerctl.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.taotao.mobilesafe.opti.powerctl.base.ui.tool.DownloadManagerActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceUtils;
import unnamed.DownloadInfo;
import unnamed.DownloadRecord;
import unnamed.DownloadStatusHelper;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;
import unnamed.DialogHelper;
import unnamed.InstalledAppRegistry;
import unnamed.MobileNetDialog;
import unnamed.ServerHosts;

/**
 * The inner clients and the bridge read the view fields assigned in onCreate, so all of them are
 * set before loadUrl at the end of onCreate starts the first load.
 */
public class WebGameActivity extends BaseActivity
{

    private TextView   titleView;
    private WebView    webView;
    /**
     * Overlay shown from each page start until that page finishes.
     */
    private View       loadingView;
    /**
     * Shown in place of the WebView when the last load reported an error; its refresh button hides
     * it again and reloads.
     */
    private View       errorView;
    private ImageView  backButton;
    private ImageView  downloadButton;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_web_game );
        loadingView = findViewById( R.id.game_loading );
        // Returning true consumes every touch, so the page under the overlay can't be tapped while
        // it loads.
        loadingView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                return true;
            }
        } );
        errorView = findViewById( R.id.error );
        errorView.findViewById( R.id.refresh_button ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The panel is hidden before the reload so the loading overlay from onPageStarted
                // is what shows; if the reload fails again, onPageFinished brings the panel back.
                errorView.setVisibility( View.GONE );
                webView.reload();
            }
        } );
        backButton = (ImageView) findViewById( R.id.game_back );
        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeActivity();
            }
        } );
        downloadButton = (ImageView) findViewById( R.id.game_to_download );
        downloadButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent( WebGameActivity.this, DownloadManagerActivity.class );
                startActivity( intent );
            }
        } );
        titleView = (TextView) findViewById( R.id.game_title );
        webView = (WebView) findViewById( R.id.game_web_view );
        webView.setWebChromeClient( new GameChromeClient() );
        webView.setWebViewClient( new GameWebViewClient() );
        // Page script sees these objects under the names "GameWebView" and "external". Only
        // methods marked @JavascriptInterface are callable, and the WebView runs those calls on a
        // background thread rather than the UI thread.
        webView.addJavascriptInterface( new GameJsBridge(), "GameWebView" );
        webView.addJavascriptInterface( new GameClientInfo(), "external" );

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

        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the guard; with
        // false, media can start without a tap.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            webSettings.setMediaPlaybackRequiresUserGesture( false );
        }

        webSettings.setAppCacheEnabled( true );
        // The application cache lives under this app's own cache directory.
        webSettings.setAppCachePath( getCacheDir().getAbsolutePath() );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // On Lollipop and above, mixed http/https content is blocked by default.
            webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        }

        // Both setters exist from API 16. With false, pages loaded from file URLs can't read other
        // files or other origins.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
            webSettings.setAllowFileAccessFromFileURLs( false );
            webSettings.setAllowUniversalAccessFromFileURLs( false );
        }

        // Set by whoever starts this activity, including shouldOverrideUrlLoading below; the value
        // is mapped through ServerHosts.route before it is loaded.
        String gameUrl = getIntent().getStringExtra( "game_url" );
        webView.loadUrl( ServerHosts.route( gameUrl ) );
    }

    @Override
    protected void onDestroy()
    {
        if( webView != null )
        {
            // Loading an empty page first replaces the running game page and its scripts before
            // the history is cleared and the view is torn down.
            webView.loadDataWithBaseURL( null, "", "text/html", "utf-8", null );
            webView.clearHistory();

            ( (ViewGroup) webView.getParent() ).removeView( webView );
            // The WebView is detached from its parent before destroy, because destroy should not
            // be called on a view still in the hierarchy.
            webView.destroy();

            // Nulling the field makes the null check skip teardown if this path runs again.
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Both the back key and the on-screen back button end up here, so the WebView's own history is
     * never walked back.
     */
    private void closeActivity()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        closeActivity();
    }

    class GameChromeClient extends WebChromeClient
    {

        /**
         * Private, so only the enclosing activity creates it.
         */
        private GameChromeClient()
        {
        }

        @Override
        public void onReceivedTitle( WebView view, String title )
        {
            // An empty or null title is ignored, which keeps the previous title on screen.
            if( !TextUtils.isEmpty( title ) )
            {
                titleView.setText( title );
            }
        }

    }

    class GameWebViewClient extends WebViewClient
    {

        /**
         * Set by onReceivedError, then read and cleared by onPageFinished, so an error affects
         * only the finish that follows it.
         */
        private boolean pageError;

        private GameWebViewClient()
        {
        }

        /**
         * Cancelling refuses the page. This path doesn't set pageError, so it does not show the
         * error panel by itself.
         */
        public void onReceivedSslError( WebView view, SslErrorHandler handler, android.net.http.SslError error )
        {
            // do not load pages with certificate errors
            handler.cancel();
        }

        /**
         * Only records the failure. The panel is shown later in onPageFinished, which the WebView
         * still calls after a failed load.
         */
        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
        {
            pageError = true;
            super.onReceivedError( view, errorCode, description, failingUrl );
        }

        @Override
        public void onLoadResource( WebView view, String url )
        {
            super.onLoadResource( view, url );
        }

        @Override
        public void onPageFinished( WebView view, String url )
        {
            // The overlay is always hidden and the view shown first. On error, the view is cleared
            // and made INVISIBLE, which keeps its layout space, and the panel takes its place.
            // Resetting the flag lets a later successful reload show the page normally.
            loadingView.setVisibility( View.GONE );
            view.setVisibility( View.VISIBLE );
            if( pageError )
            {
                view.stopLoading();
                view.clearView();
                view.setVisibility( View.INVISIBLE );

                errorView.setVisibility( View.VISIBLE );
                pageError = false;
            }
        }

        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon )
        {
            // Runs for every start, including reloads from the refresh button.
            loadingView.setVisibility( View.VISIBLE );
            super.onPageStarted( view, url, favicon );
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            // Any URL the page navigates to, including an ordinary link tap, opens another
            // instance of this activity on top. Returning true stops this WebView from loading it.
            // The new instance routes the URL through ServerHosts.route in its onCreate.
            Intent intent = new Intent( WebGameActivity.this, WebGameActivity.class );
            intent.putExtra( "game_url", url );
            startActivity( intent );
            return true;
        }

    }

    public class GameJsBridge
    {

        /**
         * 开始下载
         *
         * @param json 信息
         */
        @JavascriptInterface
        public void downloadApp( String json )
        {
            // Null input is ignored. Parsing happens on the bridge thread, and every decision that
            // follows is posted to the UI thread.
            if( json != null )
            {
                try
                {
                    final JSONObject jsonObject = new JSONObject( json );
                    final DownloadInfo info = new DownloadInfo();
                    // Each key goes into the setter shown. The opt getters turn a missing key into
                    // 0 or an empty string instead of failing, so a partial object still produces
                    // a DownloadInfo.
                    info.setSourceId( jsonObject.optInt( "id" ) );
                    info.setSignature( jsonObject.optString( "md5" ) );
                    info.setMd5( jsonObject.optString( "app_name" ) );
                    info.setUrl( jsonObject.optString( "apk_url" ) );
                    info.setExpectedSize( jsonObject.optLong( "apk_size" ) );
                    info.setFileName( jsonObject.optString( "app_logo" ) );
                    info.setPackageName( jsonObject.optString( "pname" ) );
                    info.setApkName( jsonObject.optString( "app_des" ) );
                    // Posted to the UI thread because launching apps, toasts and dialogs all
                    // follow; info is final so the Runnable can capture it.
                    runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // first check if local app installed
                            if( InstalledAppRegistry.containsApp( info.getPackageName() ) )
                            {
                                // start this app
                                DownloadStatusHelper.launchApp( WebGameActivity.this, info.getPackageName() );
                            }
                            else
                            {
                                // Tasks are looked up by package name. Null means no task exists
                                // yet, so startDownload runs with its network checks.
                                DownloadTask task = DownloadTaskManager.getTask( info.getPackageName() );
                                if( task == null )
                                {
                                    startDownload( info );
                                }
                                else
                                {
                                    // Status codes 190 and 192 leave the task alone. Any other
                                    // code restarts it directly through DownloadTaskManager, which
                                    // skips the network checks in startDownload.
                                    if( task.getStatusCode() == 190 ||
                                            task.getStatusCode() == 192 )
                                    {
                                        // task already in progress, nothing to do
                                    }
                                    else
                                    {
                                        // continue downloading
                                        info.setPaused( true );
                                        DownloadTaskManager.startDownload( info, true, true );
                                    }
                                }
                            }
                        }
                    } );
                }
                catch( JSONException e )
                {
                    // Malformed JSON is only printed; the page gets no result and nothing is
                    // started.
                    e.printStackTrace();
                }
            }
        }

        /**
         * 开始游戏
         *
         * @param url       地址
         * @param shortCut  快捷方式
         */
        @JavascriptInterface
        public void openGame( String url, String shortCut )
        {
            // A null or empty url does nothing. shortCut is passed on unchecked, and
            // WebPlayGameActivity parses it as JSON only when it is non-empty.
            if( !TextUtils.isEmpty( url ) )
            {
                Intent intent = new Intent( WebGameActivity.this, WebPlayGameActivity.class );
                intent.putExtra( "game_url", url );
                intent.putExtra( "short_cut", shortCut );
                startActivity( intent );
            }
        }

        /**
         * Three outcomes: with no network, a short toast appears and nothing starts; on Wi-Fi, the
         * download starts at once with a long toast; on any other connection, a dialog asks first,
         * and only onContinue starts it. downloadApp calls this from the UI thread.
         */
        protected void startDownload( final DownloadRecord record )
        {
            if( !DeviceUtils.isNetworkAvailable( WebGameActivity.this ) )
            {
                int networkNotAvailableTip = R.string.network_not_avaiable;
                Toast.makeText( WebGameActivity.this, networkNotAvailableTip, Toast.LENGTH_SHORT ).show();
            }
            else if( DeviceUtils.isWifiConnected( WebGameActivity.this ) )
            {
                // The value from getMd5 fills the start message's format argument.
                String startMsg = WebGameActivity.this.getString( R.string.download_start, record.getMd5() );
                Toast.makeText( WebGameActivity.this, startMsg, Toast.LENGTH_LONG ).show();
                DownloadTaskManager.startDownload( record, true, true );
            }
            else
            {
                String mobileDesc = WebGameActivity.this.getString( R.string.mobile_net_desc );
                DialogHelper.showMobileNetDialog( WebGameActivity.this, mobileDesc, new MobileNetDialog.MobileNetListener()
                {
                    @Override
                    public void onContinue()
                    {
                        // start download
                        record.setPaused( true );
                        String startMsg = WebGameActivity.this.getString( R.string.download_start, record.getMd5() );
                        Toast.makeText( WebGameActivity.this, startMsg, Toast.LENGTH_LONG ).show();
                        DownloadTaskManager.startDownload( record, true, true );
                    }

                    // Declining leaves everything as it was: no download and no message.
                    @Override
                    public void onNotDownload()
                    {

                    }
                } );
            }
        }
    }

    /**
     * Used for game webview.
     */
    public class GameClientInfo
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
