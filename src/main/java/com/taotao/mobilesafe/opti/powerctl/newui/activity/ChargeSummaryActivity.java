package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

/**
 * 充电统计: the counts the charge tab hands over (maintain runs, cooling runs, healthy full
 * charges).
 */
public class ChargeSummaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_summary);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.charge_summary_titlebar);
        titleBar.setTitle(getString(R.string.charge_summary_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.charge_summary_boost_count))
                .setText(String.valueOf(intent.getLongExtra("KEY_BOOST_COUNT", 0)));
        ((TextView) findViewById(R.id.charge_summary_cool_count))
                .setText(String.valueOf(intent.getIntExtra("KEY_COOL_COUNT", 0)));
        ((TextView) findViewById(R.id.charge_summary_health_count))
                .setText(String.valueOf(intent.getLongExtra("KEY_HEALTH_COUNT", 0)));
    }
}
