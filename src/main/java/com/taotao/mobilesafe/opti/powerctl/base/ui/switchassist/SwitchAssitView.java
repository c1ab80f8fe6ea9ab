package com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One switch-assistant tile: an icon above its title.
 */
public class SwitchAssitView extends LinearLayout {
    private final ImageView icon;
    private final TextView title;

    public SwitchAssitView(Context context) {
        this(context, null);
    }

    public SwitchAssitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDrawable(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }
}
