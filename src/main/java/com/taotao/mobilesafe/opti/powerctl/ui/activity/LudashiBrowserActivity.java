package com.taotao.mobilesafe.opti.powerctl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.ServerHosts;

/**
 * In-app browser: shows the page it is handed (extra ARG_URL) under a title bar titled ARG_TITLE
 * or, without one, by the page. Links open in the same view. With ARG_SHOW_BACK a back text
 * (ARG_BACK_TEXT) closes the page as well.
 */
public class LudashiBrowserActivity extends BaseActivity {
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_SHOW_BACK = "ARG_SHOW_BACK";
    public static final String ARG_BACK_TEXT = "ARG_BACK_TEXT";

    protected NewTitleBar titleBar;
    protected WebView webView;

    /**
     * fromPush: opened from a notification, so the page starts its own task.
     */
    public static Intent createIntent(String url, boolean fromPush) {
        return createIntent(LudashiBrowserActivity.class, url, fromPush);
    }

    protected static Intent createIntent(Class<?> cls, String url, boolean fromPush) {
        Intent intent = new Intent(BatteryDoctorApplication.getContext(), cls);
        intent.putExtra(ARG_URL, url);
        if (fromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        titleBar = (NewTitleBar) findViewById(R.id.browser_title_bar);
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String title = intent.getStringExtra(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        if (intent.getBooleanExtra(ARG_SHOW_BACK, false)) {
            TextView back = (TextView) findViewById(R.id.browser_back);
            back.setText(intent.getStringExtra(ARG_BACK_TEXT));
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        webView = (WebView) findViewById(R.id.browser_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(ServerHosts.route(url));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
        String url = intent.getStringExtra(ARG_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(ServerHosts.route(url));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
