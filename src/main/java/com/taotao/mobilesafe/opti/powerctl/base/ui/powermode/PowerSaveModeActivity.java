package com.taotao.mobilesafe.opti.powerctl.base.ui.powermode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.main.modesetting.PowerModeDetailActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import java.util.ArrayList;

import unnamed.AppListTask;
import unnamed.AppScanner;
import unnamed.AppScanner.AppEntry;
import unnamed.DefaultPrefs2;
import unnamed.PermissionHelper;
import unnamed.PowerMode;
import unnamed.PowerModeManager;
import unnamed.SaveModeTask;

/**
 * Lists the power-save modes (smart, long standby, sleep, custom). Tapping one applies it and
 * stores it as the current save mode (SAVE_MODE_KEY); the custom one can be edited.
 */
public class PowerSaveModeActivity extends BaseActivity implements AppListTask.LoadCallback,
        SaveModeTask.FinishCallback, AdapterView.OnItemClickListener {
    private static final int REQUEST_EDIT = 1;

    /** The stored save mode; its name is what SAVE_MODE_KEY holds. */
    public enum SaveMode {
        SMART("mode.balance"), LIMITE("mode.limit"), SLEEP("mode.sleep"), DIY("mode.custom"), NONE(null);

        /** The key of the mode this choice applies. */
        public final String modeKey;

        SaveMode(String modeKey) {
            this.modeKey = modeKey;
        }

        /** Unknown or missing values give NONE. */
        public static SaveMode fromValue(String value) {
            for (SaveMode mode : values()) {
                if (mode.name().equals(value)) {
                    return mode;
                }
            }
            return NONE;
        }

        public static SaveMode fromModeKey(String key) {
            for (SaveMode mode : values()) {
                if (mode.modeKey != null && mode.modeKey.equals(key)) {
                    return mode;
                }
            }
            return NONE;
        }
    }

    private ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    private ModeAdapter adapter;
    private SaveModeTask saveTask;
    private AppListTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_power_save_mode_activity);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.p_power_mode_title_bar);
        titleBar.setTitle(getString(R.string.p_power_save_mode_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.p_power_mode_list);
        adapter = new ModeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // As on the auto-mode screens, the entries are written once before they are first listed.
        if (DefaultPrefs2.getBooleanPref(this, "KEY_SAVE_MODE_TRANSLATE_DAT", false)) {
            loadModes();
        } else {
            saveTask = new SaveModeTask(this, this);
            saveTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        if (saveTask != null) {
            saveTask.cancel(false);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void loadModes() {
        loadTask = new AppListTask(this);
        loadTask.execute();
    }

    @Override
    public void onFinished() {
        loadModes();
    }

    @Override
    public void onLoaded(ArrayList<AppEntry> list) {
        entries = list == null ? new ArrayList<AppEntry>() : list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!PermissionHelper.hasPermission(this)) {
            PermissionHelper.requestPermission(this);
            return;
        }
        applyEntry(entries.get(position));
    }

    /** Applies the entry's mode and marks it as the one current save mode. */
    private void applyEntry(AppEntry chosen) {
        new PowerModeManager().applyMode(chosen.mode);
        AppScanner scanner = new AppScanner(this);
        for (AppEntry entry : entries) {
            boolean selected = entry == chosen;
            if (entry.selected != selected) {
                entry.selected = selected;
                scanner.save(entry);
            }
        }
        DefaultPrefs2.putStringPref(this, "SAVE_MODE_KEY", SaveMode.fromModeKey(chosen.mode.key).name());
        adapter.notifyDataSetChanged();
    }

    private void editEntry(int position) {
        AppEntry entry = entries.get(position);
        Intent intent = new Intent(this, PowerModeDetailActivity.class);
        intent.putExtra("EXTRA_EDIT_MODE", entry.mode);
        intent.putExtra("EXTRA_EDIT_POS", position);
        intent.putExtra("EXTRA_CUSTOM_NAME", entry.title);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /** Stores the edited custom mode under its key and lists it under the given name. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_EDIT || resultCode != RESULT_OK || data == null) {
            return;
        }
        PowerMode mode = data.getParcelableExtra("EXTRA_CUSTOM_MODE");
        if (mode == null) {
            return;
        }
        int position = data.getIntExtra("EXTRA_EDIT_POS", -1);
        AppEntry entry = position >= 0 && position < entries.size() ? entries.get(position) : new AppEntry();
        if (entry.mode != null) {
            mode.key = entry.mode.key;
        }
        new PowerModeManager().saveModeSetting(mode.key, mode.serialize());
        entry.mode = mode;
        entry.title = data.getStringExtra("EXTRA_CUSTOM_NAME");
        if (entry.kind == null) {
            entry.kind = "2";
            entry.description = getString(R.string.my_mode_desc);
        }
        new AppScanner(this).save(entry);
        loadModes();
    }

    class ModeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ModeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.p_power_mode_item, parent, false);
            }
            AppEntry entry = entries.get(position);
            ((TextView) convertView.findViewById(R.id.p_power_mode_item_title)).setText(entry.title);
            ((TextView) convertView.findViewById(R.id.p_power_mode_item_desc)).setText(entry.description);
            ((ImageView) convertView.findViewById(R.id.p_power_mode_item_check)).setSelected(entry.selected);
            View edit = convertView.findViewById(R.id.p_power_mode_item_edit);
            // Only the custom entry (kind "2") is editable.
            edit.setVisibility("2".equals(entry.kind) ? View.VISIBLE : View.GONE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editEntry(position);
                }
            });
            return convertView;
        }
    }
}
