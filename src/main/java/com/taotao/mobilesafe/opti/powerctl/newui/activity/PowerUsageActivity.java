package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;

/**
 * Battery use per app: every user app then every system app with its share of the battery.
 * Coming back tells the main screen to refresh its top-5 card.
 */
public class PowerUsageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_usage);
        List<String> rows = new ArrayList<>();
        List<AppUsageItem> apps = new ArrayList<>(AppUsageTracker.getInstance().getUserApps());
        apps.addAll(AppUsageTracker.getInstance().getSystemApps());
        for (AppUsageItem item : apps) {
            rows.add(String.format("%s  %.1f%%", item.getAppLabel(), item.getBatteryPercent()));
        }
        ListView list = (ListView) findViewById(R.id.power_usage_list);
        list.setEmptyView(findViewById(R.id.power_usage_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setResult(RESULT_OK);
    }
}
