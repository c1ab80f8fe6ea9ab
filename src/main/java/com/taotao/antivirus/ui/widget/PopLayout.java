package com.taotao.antivirus.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Frame that holds a popup window's content: it draws the given background and closes the popup
 * on Back or on a touch outside the content.
 */
public class PopLayout extends FrameLayout {
    private final PopupWindow popup;
    private final View content;

    public PopLayout(View content, PopupWindow popup, boolean focusable, Drawable background) {
        super(content.getContext());
        this.popup = popup;
        this.content = content;
        setFocusable(focusable);
        setFocusableInTouchMode(focusable);
        setBackgroundDrawable(background);
        addView(content);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            popup.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean outside = x < content.getLeft() || x >= content.getRight() || y < content.getTop() || y >= content.getBottom();
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN && outside)) {
            popup.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
