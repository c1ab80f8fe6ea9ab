package com.taotao.mobilesafe.opti.powerctl.base.ui.tool;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that, while animate is on, moves to a new value over a short animation
 * instead of jumping.
 */
public class AnimatingProgressBar extends ProgressBar {
    private boolean animate;
    private ValueAnimator animator;

    public AnimatingProgressBar(Context context) {
        super(context);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turning it off stops a running animation where it is.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (!animate && animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setCustomeProgress(int progress) {
        if (!animate) {
            setProgress(progress);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getProgress(), progress);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimatingProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
