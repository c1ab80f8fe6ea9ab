/*
 * Shows the app's version name from PackageManager, or OptimizerConstants.primaryKey if the
 * package lookup fails. Taps on the name label are counted in pairs, and two taps within 1500 ms
 * call showEasterEgg.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.OptimizerConstants;

/**
 * 关于页面
 */
public class SettingAbout extends BaseActivity {
    private TextView versionText;

    private TextView aboutName;
    /**
     * Taps counted so far in the current pair, 0 or 1 between taps; it returns to 0 after every
     * second tap.
     */
    private int clickCount;
    private long firstClickTime;
    private long secondClickTime;

    private NewTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_setting_about);

        titleBar = (NewTitleBar) findViewById(R.id.p_setting_about_titlebar);
        titleBar.setTitle(getString(R.string.p_setting_about));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setBackgroundColor(getResources().getColor(R.color.safe_color));
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = OptimizerConstants.primaryKey;
        }

        versionText = (TextView) findViewById(R.id.p_setting_about_ver);
        versionText.setText(getString(R.string.version, version));

        aboutName = (TextView) findViewById(R.id.about_name);
        aboutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every second tap clears the counter and timestamps, so taps pair up as 1-2, 3-4;
                // e.g. taps at 0 ms and 1200 ms call showEasterEgg, while taps at 0 ms and 2000 ms
                // only reset, and the third tap starts a new pair.
                clickCount++;
                if (clickCount == 1)
                    firstClickTime = System.currentTimeMillis();
                else if (clickCount == 2) {
                    secondClickTime = System.currentTimeMillis();
                    // The limit is strict: a gap of exactly 1500 ms does not count.
                    if ((secondClickTime - firstClickTime) < 1500) {
                        showEasterEgg();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                }
            }
        });
    }

    private void showEasterEgg() {
    }
}
