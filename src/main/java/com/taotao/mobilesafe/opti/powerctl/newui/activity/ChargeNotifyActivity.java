package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.DefaultPrefs;

/**
 * Charge-notify setting: the charged-full notice switch (sp_key_charging_full_switch) and the quiet
 * hours without charge notices (SP_KEY_NO_CHARGE_NOTIFY_BEGIN/END_HOUR/MIN), as PowerSetting shows them.
 */
public class ChargeNotifyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView fullSwitch;
    private TextView beginText;
    private TextView endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_notify);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.charge_notify_title_bar);
        titleBar.setTitle(getString(R.string.p_setting_charge_notify));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fullSwitch = (ImageView) findViewById(R.id.charge_full_switch);
        beginText = (TextView) findViewById(R.id.charge_notify_begin);
        endText = (TextView) findViewById(R.id.charge_notify_end);
        findViewById(R.id.charge_full_parent).setOnClickListener(this);
        findViewById(R.id.charge_notify_begin_parent).setOnClickListener(this);
        findViewById(R.id.charge_notify_end_parent).setOnClickListener(this);
        refresh();
    }

    private void refresh() {
        fullSwitch.setSelected(DefaultPrefs.getInstance().getBoolean("sp_key_charging_full_switch", true));
        beginText.setText(format("BEGIN"));
        endText.setText(format("END"));
    }

    private String format(String which) {
        return String.format("%02d:%02d",
                DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_HOUR", 0),
                DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_MIN", 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.charge_full_parent) {
            boolean on = DefaultPrefs.getInstance().getBoolean("sp_key_charging_full_switch", true);
            DefaultPrefs.getInstance().putBoolean("sp_key_charging_full_switch", !on);
            refresh();
        } else {
            final String which = id == R.id.charge_notify_begin_parent ? "BEGIN" : "END";
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    DefaultPrefs.getInstance().putInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_HOUR", hourOfDay);
                    DefaultPrefs.getInstance().putInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_MIN", minute);
                    refresh();
                }
            }, DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_HOUR", 0),
                    DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_" + which + "_MIN", 0), true).show();
        }
    }
}
