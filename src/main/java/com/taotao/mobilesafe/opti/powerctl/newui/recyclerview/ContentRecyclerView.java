package com.taotao.mobilesafe.opti.powerctl.newui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * List of cards laid over a tab's header (button and texts). The first item is an invisible
 * spacer, so at rest the header shows through; touches there go to the header, and scrolling the
 * cards up reports how far they cover it (0 to 1).
 */
public class ContentRecyclerView extends RecyclerView {
    private OnScrolledListener onScrolledListener;
    private View buttonRoot;
    private View parent;
    private boolean forwarding;

    public interface OnScrolledListener {
        void onScrolled(float alpha);
    }

    public ContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrolledListener(OnScrolledListener listener) {
        this.onScrolledListener = listener;
    }

    public void setButtonRoot(View buttonRoot) {
        this.buttonRoot = buttonRoot;
    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (onScrolledListener != null && buttonRoot != null && buttonRoot.getHeight() > 0) {
            float covered = computeVerticalScrollOffset() / (float) buttonRoot.getHeight();
            onScrolledListener.onScrolled(Math.min(1f, Math.max(0f, covered)));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (buttonRoot != null && parent != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View child = findChildViewUnder(ev.getX(), ev.getY());
                forwarding = child == null || child.getVisibility() != VISIBLE;
            }
            if (forwarding) {
                // both views sit in the same parent: move the event into the header's frame
                MotionEvent copy = MotionEvent.obtain(ev);
                copy.offsetLocation(getLeft() - buttonRoot.getLeft(), getTop() - buttonRoot.getTop());
                boolean handled = buttonRoot.dispatchTouchEvent(copy);
                copy.recycle();
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    forwarding = false;
                }
                if (handled) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
