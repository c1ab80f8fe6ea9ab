package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Battery-shaped button of the charge tab: the fill shows the level; a tap bounces it and then
 * calls onEnd. It is the main tab's battery button under the charge tab's names.
 */
public class ChargeButton extends BatteryButton {

    public interface ChargeCallback {
        void onStart();

        void onEnd();
    }

    public ChargeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(final ChargeCallback callback) {
        setCallback(new Callback() {
            @Override
            public void onAnimationStart() {
                callback.onStart();
            }

            @Override
            public void onAnimationEnd() {
                callback.onEnd();
            }
        });
    }

    public void setChargeLevel(int level) {
        setChargePercent(level);
    }
}
