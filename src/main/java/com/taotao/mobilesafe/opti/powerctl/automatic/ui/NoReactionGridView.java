package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that can be made to ignore touches (the auto-stop cover shows it while the pass runs).
 */
public class NoReactionGridView extends GridView {
    private boolean canTouchScreen = true;

    public NoReactionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouchScreen(boolean canTouchScreen) {
        this.canTouchScreen = canTouchScreen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return canTouchScreen && super.dispatchTouchEvent(ev);
    }

    public void scrollToEnd() {
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }
}
