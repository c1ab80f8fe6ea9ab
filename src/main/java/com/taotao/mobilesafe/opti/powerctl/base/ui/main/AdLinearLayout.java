package com.taotao.mobilesafe.opti.powerctl.base.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Ad container that keeps touches from its children while it steals events; a showing ad turns
 * stealing off so the ad gets its clicks.
 */
public class AdLinearLayout extends LinearLayout {
    private boolean shouldStealEvent = true;

    public AdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldStealEvent(boolean steal) {
        this.shouldStealEvent = steal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldStealEvent || super.onInterceptTouchEvent(ev);
    }
}
