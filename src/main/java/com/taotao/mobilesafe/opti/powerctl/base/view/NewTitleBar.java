package com.taotao.mobilesafe.opti.powerctl.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;

/**
 * The screens' title bar: a left button, a title and two right buttons. A button shows once it
 * has a drawable; its clicks arrive with the button's own id (left_first_btn, right_first_btn,
 * right_second_btn).
 */
public class NewTitleBar extends RelativeLayout {
    private final View background;
    private final ImageView leftFirstBtn;
    private final TextView title;
    private final ImageView rightFirstBtn;
    private final ImageView rightSecondBtn;

    public NewTitleBar(Context context) {
        this(context, null);
    }

    public NewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.new_title_bar, this, true);
        background = findViewById(R.id.new_title_bar_bg);
        leftFirstBtn = (ImageView) findViewById(R.id.left_first_btn);
        title = (TextView) findViewById(R.id.new_title_bar_title);
        rightFirstBtn = (ImageView) findViewById(R.id.right_first_btn);
        rightSecondBtn = (ImageView) findViewById(R.id.right_second_btn);
    }

    /** The bar's colour is that of its background view (new_title_bar_bg). */
    @Override
    public void setBackgroundColor(int color) {
        background.setBackgroundColor(color);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftFirstBtnDrawable(int resId) {
        showButton(leftFirstBtn, resId);
    }

    public void setLeftFirstBtnOnClick(OnClickListener listener) {
        leftFirstBtn.setOnClickListener(listener);
    }

    public void setRightFirstBtnDrawable(int resId) {
        showButton(rightFirstBtn, resId);
    }

    public void setRightFirstBtnOnClick(OnClickListener listener) {
        rightFirstBtn.setOnClickListener(listener);
    }

    public void setRightSecondBtnDrawable(int resId) {
        showButton(rightSecondBtn, resId);
    }

    public void setRightSecondBtnOnClick(OnClickListener listener) {
        rightSecondBtn.setOnClickListener(listener);
    }

    private static void showButton(ImageView button, int resId) {
        button.setImageResource(resId);
        button.setVisibility(View.VISIBLE);
    }
}
