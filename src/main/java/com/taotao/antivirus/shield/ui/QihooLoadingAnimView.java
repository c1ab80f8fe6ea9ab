package com.taotao.antivirus.shield.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinning loading indicator with a line of text beside it.
 */
public class QihooLoadingAnimView extends LinearLayout {
    private final TextView textView;

    public QihooLoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(16, 0, 0, 0);
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
