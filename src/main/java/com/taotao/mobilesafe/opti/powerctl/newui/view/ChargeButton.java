package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;

import unnamed.AnimatorListenerCompat;
import unnamed.AnimatorSetCompat;
import unnamed.ObjectAnimatorCompat;
import unnamed.ViewAnimatorBase;

/**
 * Battery-shaped button of the charge tab: the fill shows the level; a tap bounces it and then
 * calls onEnd.
 */
public class ChargeButton extends FrameLayout {
    private final View levelTop;
    private final View levelFill;
    private final TextView levelText;
    private final AnimatorSetCompat animator;
    private ChargeCallback callback;

    public interface ChargeCallback {
        void onStart();

        void onEnd();
    }

    public ChargeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.battery_button, this);
        levelTop = findViewById(R.id.battery_level_top);
        levelFill = findViewById(R.id.battery_level_fill);
        levelText = (TextView) findViewById(R.id.battery_level_text);
        levelFill.setBackgroundColor(getResources().getColor(R.color.battery_fill_safe));
        View box = findViewById(R.id.battery_level_box);
        animator = new AnimatorSetCompat();
        animator.playTogether(ObjectAnimatorCompat.ofFloat(box, "scaleX", 1f, 0.85f, 1f).withDuration(400),
                ObjectAnimatorCompat.ofFloat(box, "scaleY", 1f, 0.85f, 1f).withDuration(400));
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new AnimatorListenerCompat() {
            @Override
            public void onAnimationStart(ViewAnimatorBase animation) {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onAnimationEnd(ViewAnimatorBase animation) {
                if (callback != null) callback.onEnd();
            }
        });
    }

    public void setCallback(ChargeCallback callback) {
        this.callback = callback;
    }

    public void setChargeLevel(int level) {
        level = Math.max(0, Math.min(100, level));
        ((LinearLayout.LayoutParams) levelTop.getLayoutParams()).weight = 100 - level;
        ((LinearLayout.LayoutParams) levelFill.getLayoutParams()).weight = level;
        levelTop.requestLayout();
        levelText.setText(level + "%");
    }

    public void startAnimation() {
        if (!animator.isRunning()) animator.start();
    }
}
