/*
 * Settings screen that turns night mode on or off, edits its time window and picks which saved
 * mode it applies. onCreate builds the views and registers a screen-off receiver. It then starts
 * AppListTask at once when the KEY_SAVE_MODE_TRANSLATE_DAT preference is true, or otherwise runs
 * SaveModeTask first, whose onFinished starts AppListTask. AppListTask hands the mode entries to
 * onLoaded, which stores them in modeList and redraws the rows through refreshNightModeViews.
 * Clicks on the button, the time row and the mode row change the battery-saver switch, the four
 * time preferences or the entries' nightMode flags, and entries are saved through selectMode.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.base.view.WheelView;
import com.taotao.mobilesafe.opti.powerctl.mode.ModeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import unnamed.AppListTask;
import unnamed.AppListTask.LoadCallback;
import unnamed.ArrayWheelAdapter;
import unnamed.AppScanner;
import unnamed.AppScanner.AppEntry;
import unnamed.BatteryServiceProxy;
import unnamed.CommonDialog;
import unnamed.DefaultPrefs;
import unnamed.DefaultPrefs2;
import unnamed.NumericWheelAdapter;
import unnamed.SaveModeTask;
import unnamed.SaveModeTask.FinishCallback;

public class AutoNightMode extends ModeActivity implements OnClickListener, LoadCallback, FinishCallback {
    private TextView modeTitle;
    private TextView modeValue;
    private LinearLayout modeRow;
    private LinearLayout timeRow;
    private Button nightModeButton;
    private SaveModeTask modeLoadTask;
    private AppListTask modeSyncTask;
    /**
     * Stays null until onLoaded runs. Every reader checks for null first, and selectMode is only
     * reached after such a check, so clicks made before loading change no entries.
     */
    private ArrayList<AppEntry> modeList;
    private ImageView modeArrow;
    private NewTitleBar titleBar;
    private TextView timeTitle;
    private ImageView timeArrow;
    private TextView timeValue;
    protected final String logTag = "AutoNightMode";
    /**
     * A single instance is kept so the object registered in onCreate is the same one unregistered
     * in onDestroy; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver();

    class ScreenOffReceiver extends BroadcastReceiver {
        ScreenOffReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                // Closes the activity as soon as the display turns off; onDestroy then unregisters
                // this receiver and cancels the tasks.
                finish();
            }
        }
    }

    class ModeListAdapter extends BaseAdapter {
        /**
         * -1 means no row shows a check; getView compares each row position against this value.
         */
        private int selectedPosition = -1;
        private final ArrayList<String> items;
        private final LayoutInflater inflater;

        class ViewHolder {
            TextView titleView;
            ImageView checkView;

            private ViewHolder() {
            }
        }

        public ModeListAdapter(ArrayList<String> items2, Context context) {
            items = items2;
            inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored as the view's tag, and shows the
         * check by toggling the image's selected state, so only the row at selectedPosition
         * appears checked.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.p_dialog_mode_list_item_view, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.p_dialog_title);
                holder.checkView = (ImageView) convertView.findViewById(R.id.p_dialog_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText((CharSequence) items.get(position));
            if (selectedPosition == position) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
            return convertView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_auto_night_mode_activity);
        initViews();
        registerScreenOffReceiver();
        // When the preference is true, SaveModeTask is skipped and the entry list loads directly.
        if (DefaultPrefs2.getBooleanPref(this, "KEY_SAVE_MODE_TRANSLATE_DAT", false)) {
            startModeLoading();
            return;
        }
        // SaveModeTask gets this activity as both context and FinishCallback; its onFinished
        // starts the list load, so modeList stays null until both tasks have finished.
        modeLoadTask = new SaveModeTask(this, this);
        modeLoadTask.execute(new Void[0]);
    }

    protected void onResume() {
        super.onResume();
        // show over the lock screen
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, filter);
    }

    private void unregisterScreenOffReceiver() {
        unregisterReceiver(screenOffReceiver);
    }

    private void initViews() {
        titleBar = (NewTitleBar) findViewById(R.id.p_auto_night_mode_title_bar);
        titleBar.setTitle(getString(R.string.p_setting_night_mode));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new OnClickListener() {
            @Override
			public void onClick(View v) {
                onBackPressed();
            }
        });
        nightModeButton = (Button) findViewById(R.id.p_night_mode_parent);
        nightModeButton.setOnClickListener(this);
        timeRow = (LinearLayout) findViewById(R.id.p_night_mode_time_parent);
        timeRow.setOnClickListener(this);
        timeTitle = (TextView) findViewById(R.id.p_night_mode_time_title);
        timeValue = (TextView) findViewById(R.id.p_night_time_value);
        timeArrow = (ImageView) findViewById(R.id.p_night_time_value_arrow_right);
        modeRow = (LinearLayout) findViewById(R.id.p_night_mode_value_parent);
        modeRow.setOnClickListener(this);
        modeTitle = (TextView) findViewById(R.id.p_night_mode_value_title);
        modeValue = (TextView) findViewById(R.id.p_night_mode_value);
        this.modeArrow = (ImageView) findViewById(R.id.p_night_mode_value_arrow_right);
    }

    private void refreshNightModeViews() {
        boolean natural;
        // The battery-saver state picks the button label and whether the children of the time and
        // mode rows look enabled. The rows themselves stay clickable either way, so both dialogs
        // can be opened while night mode is off.
        natural = BatteryServiceProxy.isBatterySaverOn();
        nightModeButton.setText(natural ? getString(R.string.close_web_browser) : getString(R.string.open));

        timeRow.setEnabled(true);
        timeTitle.setEnabled(natural);
        timeValue.setEnabled(natural);
        timeArrow.setEnabled(natural);

        modeRow.setEnabled(true);
        modeTitle.setEnabled(natural);
        modeValue.setEnabled(natural);
        modeArrow.setEnabled(natural);
        // These keys and defaults match the ones read and written by the time dialog in onClick;
        // with nothing stored, the window is 23:00 to 07:00.
        int from_hour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_from", 23);
        int from_min = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_from", 0);
        int to_hour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_to", 7);
        int to_min = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_to", 0);
        // Each part is zero-padded to two digits, e.g. from 23 and 0 to 7 and 0 gives "23:00" and
        // "07:00" as the two arguments of the string resource.
        timeValue.setText(getString(R.string.p_setting_night_mode_discribe2, new Object[]{String.format("%02d", new Object[]{Integer.valueOf(from_hour)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(from_min)}), String.format("%02d", new Object[]{Integer.valueOf(to_hour)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(to_min)})}));
        Date currDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        int now_day = calendar.get(6);
        int now_hour = calendar.get(11);
        Date fromDate = new Date();
        fromDate.setHours(from_hour);
        fromDate.setMinutes(from_min);
        fromDate.setSeconds(0);
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(fromDate);
        Date toDate = new Date();
        toDate.setHours(to_hour);
        toDate.setMinutes(to_min);
        toDate.setSeconds(0);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(toDate);

        // place the night window on the right days depending on whether it starts before or after midnight
        if (from_hour >= 3 || from_hour < 0) {
            if (from_hour >= 21) {
                if (now_hour > to_hour || now_hour < 0) {
                    fromCal.set(6, now_day);
                    toCal.set(6, now_day + 1);
                } else {
                    fromCal.set(6, now_day - 1);
                    toCal.set(6, now_day);
                }
            }
        } else if (now_hour > to_hour || now_hour < 0) {
            fromCal.set(6, now_day + 1);
            toCal.set(6, now_day + 1);
        } else {
            fromCal.set(6, now_day);
            toCal.set(6, now_day);
        }
        if (calendar.after(fromCal) && calendar.before(toCal)) {
        }
        // The shown mode is the first entry flagged nightMode, else the first entry flagged
        // isDefault, else empty text when neither exists or modeList is still null.
        String name = "";
        if (modeList != null) {
            Iterator it = modeList.iterator();
            while (it.hasNext()) {
                AppEntry item = (AppEntry) it.next();
                if (item.nightMode) {
                    name = item.title;
                    break;
                }
            }
        }
        if (name.equalsIgnoreCase("") && modeList != null) {
            for (AppEntry item2 : modeList) {
                if (item2.isDefault) {
                    name = item2.title;
                    break;
                }
            }
        }
        modeValue.setText(name);
    }

    public void onBackPressed() {
        // -1 is Activity.RESULT_OK, so the caller gets OK whether the user leaves by the back key
        // or the title-bar button, which calls this method.
        setResult(-1);
        super.onBackPressed();
    }

    protected void onDestroy() {
        // The battery service is notified before the receiver is removed and the pending tasks are
        // cancelled.
        BatteryServiceProxy.notifyBatterySaver();
        unregisterScreenOffReceiver();
        if (modeLoadTask != null) {
            // The load task is cancelled with false and the list task below with true; both fields
            // are nulled so a later check sees no task.
            modeLoadTask.cancel(false);
            modeLoadTask = null;
        }
        if (modeSyncTask != null) {
            modeSyncTask.cancel(true);
            modeSyncTask = null;
        }
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
        if (v == nightModeButton) {
            // Does nothing until onLoaded has delivered modeList. Turning night mode on makes
            // sure some mode is selected, using the default mode if none is. Turning it off
            // deselects the active mode. Either change is saved through selectMode.
            if (modeList == null) {
                return;
            }
            // z is the new switch state, the inverse of the current one, and it is applied before
            // the entries are adjusted.
            boolean z = !BatteryServiceProxy.isBatterySaverOn();
            BatteryServiceProxy.setBatterySaver(z);
            boolean hasNaturalMode = false;
            if (z) {
                Iterator it = modeList.iterator();
                while (it.hasNext()) {
                    if (((AppEntry) it.next()).nightMode) {
                        hasNaturalMode = true;
                        break;
                    }
                }
                // If no entry is flagged and none is marked isDefault, nothing is selected and the
                // switch stays on with the mode row showing empty text.
                if (!hasNaturalMode) {
                    it = modeList.iterator();
                    while (it.hasNext()) {
                        AppEntry item = (AppEntry) it.next();
                        if (item.isDefault) {
                            item.nightMode = true;
                            selectMode(item);
                            break;
                        }
                    }
                }
            } else {
                // Only the first flagged entry is cleared; selectMode then saves it with nightMode
                // false.
                Iterator it2 = modeList.iterator();
                while (it2.hasNext()) {
                    AppEntry item2 = (AppEntry) it2.next();
                    if (item2.nightMode) {
                        item2.nightMode = false;
                        selectMode(item2);
                        break;
                    }
                }
            }
            // Redraws the label and the enabled looks to match the new switch state.
            refreshNightModeViews();
        } else if (v == timeRow) {
            int from_hour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_from", 23);
            int from_min = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_from", 0);
            int to_hour = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_hour_to", 7);
            int to_min = DefaultPrefs.getInstance().getInt("sp_key_night_mode_time_min_to", 0);
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setContentView(R.layout.p_dialog_mode_time_view);
            // The start-hour wheel offers only these six hours; it works with indices, so values
            // are mapped through this array when reading and writing.
            final Integer[] start_hours = new Integer[]{Integer.valueOf(21), Integer.valueOf(22), Integer.valueOf(23), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)};
            final WheelView startHourView = (WheelView) dialog.findViewById(R.id.p_dialog_list1);
            startHourView.setAdapter(new ArrayWheelAdapter<>(start_hours, start_hours.length, "%02d"));
            // Finds the wheel index of the stored hour, e.g. 23 gives index 2. A stored hour not
            // in the array, such as 20, leaves index 0, so the wheel shows 21.
            int start_hour_position = 0;
            for (int i = 0; i < start_hours.length; i++) {
                if (start_hours[i].intValue() == from_hour) {
                    start_hour_position = i;
                }
            }
            startHourView.setCurrentItem(start_hour_position);
            startHourView.setCyclic(true);
            startHourView.setInterpolator(new AnticipateOvershootInterpolator());
            final WheelView startMinView = (WheelView) dialog.findViewById(R.id.p_dialog_list2);
            startMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            // The minute adapter covers 0 to 59, so the wheel index equals the minute and the
            // stored value can be used as the position directly.
            startMinView.setCurrentItem(from_min);
            startMinView.setCyclic(true);
            startMinView.setInterpolator(new AnticipateOvershootInterpolator());
            // End hours are limited to 5 through 10; the lookup below falls back to index 0 (hour
            // 5) the same way the start lookup does.
            final Integer[] end_hours = new Integer[]{Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9), Integer.valueOf(10)};
            final WheelView endHourView = (WheelView) dialog.findViewById(R.id.p_dialog_list3);
            endHourView.setAdapter(new ArrayWheelAdapter<>(end_hours, end_hours.length, "%02d"));
            int end_hour_position = 0;
            for (int j = 0; j < end_hours.length; j++) {
                if (end_hours[j].intValue() == to_hour) {
                    end_hour_position = j;
                }
            }
            endHourView.setCurrentItem(end_hour_position);
            endHourView.setCyclic(true);
            endHourView.setInterpolator(new AnticipateOvershootInterpolator());
            final WheelView endMinView = (WheelView) dialog.findViewById(R.id.p_dialog_list4);
            endMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            endMinView.setCurrentItem(to_min);
            endMinView.setCyclic(true);
            endMinView.setInterpolator(new AnticipateOvershootInterpolator());
            ((TextView) dialog.findViewById(R.id.p_dialog_title)).setText(R.string.p_setting_night_mode_time);
            ((ImageView) dialog.findViewById(R.id.p_dialog_close)).setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.p_dialog_bt)).setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    // only save once every wheel has stopped
                    if (!startHourView.isScrolling() && !startMinView.isScrolling() && !endHourView.isScrolling() && !endMinView.isScrolling()) {
                        // Hour wheels give indices that are turned back into hours through the
                        // arrays, while minute indices are stored as they are; e.g. start index 3
                        // and minute index 30 are saved as 0 and 30.
                        int start_hour = startHourView.getCurrentItem();
                        int start_min = startMinView.getCurrentItem();
                        int end_hour = endHourView.getCurrentItem();
                        int end_min = endMinView.getCurrentItem();
                        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_hour_from", start_hours[start_hour].intValue());
                        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_min_from", start_min);
                        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_hour_to", end_hours[end_hour].intValue());
                        DefaultPrefs.getInstance().putInt("sp_key_night_mode_time_min_to", end_min);
                        dialog.dismiss();
                        refreshNightModeViews();
                        // The service is notified only after all four preferences are written and
                        // the row text has been refreshed.
                        BatteryServiceProxy.notifyBatterySaver();
                    }
                }
            });
            dialog.show();
            // The flag is added after show() so the dialog's window can appear over the lock
            // screen like the activity itself.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else if (v == modeRow) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setContentView(R.layout.p_dialog_mode_item_view);
            ListView listView = (ListView) dialog.findViewById(R.id.p_dialog_list);
            TextView title = (TextView) dialog.findViewById(R.id.p_dialog_title);
            title.setText(R.string.p_setting_useful_mode);
            ((ImageView) dialog.findViewById(R.id.p_dialog_close)).setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Titles are added in modeList order, so a list position equals a modeList index;
            // onItemClick relies on this.
            ArrayList<String> itemList = new ArrayList();
            int position = -1;
            if (modeList != null) {
                int index = 0;
                // The loop does not break, so if several entries are flagged, the index of the
                // last one is kept.
                for (AppEntry item : modeList) {
                    itemList.add(item.title);
                    if (item.nightMode) {
                        position = index;
                    }
                    index++;
                }
            }
            // With no flagged entry, the check falls back to the first isDefault entry; if there
            // is none, position stays -1 and no row is checked.
            if (position == -1 && modeList != null) {
                int index = 0;
                Iterator it = modeList.iterator();
                while (it.hasNext()) {
                    if (((AppEntry) it.next()).isDefault) {
                        position = index;
                        break;
                    }
                    index++;
                }
            }
            final ModeListAdapter modeAdapter = new ModeListAdapter(itemList, this);
            if (position != -1) {
                modeAdapter.setSelectedPosition(position);
            }
            // The handler only dismisses the dialog on message 1; it is created here so the
            // dismissal can be delayed after a row is picked.
            final Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        dialog.dismiss();
                    }
                }
            };
            listView.setAdapter(modeAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    if (modeList != null) {
                        // The list position indexes modeList directly, which is valid because
                        // itemList was built from modeList in the same order.
                        AppEntry item = (AppEntry) modeList.get(position);
                        item.nightMode = true;
                        selectMode(item);
                    }
                    // Sets the same field as setSelectedPosition, then redraws the rows so the
                    // check moves to the tapped row.
                    modeAdapter.selectedPosition = position;
                    modeAdapter.notifyDataSetChanged();
                    refreshNightModeViews();
                    Message msg = new Message();
                    msg.what = 1;
                    // The dialog closes 300 ms later through the handler instead of right away,
                    // after the list has been redrawn with the new check.
                    handler.sendMessageDelayed(msg, 300);
                }
            });
            dialog.show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Expects modeList to be non-null and the caller to have already set the selected entry's
     * nightMode flag. The method clears and saves the first other entry (compared by id) that
     * still has nightMode set, then saves the selected entry. When turning night mode off, the
     * selected entry has its flag cleared, so it is saved with false.
     */
    private void selectMode(AppEntry selected) {
        Iterator it = modeList.iterator();
        while (it.hasNext()) {
            AppEntry item = (AppEntry) it.next();
            if (item.id != selected.id && item.nightMode) {
                item.nightMode = false;
                new AppScanner(this).save(item);
                break;
            }
        }
        new AppScanner(this).save(selected);
    }

    @Override
    public void onFinished() {
        // Runs when SaveModeTask finishes, and only then loads the entry list.
        startModeLoading();
    }

    private void startModeLoading() {
        // AppListTask gets this activity as its LoadCallback and reports back through onLoaded;
        // the field is kept so onDestroy can cancel the task.
        modeSyncTask = new AppListTask(this);
        modeSyncTask.execute(new Void[0]);
    }

    @Override
    public void onLoaded(ArrayList<AppEntry> modeList2) {
        // Replaces the whole list, so the click handlers and refreshNightModeViews use these
        // entries from now on.
        modeList = modeList2;
        refreshNightModeViews();
    }
}
