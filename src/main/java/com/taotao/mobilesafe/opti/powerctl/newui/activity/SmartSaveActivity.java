package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.AutoLowBettryMode;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.AutoNightMode;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.BatteryServiceProxy;
import unnamed.DefaultPrefs;

/**
 * Smart save: opens the auto low-battery and the night (schedule) mode screens and shows their
 * switches. The result (always RESULT_OK) carries EXTRA_LOW_POWER_AUTO_SAVE_STATUS and
 * EXTRA_SCHEDULE_AUTO_SAVE_STATUS.
 */
public class SmartSaveActivity extends BaseActivity implements View.OnClickListener {
    private View lowPowerRow;
    private View scheduleRow;
    private TextView lowPowerStatus;
    private TextView scheduleStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_smart_save_activity);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.p_smart_save_title_bar);
        titleBar.setTitle(getString(R.string.p_smart_save_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lowPowerRow = findViewById(R.id.p_smart_save_low_power);
        scheduleRow = findViewById(R.id.p_smart_save_schedule);
        lowPowerStatus = (TextView) findViewById(R.id.p_smart_save_low_power_status);
        scheduleStatus = (TextView) findViewById(R.id.p_smart_save_schedule_status);
        lowPowerRow.setOnClickListener(this);
        scheduleRow.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == lowPowerRow) {
            startActivityForResult(new Intent(this, AutoLowBettryMode.class), 1);
        } else if (v == scheduleRow) {
            startActivityForResult(new Intent(this, AutoNightMode.class), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    /** Shows both switches and sets them as this screen's result. */
    private void refresh() {
        boolean lowPowerOn = DefaultPrefs.getInstance().getBoolean("sp_key_low_mode_switch", false);
        boolean scheduleOn = BatteryServiceProxy.isBatterySaverOn();
        lowPowerStatus.setText(lowPowerOn ? R.string.p_setting_opened : R.string.p_setting_clos2);
        scheduleStatus.setText(scheduleOn ? R.string.p_setting_opened : R.string.p_setting_clos2);
        Intent data = new Intent();
        data.putExtra("EXTRA_LOW_POWER_AUTO_SAVE_STATUS", lowPowerOn);
        data.putExtra("EXTRA_SCHEDULE_AUTO_SAVE_STATUS", scheduleOn);
        setResult(RESULT_OK, data);
    }
}
