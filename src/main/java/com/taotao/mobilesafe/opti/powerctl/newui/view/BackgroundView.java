package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Coloured band behind the top of a screen; the pager reports its scroll position to it.
 */
public class BackgroundView extends View {
    private float pageOffset;
    private int page;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** offset in [0,1) between page {@code position} and the next one. */
    public void setPageOffset(float offset, int position) {
        this.pageOffset = offset;
        this.page = position;
    }
}
