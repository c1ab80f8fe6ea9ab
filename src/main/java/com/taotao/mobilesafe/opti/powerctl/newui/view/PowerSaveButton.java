package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taotao.mobilesafe.opti.powerctl.R;

/**
 * Round button of the power-save tab: a tap is a short tap, holding it is the long press that
 * starts deep saving.
 */
public class PowerSaveButton extends FrameLayout {
    private final View circle;
    private Callback callback;

    public interface Callback {
        void onShortTap();

        void onLongPress();
    }

    public PowerSaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.power_save_button, this);
        circle = findViewById(R.id.power_save_circle);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) callback.onLongPress();
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The action of a plain tap. */
    public void triggerAction() {
        if (callback != null) callback.onShortTap();
    }

    public void setButtonSafeColor() {
        circle.setBackgroundResource(R.drawable.power_save_circle_safe);
    }

    public void setButtonWarnColor() {
        circle.setBackgroundResource(R.drawable.power_save_circle_warn);
    }
}
