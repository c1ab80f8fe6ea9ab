package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.IntelligentSleepController;
import unnamed.OptimizerDataFetcher;
import unnamed.OptimizerDataProvider;

/**
 * Lock-screen save: the intelligent-sleep switch (apps are put to sleep when the screen locks).
 * The result (always RESULT_OK) carries EXTRA_LOCK_SCREEN_SAVE_STATUS.
 */
public class LockScreenSleepActivity extends BaseActivity implements View.OnClickListener {
    private Button sleepSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_lock_screen_sleep_activity);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.p_lock_screen_title_bar);
        titleBar.setTitle(getString(R.string.p_lock_screen_save_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sleepSwitch = (Button) findViewById(R.id.p_lock_screen_sleep_switch);
        sleepSwitch.setOnClickListener(this);
        refresh(isSleepEnabled());
    }

    @Override
    public void onClick(View v) {
        boolean enabled = !isSleepEnabled();
        // The switch lives in the service; without it (same process) the controller is used.
        OptimizerDataFetcher fetcher = OptimizerDataProvider.getFetcher();
        try {
            if (fetcher != null) {
                fetcher.setSwitch(enabled);
            } else {
                IntelligentSleepController.getInstance().setEnabled(enabled);
            }
        } catch (RemoteException e) {
            return;
        }
        refresh(isSleepEnabled());
    }

    private boolean isSleepEnabled() {
        OptimizerDataFetcher fetcher = OptimizerDataProvider.getFetcher();
        try {
            return fetcher != null ? fetcher.isSwitchEnabled() : IntelligentSleepController.getInstance().getEnabled();
        } catch (RemoteException e) {
            return false;
        }
    }

    private void refresh(boolean enabled) {
        sleepSwitch.setText(enabled ? R.string.close_web_browser : R.string.open);
        sleepSwitch.setSelected(enabled);
        Intent data = new Intent();
        data.putExtra("EXTRA_LOCK_SCREEN_SAVE_STATUS", enabled);
        setResult(RESULT_OK, data);
    }
}
