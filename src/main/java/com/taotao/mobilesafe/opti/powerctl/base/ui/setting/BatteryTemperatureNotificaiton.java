/*
 * Shows the battery's live temperature and charge source, and edits the high-temperature alert
 * switch and threshold stored in DefaultPrefs. onCreate binds the views, paints the alert state
 * with refreshNotifyState and starts refreshBatteryStatus. refreshBatteryStatus repaints from a
 * BatteryStatusManager snapshot and re-posts message 4292313 to the handler field every 3 seconds,
 * until the activity is finishing or onDestroy removes the pending message. Tapping the threshold
 * row opens a CommonDialog whose list uses the shared modeAdapter; picking a row stores the
 * matching entry of p_battery_tem_mode_value and closes the dialog 300 ms later. The static
 * alertTemperature is reloaded from preferences each time the dialog opens or the threshold label
 * is refreshed.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.content.Context;
import android.graphics.Color;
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
import unnamed.BatteryState;
import unnamed.BatteryStatusManager;
import unnamed.CommonDialog;
import unnamed.CoolingHelper;
import unnamed.DefaultPrefs;

/**
 * Screen showing live battery temperature and charge state, plus the high-temperature alert switch
 * and threshold. Both settings are read from DefaultPrefs:
 * "sp_key_battery_temperature_notify_switch" (default false) and
 * "sp_key_battery_temperature_notify_value" (default 40).
 */
public class BatteryTemperatureNotificaiton extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = BatteryTemperatureNotificaiton.class
            .getSimpleName();
    // 提醒温度
    public static int alertTemperature = 40;
    /**
     * Status colours used by refreshBatteryStatus: red above 40 degrees, orange from 35 to 40
     * inclusive, green below 35. The same colour goes on the reading, its unit and the status
     * text.
     */
    private static final int orangeColor = Color.rgb(236, 149, 46);
    private static final int redColor = Color.rgb(241, 56, 60);
    private static final int greenColor = Color.rgb(116, 215, 38);
    private NewTitleBar titleBar;
    // 电池过高温度提醒layout
    private LinearLayout notifySwitchParent, highValueParent;
    // 提醒温度值
    private TextView tempValueText;
    // 是否开启switch
    private ImageView notifySwitchImage, tempImage;
    /**
     * Divider shown and hidden together with highValueParent, so the threshold row and its line
     * appear only while the alert is on.
     */
    private View lowLine;
    // 提示内容
    private TextView notifyTimeText;
    // 当前温度
    private TextView tempText;
    // 温度提示内容
    private TextView tempStatusText;
    // 电池电压
    private TextView voltageText;
    // 电池状态
    private TextView chargeStatusText;
    // 温度单位
    private TextView unitText;

    /** 电池模式列表 */
    private ArrayList<String> modeList;
    /** dialog适配器 */
    private BatteryTemperatureModeAdapter modeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_setting_battery_temperature_notification);

        // The adapter keeps this same list reference, so it sees the p_battery_tem_mode labels
        // added right after it is built.
        modeList = new ArrayList<String>();
        modeAdapter = new BatteryTemperatureModeAdapter(modeList, this);
        String[] battery_stauts = this.getResources().getStringArray(
                R.array.p_battery_tem_mode);
        modeList.addAll(Arrays.asList(battery_stauts));

        titleBar = (NewTitleBar) this
                .findViewById(R.id.p_setting_battery_temperature_notification_title_bar);
        titleBar.setTitle(this
                .getString(R.string.p_setting_battery_temp_notification));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryTemperatureNotificaiton.this.finish();
            }
        });

        notifySwitchParent = (LinearLayout) this
                .findViewById(R.id.p_setting_battery_temperature_notification_parent);
        // Both rows route to this activity's onClick, which dispatches on the view id.
        notifySwitchParent.setOnClickListener(this);

        highValueParent = (LinearLayout) this
                .findViewById(R.id.p_setting_high_battery_value_parent);
        highValueParent.setOnClickListener(this);
        tempValueText = (TextView) this
                .findViewById(R.id.p_setting_battery_temp_value);

        lowLine = this.findViewById(R.id.p_low_line_battery);
        notifySwitchImage = (ImageView) this
                .findViewById(R.id.p_setting_battery_temperature_switch);
        tempImage = (ImageView) this
                .findViewById(R.id.p_setting_battery_temperature_image);
        tempText = (TextView) this
                .findViewById(R.id.p_setting_battery_temperature_textview);
        unitText = (TextView) this
                .findViewById(R.id.p_setting_battery_temperature_unit_textview);

        tempStatusText = (TextView) this
                .findViewById(R.id.p_setting_battery_temperature_status_textview);
        voltageText = (TextView) this
                .findViewById(R.id.p_setting_battery_voltage);
        chargeStatusText = (TextView) this
                .findViewById(R.id.p_setting_battery_status);
        notifyTimeText = (TextView) this
                .findViewById(R.id.p_setting_battery_temp_time_notifi);

        // Paint the saved switch state and threshold description before the first battery reading.
        // refreshBatteryStatus also schedules its own next run, so it is started only once, here.
        refreshNotifyState();

        refreshBatteryStatus();
        
        // The cooling row is handled in onClick, which passes this activity to
        // CoolingHelper.startCooling.
        this.findViewById(R.id.ll_cooling).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 是否打开电池温度提醒
        case R.id.p_setting_battery_temperature_notification_parent:
            // Toggle: read the current flag, store its negation and show the new value on the
            // switch. The branch below keys on the old value, so isOpen true means the alert has
            // just been turned off.
            boolean isOpen = DefaultPrefs
                    .getInstance()
                    .getBoolean(
                            "sp_key_battery_temperature_notify_switch",
                            false);
            // 设置开启和关闭
            DefaultPrefs.getInstance().putBoolean(
                    "sp_key_battery_temperature_notify_switch",
                    !isOpen);
            notifySwitchImage.setSelected(!isOpen);
            if (isOpen) {
                // Turning the alert off also removes any high-temperature notification already
                // shown, and hides the threshold row with its divider.
                BatteryNotifier.cancelHighTemperatureNotification();
                highValueParent.setVisibility(View.GONE);
                lowLine.setVisibility(View.GONE);
            } else {
                highValueParent.setVisibility(View.VISIBLE);
                lowLine.setVisibility(View.VISIBLE);
            }
            break;
        // 高温提醒数值
        case R.id.p_setting_high_battery_value_parent:
            // A new dialog is built on every tap, but modeAdapter is shared, so its check mark is
            // reset each time from the stored threshold as row (value - 40) / 5. For example, 50
            // gives row 2 and the default 40 gives row 0; the mark is right only when the value
            // sits at that index of p_battery_tem_mode_value.
            final CommonDialog dialog = new CommonDialog(this);
            // 电池过高温度提示填充view
            dialog.setContentView(R.layout.p_dialog_battery_temperature_item_view);
            final ListView listView = (ListView) dialog
                    .findViewById(R.id.p_battery_temperature_dialog_list);
            TextView title = (TextView) dialog
                    .findViewById(R.id.p_dialog_battery_title);
            title.setText(R.string.p_setting_high_temperature_value);
            ImageView cancel = (ImageView) dialog
                    .findViewById(R.id.p_dialog_battery_close);
            // 关闭
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 选择设定值
            alertTemperature = DefaultPrefs
                    .getInstance()
                    .getInt("sp_key_battery_temperature_notify_value",
                            40);
            // 40就是默认值
            modeAdapter.setSelected((alertTemperature - 40) / 5);
            // 延时关闭dialog
            final Handler handler = new Handler() {
                // This handler is local to the dialog and shadows the handler field, so message 1
                // only dismisses this dialog and never reaches the battery refresh loop.
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        dialog.dismiss();
                    }
                }
            };
            // 选择设定值单击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The tapped position indexes p_battery_tem_mode_value, so that array must
                    // have at least as many entries as the label list shown in the dialog.
                    int[] temps = getResources().getIntArray(
                            R.array.p_battery_tem_mode_value);
                    int select = temps[position];
                    // 设置温度
                    DefaultPrefs
                            .getInstance()
                            .putInt("sp_key_battery_temperature_notify_value",
                                    select);
                    // Check the new row and redraw the list, then refresh the threshold label and
                    // the description so the screen matches the stored value before the dialog
                    // closes.
                    modeAdapter.selectedPosition = position;
                    modeAdapter.notifyDataSetChanged();
                    updateTempValueText();
                    refreshNotifyState();
                    // Dismiss after 300 ms rather than at once, so the updated check mark is
                    // visible first.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 300);
                }
            });

            // The adapter is attached after setSelected, so the first draw already shows the saved
            // row.
            listView.setAdapter(modeAdapter);
            dialog.show();
            break;
        case R.id.ll_cooling:
            CoolingHelper.startCooling(this);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        // Repaint the switch, the description and the threshold label from preferences on every
        // return to the screen, so changes made while it was hidden show up.
        refreshNotifyState();
        super.onResume();
        updateTempValueText();
    }

    @Override
    protected void onDestroy() {
        // Drop the pending refresh so the 3-second loop stops with the activity. The isFinishing
        // check in refreshBatteryStatus covers a message that is already being handled.
        handler.removeMessages(4292313);
        super.onDestroy();
    }

    /**
     * Reloads the threshold into the static alertTemperature and shows it with a degree suffix,
     * e.g. 45 becomes "45℃".
     */
    private void updateTempValueText() {
        alertTemperature = DefaultPrefs
                .getInstance()
                .getInt("sp_key_battery_temperature_notify_value",
                        40);
        tempValueText.setText(alertTemperature + "℃");
    }

    /** 定时刷新电池状态 */
    Handler handler = new Handler() {
        // Only message 4292313 is acted on. refreshBatteryStatus posts it again on each run, which
        // makes a 3-second polling loop.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4292313:
                refreshBatteryStatus();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /** 初始化电池温度提醒开关状态 */
    private void refreshNotifyState() {
        // Updates only the switch image and the description. The description embeds the threshold,
        // e.g. the default 40 is passed as "40℃" into
        // p_setting_battery_temp_notification_discribe.
        boolean isOpen = DefaultPrefs
                .getInstance()
                .getBoolean(
                        "sp_key_battery_temperature_notify_switch",
                        false);
        // 初始化开关选中状态
        notifySwitchImage.setSelected(isOpen);
        int value = DefaultPrefs
                .getInstance()
                .getInt("sp_key_battery_temperature_notify_value",
                        40);
        // 温度值
        notifyTimeText
                .setText(this
                        .getString(
                                R.string.p_setting_battery_temp_notification_discribe,
                                String.valueOf(value) + "℃"));
    }

    /** 刷新电池状态 */
    private void refreshBatteryStatus() {
        // Returning here also skips the re-post at the end, which ends the polling loop once the
        // activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Read a fresh snapshot. plugType 1 is labelled USB charging, 0 AC charging, 2 wireless
        // charging, and any other value not charging.
        BatteryState state = BatteryStatusManager.getBatteryState();

        // USB充电
        if (state.plugType == 1) {
            chargeStatusText.setText(String.format("电池状态：%s", "USB充电"));
        }
        // 交流充电
        else if (state.plugType == 0) {
            chargeStatusText.setText(String.format("电池状态：%s", "交流充电"));
        }
        // 无线充电
        else if (state.plugType == 2) {
            chargeStatusText.setText(String.format("电池状态：%s", "无线充电"));
        }
        // 未充电
        else {
            chargeStatusText.setText(String.format("电池状态：%s", "未充电"));
        }
        // 当前温度
        tempText.setText(String.format("%.1f", state.temperature));
        // 电池电压
        voltageText.setText(String.format("电池电压：%dmV", state.timeRemaining));
        // 过热
        if (40 < state.temperature) {
            // These colour thresholds are fixed and do not use the user's alert value: 40.1 counts
            // as overheated (red), 40.0 and 35.0 as high (orange), and 34.9 as normal (green).
            tempStatusText.setText("温度过热");
            tempText.setTextColor(redColor);
            tempStatusText.setTextColor(redColor);
            unitText.setTextColor(redColor);
            tempImage.setImageResource(R.drawable.higher_temperature);
        } // 偏高
        else if (35 <= state.temperature) {
            tempStatusText.setText("温度偏高");
            tempText.setTextColor(orangeColor);
            tempStatusText.setTextColor(orangeColor);
            unitText.setTextColor(orangeColor);
            tempImage.setImageResource(R.drawable.high_temperature);
        } // 正常
        else {
            tempStatusText.setText("温度正常");
            tempText.setTextColor(greenColor);
            tempStatusText.setTextColor(greenColor);
            unitText.setTextColor(greenColor);
            tempImage.setImageResource(R.drawable.normal_temperature);
        }

        // Schedule the next reading in 3 seconds on the handler field. Each run posts one message,
        // so onCreate's single start gives a single loop.
        handler.sendEmptyMessageDelayed(4292313, 3000);
    }

    /** 电池模式适配器 */
    class BatteryTemperatureModeAdapter extends BaseAdapter {
        /** 布局装载器 */
        private final LayoutInflater inflater;
        /** 数据 */
        private final ArrayList<String> items;
        /** 选中项 */
        private int selectedPosition = -1;

        /**
         * Keeps the caller's list by reference, so entries added later are displayed.
         * selectedPosition starts at -1, which checks no row.
         */
        public BatteryTemperatureModeAdapter(ArrayList<String> items,
                Context context) {
            this.items = items;
            this.inflater = (LayoutInflater) context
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
            BatteryTemperatureViewHolder holder;
            // Reuse a recycled row and the holder in its tag; inflate and look up the child views
            // only when convertView is null.
            if (convertView == null) {
                holder = new BatteryTemperatureViewHolder();
                convertView = inflater
                        .inflate(
                                R.layout.p_dialog_battery_temperature_list_item_view,
                                null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.p_dialog_battery_title_list);
                holder.check = (ImageView) convertView
                        .findViewById(R.id.p_dialog_battery_check_list);
                convertView.setTag(holder);
            } else {
                holder = (BatteryTemperatureViewHolder) convertView.getTag();
            }
            // 设定值
            holder.title.setText(items.get(position));
            // Set the check state in both branches, because a recycled row may still carry the
            // previous row's selection.
            if (selectedPosition == position) {
                holder.check.setSelected(true);
            } else {
                holder.check.setSelected(false);
            }
            return convertView;
        }

        /**
         * Only stores the index. It shows after notifyDataSetChanged or when the adapter is next
         * attached to a list.
         */
        public void setSelected(final int position) {
            selectedPosition = position;
        }

        class BatteryTemperatureViewHolder {
            TextView title;
            ImageView check;

            private BatteryTemperatureViewHolder() {
            }
        }
    }
}
