package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.List;

import unnamed.AccessibilityGuideDialog;
import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;
import unnamed.PackageUtils2;

/**
 * The cold palace as the home-screen shortcut opens it: the cold apps in a grid (frozen ones
 * marked), an add button (AddToColdShortCutActivity) and the one-key stop, which runs
 * AutoStopAppShortCutActivity, or first sends the user to the accessibility settings with start
 * mode 2 so that AutomaticService brings this screen back with fromFlag 1.
 */
public class ColdPalaceShortCutActivity extends BaseActivity {
    private static final int REQUEST_ADD = 12531;
    private GridView gridView;
    private ColdGridAdapter adapter;
    private AccessibilityGuideDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cold_place_short_cut);
        AppUsageTracker.getInstance().markRunningApps();
        gridView = (GridView) findViewById(R.id.cold_place_short_cut_grid);
        adapter = new ColdGridAdapter(this, AppCache.getInstance().getColdList());
        gridView.setAdapter(adapter);
        findViewById(R.id.cold_place_short_cut_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ColdPalaceShortCutActivity.this, AddToColdShortCutActivity.class), REQUEST_ADD);
            }
        });
        findViewById(R.id.cold_place_short_cut_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppCache.getInstance().getRunningColdApps().isEmpty()) {
                    Toast.makeText(ColdPalaceShortCutActivity.this, R.string.cold_status_good, Toast.LENGTH_SHORT).show();
                } else if (Utils.isAccessibilityServiceEnabled(ColdPalaceShortCutActivity.this)) {
                    startActivity(new Intent(ColdPalaceShortCutActivity.this, AutoStopAppShortCutActivity.class));
                } else {
                    if (dialog == null) {
                        dialog = new AccessibilityGuideDialog(ColdPalaceShortCutActivity.this, R.style.dialog);
                    }
                    AppCache.getInstance().setStartMode(2);
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            AppUsageTracker.getInstance().markRunningApps();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // fromFlag 1: AutomaticService connected after the guide; any other return (the end of a
        // pass) only redraws the grid.
        if (intent.getIntExtra("fromFlag", 0) == 1) {
            AppCache.getInstance().setStartMode(0);
            startActivity(new Intent(this, AutoStopAppShortCutActivity.class));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class ColdGridAdapter extends BaseAdapter {
        private final List<AppUsageItem> apps;
        private final LayoutInflater inflater;

        ColdGridAdapter(Context context, List<AppUsageItem> apps) {
            this.apps = apps;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.cold_place_short_cut_item, parent, false);
            AppUsageItem item = apps.get(position);
            ((ImageView) view.findViewById(R.id.cold_place_for_short_cut_icon))
                    .setImageDrawable(PackageUtils2.getAppIcon(item.getPackageName()));
            ((TextView) view.findViewById(R.id.cold_place_for_short_cut_name)).setText(item.getAppLabel());
            ImageView freeze = (ImageView) view.findViewById(R.id.cold_place_for_short_cut_freeze);
            freeze.setBackgroundResource(R.drawable.freezing_three);
            freeze.setVisibility(item.isForeground() ? View.INVISIBLE : View.VISIBLE);
            return view;
        }
    }
}
