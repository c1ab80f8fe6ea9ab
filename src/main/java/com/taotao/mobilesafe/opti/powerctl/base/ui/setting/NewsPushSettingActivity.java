/*
 * Single toggle for news pushes: initViews loads sp_key_receive_news_push (default true) into
 * pushEnabled and shows it on the switch image, and each tap on the row flips pushEnabled, writes
 * it back and updates the image.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.LoadingDialog;
import unnamed.DefaultPrefs;

public class NewsPushSettingActivity extends Activity implements
        View.OnClickListener {

    private View settingParent;
    private ImageView pushSwitchImage;
    private NewTitleBar titleBar;
    /**
     * Cached copy of the stored flag. onClick toggles this field instead of re-reading
     * preferences, so the write is always the inverse of what this screen last saw.
     */
    private boolean pushEnabled;
    private LoadingDialog newsPush = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_news_push);
        initViews();
    }

    private void initViews() {
        titleBar = (NewTitleBar) this
                .findViewById(R.id.setting_receive_news_title_bar);
        titleBar.setTitle(this
                .getString(R.string.p_setting_receive_news_notify));

        settingParent = this
                .findViewById(R.id.p_setting_receive_news_notification_parent);
        pushSwitchImage = (ImageView) this
                .findViewById(R.id.p_setting_receive_news_notification);
        pushEnabled = DefaultPrefs.getInstance().getBoolean(
                "sp_key_receive_news_push",
                true);
        pushSwitchImage
                .setSelected(pushEnabled);

        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsPushSettingActivity.this.finish();
            }
        });
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        settingParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the settings row is registered with this listener. The preference write and the
        // image update use the same new value, so the two stay in step.
        if (v == settingParent) {
            pushEnabled = !pushEnabled;
            DefaultPrefs.getInstance().putBoolean("sp_key_receive_news_push", pushEnabled);
            pushSwitchImage.setSelected(pushEnabled);
        }
    }
}
