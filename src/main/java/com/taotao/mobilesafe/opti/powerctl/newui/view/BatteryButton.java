package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;


/**
 * Battery-shaped button of the main tab: the fill shows the charge percent, its colour the state,
 * and a tap plays a short bounce before the callback's onAnimationEnd.
 */
public class BatteryButton extends FrameLayout {
    private final View levelTop;
    private final View levelFill;
    private final TextView percentText;
    private final AnimatorSet animator;
    private Callback callback;

    public interface Callback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public BatteryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.battery_button, this);
        levelTop = findViewById(R.id.battery_level_top);
        levelFill = findViewById(R.id.battery_level_fill);
        percentText = (TextView) findViewById(R.id.battery_level_text);
        View box = findViewById(R.id.battery_level_box);
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(box, "scaleX", 1f, 0.85f, 1f).setDuration(400),
                ObjectAnimator.ofFloat(box, "scaleY", 1f, 0.85f, 1f).setDuration(400));
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) callback.onAnimationEnd();
            }
        });
        setButtonSafeColor();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setChargePercent(int percent) {
        percent = Math.max(0, Math.min(100, percent));
        ((LinearLayout.LayoutParams) levelTop.getLayoutParams()).weight = 100 - percent;
        ((LinearLayout.LayoutParams) levelFill.getLayoutParams()).weight = percent;
        levelTop.requestLayout();
        percentText.setText(percent + "%");
    }

    public void setButtonSafeColor() {
        levelFill.setBackgroundColor(getResources().getColor(R.color.battery_fill_safe));
    }

    public void setButtonWarnColor() {
        levelFill.setBackgroundColor(getResources().getColor(R.color.battery_fill_warn));
    }

    /** A tap while the bounce runs is ignored, so the callback fires once per run. */
    public void startAnimation() {
        if (!animator.isRunning()) animator.start();
    }
}
