package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.ActivityLoader;
import unnamed.RedPacketStore;
import unnamed.ShareHelper;
import unnamed.WithdrawApi;

/**
 * The revealed lucky money (amount and the app whose install earned it) with its share: the share
 * dialog offers WeChat friends, WeChat Moments and Weibo; a share that goes out marks the
 * activity as shared.
 */
public class RevealLuckyMoneyActivity extends BaseActivity {
    private static final String EXTRA_AMOUNT = "amount";
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_ACTIVITY_ID = "activity_id";

    private ShareHelper shareHelper;

    public static Intent createIntent(double amount, String packageName, String activityId) {
        Intent intent = new Intent(BatteryDoctorApplication.getContext(), RevealLuckyMoneyActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reveal_lucky_money);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.reveal_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.red_package_color));
        titleBar.setTitle(getString(R.string.red_envelop_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        double amount = getIntent().getDoubleExtra(EXTRA_AMOUNT, 0.0);
        ((TextView) findViewById(R.id.tv_reveal_amount)).setText(String.format("%.2f", amount));
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        CharSequence appName = packageName;
        try {
            appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
        } catch (Exception e) {
            // not installed (any more): the package name stands for it
        }
        ((TextView) findViewById(R.id.tv_reveal_app)).setText(getString(R.string.reveal_lucky_money_app, appName));

        String content = getString(R.string.lucky_money_share_content, amount);
        WithdrawApi.OnlineActivityInfo info = ActivityLoader.getCachedActivity();
        String url = info != null ? info.descUrl : "";
        ShareHelper.ShareCallback callback = new ShareHelper.ShareCallback() {
            @Override
            public void onFailure(String errMsg) {
                Toast.makeText(RevealLuckyMoneyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String msg) {
                RedPacketStore.markShared();
            }
        };
        shareHelper = new ShareHelper(this, content)
                .addWechatFriendOption(callback, ShareHelper.buildWebpageMessage(getString(R.string.red_envelop_title), content, url, R.drawable.icon))
                .addWechatMomentOption(callback, ShareHelper.buildWebpageMessage(content, content, url, R.drawable.icon))
                .addWeiboOption(callback, ShareHelper.buildWeiboMessage(content + " " + url, null), this);
        findViewById(R.id.btn_reveal_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.getShareDialog().show();
            }
        });
    }
}
