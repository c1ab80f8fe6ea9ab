package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taotao.powersave.R;

import unnamed.WindowToast;

/**
 * Floating hint shown over the system accessibility settings, telling the user which switch to
 * turn on. It stays until hide().
 */
public class PopGuideWindow {

    private final WindowToast toast;
    private boolean shown;

    public PopGuideWindow(Activity activity) {
        View contentView = View.inflate(activity, R.layout.pop_guide_window, null);
        toast = WindowToast.create(activity, contentView, 0)
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setGravity(Gravity.BOTTOM, 0, 0);
    }

    public void show() {
        shown = true;
        toast.show();
    }

    public void hide() {
        shown = false;
        toast.hide();
    }

    public boolean isShown() {
        return shown;
    }
}
