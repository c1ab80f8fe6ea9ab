/*
 * Edits the low-battery alert switch and its threshold percentage. onCreate loads the option
 * labels into modeAdapter, binds the views and sets row visibility and the switch image from
 * preferences. onResume repeats the visibility, label and switch refresh, so changes made
 * elsewhere show up. Tapping the switch row flips the stored flag, shows or hides the threshold
 * row and cancels the low-battery notification when the alert is turned off. Tapping the threshold
 * row opens a CommonDialog; choosing an option stores the matching entry of
 * p_battery_low_mode_value, and 300 ms later the dialog closes and the label is refreshed.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BatteryNotifier;
import unnamed.CommonDialog;
import unnamed.DefaultPrefs;

/**
 * Low-battery alert settings: switch "sp_key_low_power_notify_switch" (default true)
 * and threshold percentage "sp_key_low_power_notify_value" (default 30).
 */
public class LowPowerNotifiSetting extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = LowPowerNotifiSetting.class
            .getSimpleName();
    private NewTitleBar titleBar;

    private LinearLayout notifySwitchParent;
    // 低电量提醒开关标识
    private ImageView notifySwitchImage;
    // 低电量提醒数值
    private LinearLayout valueParent;
    // 低电量提醒数值textview
    private TextView valueText;
    /**
     * Divider shown and hidden together with valueParent.
     */
    private View lowLine;

    /** 电池模式列表项 */
    private ArrayList<String> modeList;
    /** dialog适配器 */
    private LowPowerModeAdapter modeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_setting_low_power_notification);

        // The adapter keeps this same list reference, so the p_battery_low_mode labels added next
        // become its rows.
        modeList = new ArrayList<String>();
        modeAdapter = new LowPowerModeAdapter(modeList, this);
        
        String[] battery_stauts = this.getResources().getStringArray(
                R.array.p_battery_low_mode);
        modeList.addAll(Arrays.asList(battery_stauts));
        
        // initViews must run first, because refreshSwitchState writes to views that initViews
        // looks up.
        initViews();
        refreshSwitchState();
    }

    private void initViews() {
        titleBar = (NewTitleBar) this
                .findViewById(R.id.p_setting_low_power_notification_title_bar);
        titleBar.setTitle(this
                .getString(R.string.p_setting_low_power_notification));

        notifySwitchParent = (LinearLayout) this
                .findViewById(R.id.p_setting_low_power_notification_parent);
        notifySwitchImage = (ImageView) this
                .findViewById(R.id.p_setting_low_power_notification);
        lowLine = this.findViewById(R.id.p_low_line);
        valueParent = (LinearLayout) this
                .findViewById(R.id.p_setting_low_power_value_parent);
        // 是否开启低电量提醒
        boolean isOpen = DefaultPrefs.getInstance().getBoolean(
                "sp_key_low_power_notify_switch",
                true);
        // With the alert off, the threshold row and its divider start hidden. With it on, they
        // keep the layout's own visibility.
        if (!isOpen) {
            valueParent.setVisibility(View.GONE);
            lowLine.setVisibility(View.GONE);
        }
        notifySwitchImage.setSelected(isOpen);
        valueText = (TextView) this
                .findViewById(R.id.p_setting_low_power_value);

        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LowPowerNotifiSetting.this.finish();
            }
        });
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        notifySwitchParent.setOnClickListener(this);
        valueParent.setOnClickListener(this);
    }

    /** 刷新开关状态和显示文字内容 */
    private void refreshSwitchState() {
        // Besides the switch image, enables or disables the threshold row to match the flag and
        // reprints the stored percentage, e.g. 30 shows as "30%".
        boolean isOpen = DefaultPrefs.getInstance().getBoolean(
                "sp_key_low_power_notify_switch",
                true);
        // 初始化开关选中状态
        notifySwitchImage.setSelected(isOpen);
        valueParent.setEnabled(isOpen);

        int value = DefaultPrefs.getInstance().getInt(
                "sp_key_low_power_notify_value",
                30);
        // 低电量提醒数值
        valueText.setText(String.valueOf(value) + "%");
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, and only the two rows registered in initViews use this
        // listener.
        if (v == notifySwitchParent) {
            // 是否打开低电量提醒
            boolean isOpen = DefaultPrefs.getInstance().getBoolean(
                    "sp_key_low_power_notify_switch",
                    true);
            // 设置开启和关闭
            DefaultPrefs.getInstance().putBoolean("sp_key_low_power_notify_switch",
                    !isOpen);
            // The branch keys on the old value. false means the alert was just turned on, so the
            // row and divider reappear. true means it was turned off, so they hide and any
            // low-battery notification is cancelled.
            if (!isOpen) {
                valueParent.setVisibility(View.VISIBLE);
                lowLine.setVisibility(View.VISIBLE);
            } else {
                valueParent.setVisibility(View.GONE);
                lowLine.setVisibility(View.GONE);
                BatteryNotifier.cancelLowBatteryNotification();
            }
            // Re-read preferences so the switch image and the row's enabled state follow the new
            // flag.
            refreshSwitchState();
        } else if (v == valueParent) {
            // A new dialog is built on each tap, but modeAdapter is shared, so its check mark is
            // reset from preferences below.
            final CommonDialog dialog = new CommonDialog(this);
            // 低电量提醒dialog填充view
            dialog.setContentView(R.layout.p_dialog_low_power_item_view);
            final ListView listView = (ListView) dialog
                    .findViewById(R.id.p_low_power_dialog_list);
            TextView title = (TextView) dialog
                    .findViewById(R.id.p_low_power_dialog_title);
            title.setText(R.string.p_setting_low_value);
            ImageView cancel = (ImageView) dialog
                    .findViewById(R.id.p_low_power_dialog_close);
            // 关闭
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 选择设定值
            int alertValue = DefaultPrefs.getInstance().getInt(
                    "sp_key_low_power_notify_value",
                    30);
            // Preselect row alertValue / 10 - 1. The default 30 gives row 2 and 10 gives row 0; a
            // value under 10 gives -1, which checks no row. The mark is right only if the stored
            // value sits at that index of p_battery_low_mode_value.
            modeAdapter.setSelected(alertValue / 10 - 1);
            // 延时关闭dialog
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1122 closes the dialog and then refreshes the label, so the new
                    // percentage shows once the dialog is gone. The handler is local, so each
                    // dialog closes only itself.
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 1122:
                        dialog.dismiss();
                        refreshSwitchState();
                        break;
                    default:
                        break;
                    }
                }
            };

            // 选择设定值单击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Check the tapped row at once, then store the value at the same index of
                    // p_battery_low_mode_value. That array must be at least as long as the label
                    // list.
                    modeAdapter.selectedPosition = position;
                    modeAdapter.notifyDataSetChanged();

                    int select = getResources().getIntArray(
                            R.array.p_battery_low_mode_value)[position];
                    DefaultPrefs.getInstance().putInt(
                            "sp_key_low_power_notify_value",
                            select);

                    // Close after 300 ms so the new check mark is seen before the dialog goes.
                    Message message = new Message();
                    message.what = 1122;
                    handler.sendMessageDelayed(message, 300);
                }
            });
            // The adapter is attached after setSelected, so the first draw already shows the saved
            // row.
            listView.setAdapter(modeAdapter);
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Visibility, label and switch state are all rebuilt from preferences on every return to
        // the screen.
        refreshVisibility();
        refreshValueText();
        super.onResume();
        refreshSwitchState();
    }

    /**
     * Applies the same show/hide rule as initViews in both directions, so the row comes back if
     * the flag is on again.
     */
    private void refreshVisibility() {
        if (DefaultPrefs.getInstance().getBoolean(
                "sp_key_low_power_notify_switch",
                true)) {
            valueParent.setVisibility(View.VISIBLE);
            lowLine.setVisibility(View.VISIBLE);
        } else {
            valueParent.setVisibility(View.GONE);
            lowLine.setVisibility(View.GONE);
        }
    }

    /**
     * Same label update as in refreshSwitchState; onResume calls both.
     */
    private void refreshValueText() {
        int value = DefaultPrefs.getInstance().getInt(
                "sp_key_low_power_notify_value",
                30);
        // 低电量提醒数值
        valueText.setText(String.valueOf(value) + "%");
    }

    /** 低电量提醒适配器 */
    class LowPowerModeAdapter extends BaseAdapter {
        /** 布局装载器 */
        private final LayoutInflater inflater;
        /** 数据 */
        private final ArrayList<String> items;
        /** 选中项 */
        private int selectedPosition = -1;

        /**
         * Keeps the caller's list by reference. selectedPosition starts at -1, which means no row
         * is checked.
         */
        public LowPowerModeAdapter(ArrayList<String> items, Context context) {
            this.items = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            LowPowerViewHolder holder;
            // Reuse a recycled row and its tagged holder; inflate and bind child views only for a
            // fresh row.
            if (convertView == null) {
                holder = new LowPowerViewHolder();
                convertView = inflater.inflate(
                        R.layout.p_dialog_low_power_list_item_view, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.p_dialog_low_power_title);
                holder.check = (ImageView) convertView
                        .findViewById(R.id.p_dialog_low_power_check);
                convertView.setTag(holder);
            } else {
                holder = (LowPowerViewHolder) convertView.getTag();
            }
            // 设定值
            holder.title.setText(items.get(position));
            // Set the check state in both branches, because a recycled row may still show another
            // row's selection.
            if (selectedPosition == position) {
                holder.check.setSelected(true);
            } else {
                holder.check.setSelected(false);
            }
            return convertView;
        }

        /**
         * Only stores the index. It becomes visible after notifyDataSetChanged or when the adapter
         * is next attached.
         */
        public void setSelected(final int position) {
            selectedPosition = position;
        }

        class LowPowerViewHolder {
            TextView title;
            ImageView check;

            private LowPowerViewHolder() {
            }
        }

    }

}
