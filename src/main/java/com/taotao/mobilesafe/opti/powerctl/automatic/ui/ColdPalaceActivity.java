/*
 * Shows the apps held in AppCache's cold list, sorted, each with a running or stopped label and a
 * remove button. The screen also lets the user add apps through AddToColdActivity and start a
 * one-tap stop pass. onCreate calls AppUsageTracker.markRunningApps before sorting and building
 * the list. Adding returns through onActivityResult, which saves, re-sorts and redraws the list.
 * Removing an item works on the adapter's list directly and saves AppCache. The stop button opens
 * AutoStopAppActivity when the accessibility service is on, and otherwise shows a guide dialog and
 * sets start mode 1. onNewIntent sets start mode 0 and opens the stop screen directly.
 */
package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AccessibilityGuideDialog;
import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;
import unnamed.PackageUtils2;

public class ColdPalaceActivity extends BaseActivity {
    private ListView listView;
    private ColdPalaceAdapter adapter;
    private RelativeLayout emptyView;
    private Button clearButton;
    private AccessibilityGuideDialog dialog;
    /**
     * Matches the result from AddToColdActivity in onActivityResult.
     */
    private final int requestCode = 12530;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cold_palace);
        // Called before the list is sorted and the views are built, so the running or stopped
        // labels drawn in getView use the states it sets.
        AppUsageTracker.getInstance().markRunningApps();
        // Order follows AppUsageItem's natural ordering.
        Collections.sort(AppCache.getInstance().getColdList());
        initViews();
    }

    private void initViews() {
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.cold_place_titlebar);
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.auto_stop_card_title));
        titleBar.setRightSecondBtnDrawable(R.drawable.new_addition);
        titleBar.setRightSecondBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ColdPalaceActivity.this, AddToColdActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });

        //一键关停按钮
        clearButton = (Button) findViewById(R.id.cold_place_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no running cold apps, a toast is shown and no stop screen opens.
                if (AppCache.getInstance().getRunningColdApps().isEmpty()) {
                    Toast.makeText(ColdPalaceActivity.this, R.string.cold_status_good, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isAccessibilityServiceEnabled(ColdPalaceActivity.this)) {
                    openAutoStop();
                } else {
                    if (dialog == null) {
                        dialog = new AccessibilityGuideDialog(ColdPalaceActivity.this, R.style.dialog);
                    }
                    // Start mode 1 is set only on the path where the accessibility guide dialog is
                    // shown.
                    AppCache.getInstance().setStartMode(1);
                    dialog.show();
                }
            }
        });
        emptyView = (RelativeLayout) findViewById(R.id.cold_place_no_list);
        listView = (ListView) findViewById(R.id.cold_place_backlist);
        ArrayList<AppUsageItem> coldList = AppCache.getInstance().getColdList();
        adapter = new ColdPalaceAdapter(this, R.layout.whitelist_item_layout, coldList);
        listView.setAdapter(adapter);
        updateEmptyState(coldList);
    }

    private void openAutoStop() {
        Intent intent = new Intent(this, AutoStopAppActivity.class);
        // Passes fromFlag 1, which the stop screen forwards to MainOptActivity. This screen
        // finishes, so it is not on the back stack during the pass.
        intent.putExtra("fromFlag", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the add screen triggers the save, re-sort and redraw. Other
        // results leave the list unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            AppCache.getInstance().save();
            Collections.sort(AppCache.getInstance().getColdList());
            adapter.notifyDataSetChanged();
            updateEmptyState(AppCache.getInstance().getColdList());
        }
    }

    /**
     * Shows the list or the empty view and enables the stop button to match. An empty list
     * disables the button.
     */
    private void updateEmptyState(List<AppUsageItem> coldList) {
        if (coldList.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            clearButton.setEnabled(false);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent's contents are not read. Start mode is reset to 0 and the stop screen opens
        // without the running-app or accessibility checks that the button makes.
        AppCache.getInstance().setStartMode(0);
        openAutoStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class ColdPalaceAdapter extends ArrayAdapter<AppUsageItem> {
        private List<AppUsageItem> tasks;
        private LayoutInflater inflater;
        public ColdPalaceAdapter(Context context, int textViewResourceId, List<AppUsageItem> objects) {
            super(context, textViewResourceId, objects);
            // The list passed in is both the ArrayAdapter's backing list and tasks, so a removal
            // through tasks changes the count the adapter reports.
            this.inflater = LayoutInflater.from(context);
            tasks = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColdPalaceViewHolder viewHolder;

            if(null == convertView) {
                convertView = inflater.inflate(R.layout.whitelist_item_layout, null);
                viewHolder = new ColdPalaceViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.type = (TextView) convertView.findViewById(R.id.item_type);
                viewHolder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ColdPalaceViewHolder)convertView.getTag();
            }

            final AppUsageItem item = getItem(position);
            // With no holder or no item, the view is returned without being filled in.
            if(null == viewHolder || null == item){
                return convertView;
            }

            viewHolder.icon.setImageDrawable(PackageUtils2.getAppIcon(item.getPackageName()));
            viewHolder.name.setText(item.getAppLabel());
            if (item.isForeground()) {
                viewHolder.type.setText(getString(R.string.running));
            } else {
                viewHolder.type.setText(getString(R.string.already_stop));
            }

            // A new listener is set on every bind, so a recycled row's button always acts on the
            // item now in that row.
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item from the list the adapter was built on, which initViews
                    // took from getColdList, and then saves AppCache.
                    ColdPalaceAdapter.this.tasks.remove(item);
                    AppCache.getInstance().save();

                    String appname = item.getAppLabel();
                    String text = getString(R.string.remove_from_cold_place, appname);
                    Toast.makeText(ColdPalaceActivity.this, text, Toast.LENGTH_SHORT).show();
                    ColdPalaceAdapter.this.notifyDataSetChanged();
                    // The empty state is refreshed only once the last item has been removed, which
                    // hides the list and disables the stop button.
                    if (tasks.isEmpty()) {
                        updateEmptyState(tasks);
                    }
                }
            });
            return convertView;
        }

        class ColdPalaceViewHolder {
            ImageView icon;
            TextView name;
            TextView type;
            Button removeButton;
        }

    }

}
