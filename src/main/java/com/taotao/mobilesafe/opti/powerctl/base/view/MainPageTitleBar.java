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
 * Title bar of the main screen: the drawer button on the left, the title, and up to three buttons
 * on the right (settings, news, spare).
 */
public class MainPageTitleBar extends RelativeLayout {
    private ImageView leftFirstBtn;
    private TextView titleView;
    private ImageView rightFirstBtn;

    public MainPageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.main_page_title_bar, this);
        leftFirstBtn = (ImageView) findViewById(R.id.main_left_first_btn);
        titleView = (TextView) findViewById(R.id.main_title);
        rightFirstBtn = (ImageView) findViewById(R.id.main_right_first_btn);
    }

    public View getLeftFirstBtn() {
        return leftFirstBtn;
    }

    public void setLeftFirstBtnOnClick(OnClickListener listener) {
        leftFirstBtn.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightFirstBtnDrawable(int resId) {
        rightFirstBtn.setImageResource(resId);
        rightFirstBtn.setVisibility(View.VISIBLE);
    }

    public void setRightFirstBtnOnClick(OnClickListener listener) {
        rightFirstBtn.setOnClickListener(listener);
    }
}
