package com.taotao.mobilesafe.opti.powerctl.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.taotao.mobilesafe.opti.powerctl.R;

/**
 * Base of the app's screens. Unless a screen opts out (full-screen splash, overlay covers), the
 * status bar takes the title bar's colour. {@link #destroyed} turns true once onDestroy has run,
 * for callbacks that arrive late. {@link #tag} is the screen's log tag.
 */
public class BaseActivity extends FragmentActivity {
    protected final String tag = getClass().getSimpleName();
    protected boolean destroyed;
    private boolean startingInAppScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needsBaseSetup() && shouldApplyBaseStyle() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.title_bar_bg));
        }
    }

    protected boolean needsBaseSetup() {
        return true;
    }

    protected boolean shouldApplyBaseStyle() {
        return true;
    }

    /** Whether the screen closes when the user leaves the app (Home or recents). */
    protected boolean shouldCloseOnBackground() {
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startingInAppScreen = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startingInAppScreen = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (shouldCloseOnBackground() && !startingInAppScreen) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
