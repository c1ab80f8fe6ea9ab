/*
 * Drives a custom power-mode editor whose seven list rows all come from one PowerMode. onProgress
 * inflates the screen and picks the starting mode, from the launching intent or from the
 * activity's current mode. ModeItemBuilder.loadItems then turns that mode into rows and calls back
 * onAppsLoaded, which fills ModeItemAdapter. A row click edits the mode, through an
 * OptionListAdapter dialog for value rows or a direct toggle for switch rows, and then reloads the
 * rows. The save button returns the mode and the typed name to the caller as an activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.base.ui.main.modesetting.PowerModeDetailActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class ModeDetailPresenter implements AdapterView.OnItemClickListener,AppListListener {
    /**
     * Weak, so the presenter does not keep the activity reachable; the handlers that need it fetch
     * it and do nothing once it has been collected.
     */
    private WeakReference<PowerModeDetailActivity> activityRef;
    private NewTitleBar titleBar;
    private ListView listView;
    private ModeItemAdapter adapter;
    private ModeItemBuilder itemBuilder;
    private EditText nameEdit;
    /**
     * The mode being edited: row clicks write into it and saveMode returns it. It stays null until
     * onProgress runs.
     */
    private PowerMode mode;
    /**
     * Position of the edited mode in the caller's list, or -1 for a new mode; saveMode adds
     * EXTRA_EDIT_POS only when it is not -1.
     */
    private int editPosition = -1;


    public ModeDetailPresenter(PowerModeDetailActivity activity){
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void onProgress(int layoutId) {
        final PowerModeDetailActivity activity = activityRef.get();
        if (activity != null) {
            activity.setContentView(layoutId);
            // ADJUST_PAN pans the window instead of resizing it, so the focused name field stays
            // visible above the keyboard.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            titleBar = (NewTitleBar) activity.findViewById(R.id.p_mode_title_bar);
            titleBar.setBackgroundColor(activity.getResources().getColor(R.color.safe_color));
            listView = (ListView) activity.findViewById(R.id.p_mode_item_list);
            listView.setOnItemClickListener(this);
            itemBuilder = new ModeItemBuilder(this);
            adapter = new ModeItemAdapter(activity);
            listView.setAdapter(adapter);
            titleBar.setTitle(activity.getString(R.string.power_save_mode_diy));
            titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
            titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });

            activity.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving is gated on PermissionHelper; without the permission this click only
                    // requests it and saves nothing.
                    if (PermissionHelper.hasPermission(activity)) {
                        saveMode();
                    } else {
                        PermissionHelper.requestPermission(activity);
                    }
                }
            });
            nameEdit = (EditText) activity.findViewById(R.id.edit_name);

            Intent intent = activity.getIntent();
            if (intent != null) {
                // An EXTRA_EDIT_MODE extra means an existing mode is being edited, so its position
                // and, if non-empty, its name are restored too.
                PowerMode defaultMode = intent.getParcelableExtra("EXTRA_EDIT_MODE");
                if (defaultMode != null) {
                    mode = defaultMode;
                    editPosition = intent.getIntExtra("EXTRA_EDIT_POS", -1);

                    String defaultName = intent.getStringExtra("EXTRA_CUSTOM_NAME");
                		if(!TextUtils.isEmpty(defaultName)){
				              nameEdit.setText(defaultName);
          			}
                }
            }

            // New mode: start from the activity's current settings and relabel them as the custom
            // mode.
            if (mode == null) {
                mode = activity.getCurrentMode();
                // 设置当前模式为自定义模式
                mode.name = "custom";
                mode.key = "mode.custom";
            }

            // Builds the rows from mode and, through onAppsLoaded, fills the adapter before this
            // call returns.
            itemBuilder.loadItems(mode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final PowerModeDetailActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (position == 0) {
            // 亮度
            ValueModeItem valueItem = (ValueModeItem) adapter.getItem(position);
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setContentView(R.layout.p_dialog_mode_item_view);
            ListView lst = (ListView) dialog.findViewById(R.id.p_dialog_list);
            TextView title = (TextView) dialog.findViewById(R.id.p_dialog_title);
            title.setText(R.string.p_dialog_title_br);
            ImageView close = (ImageView) dialog.findViewById(R.id.p_dialog_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ArrayList<String> items = new ArrayList<String>();
            items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.brightness_string)));
            final OptionListAdapter ad = new OptionListAdapter(items, activity);
            // Labels and values come from two parallel resource arrays; a dialog row position
            // indexes both, so the arrays must keep the same length and order.
            final int[] values = activity.getResources().getIntArray(R.array.brightness_value);
            // Preselects the dialog row whose value equals the current one, e.g. a current value
            // equal to values[2] stops i at 2; with no match selectedIndex stays -1 and no row is
            // checked.
            int i = 0;
            for (int v : values) {
                if (v == valueItem.value) {
                    ad.setSelectedIndex(i);
                    break;
                }
                i++;
            }
            lst.setAdapter(ad);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Writes the picked value into the row and into mode, then rebuilds every row
                    // from mode, so mode stays the single source the list is drawn from.
                    int v = values[position];
                    valueItem.value = v;
                    valueItem.valueText = ModeItemBuilder.formatBrightness(v);
                    adapter.notifyDataSetChanged();

                    mode.brightness = v;
                    itemBuilder.loadItems(mode);

                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (position == 1) {
            // 屏幕超时
            ValueModeItem valueItem = (ValueModeItem) adapter.getItem(position);
            // Same preselect-and-apply steps as brightness, but with the timeout arrays,
            // formatTimeout and mode.screenTimeout.
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setContentView(R.layout.p_dialog_mode_item_view);
            ListView lst = (ListView) dialog.findViewById(R.id.p_dialog_list);
            TextView title = (TextView) dialog.findViewById(R.id.p_dialog_title);
            title.setText(R.string.p_dialog_title_sc);
            ImageView close = (ImageView) dialog.findViewById(R.id.p_dialog_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ArrayList<String> items = new ArrayList<String>();
            items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.p_screen_timeout_string_value)));
            final OptionListAdapter ad = new OptionListAdapter(items, activity);
            final int[] values = activity.getResources().getIntArray(R.array.p_screen_timeout_int_value);
            int i = 0;
            for (int v : values) {
                if (v == valueItem.value) {
                    ad.setSelectedIndex(i);
                    break;
                }
                i++;
            }
            lst.setAdapter(ad);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int v = values[position];
                    valueItem.value = v;
                    valueItem.valueText = ModeItemBuilder.formatTimeout(v);
                    adapter.notifyDataSetChanged();

                    mode.screenTimeout = v;
                    itemBuilder.loadItems(mode);

                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (position == 2) {
            // 振动
            ValueModeItem valueItem = (ValueModeItem) adapter.getItem(position);
            // Same steps again for vibration, with formatVibrate and mode.vibrateMode.
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setContentView(R.layout.p_dialog_mode_item_view);
            ListView lst = (ListView) dialog.findViewById(R.id.p_dialog_list);
            TextView title = (TextView) dialog.findViewById(R.id.p_dialog_title);
            title.setText(R.string.p_dialog_title_vb);
            ImageView close = (ImageView) dialog.findViewById(R.id.p_dialog_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ArrayList<String> items = new ArrayList<String>();
            items.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.vibrate_string)));
            final OptionListAdapter ad = new OptionListAdapter(items, activity);
            final int[] values = activity.getResources().getIntArray(R.array.vibrate_value);
            int i = 0;
            for (int v : values) {
                if (v == valueItem.value) {
                    ad.setSelectedIndex(i);
                    break;
                }
                i++;
            }
            lst.setAdapter(ad);
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int v = values[position];
                    valueItem.value = v;
                    valueItem.valueText = ModeItemBuilder.formatVibrate(v);
                    adapter.notifyDataSetChanged();

                    mode.vibrateMode = v;
                    itemBuilder.loadItems(mode);

                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // 开关
            SwitchModeItem switchItem = (SwitchModeItem) adapter.getItem(position);
            // The row's flag is flipped first, then copied into the mode field that matches the
            // position.
            switchItem.enabled = !switchItem.enabled;
            adapter.notifyDataSetChanged();

            // Cases 3 to 6 match the WiFi, Bluetooth, sync and haptic rows in ModeItemBuilder;
            // reordering rows there changes which field a click writes.
            switch (position) {
                case 3:// WiFi
                    mode.wifiOn = switchItem.enabled;
                    break;
                case 4:// 蓝牙
                    mode.bluetoothOn = switchItem.enabled;
                    break;
                case 5:// 同步
                    mode.syncOn = switchItem.enabled;
                    break;
                case 6:// 触感反馈
                    mode.hapticOn = switchItem.enabled;
                    break;
            }

            // The rebuild replaces the toggled row object with a fresh one carrying the same flag
            // from mode.
            itemBuilder.loadItems(mode);
        }
    }

    /**
     * Uses two layouts: title plus choice text for value rows, title plus icon for switch rows.
     * getItemViewType lets ListView hand back only a recycled view built with the matching layout.
     */
    class ModeItemAdapter extends BaseAdapter {
        private final int viewTypeCount = 2;
        private final int typeMultiItem = 0;
        private final int typeSwitchItem = 1;
        private LayoutInflater inflater;
        private ArrayList<ModeItem> items = new ArrayList<ModeItem>();
        private PowerModeDetailActivity activity;

        class MultiHolder {
            TextView title;
            TextView choice;
        }

        class SwitchHolder {
            TextView title;
            ImageView icon;
        }

        public ModeItemAdapter(PowerModeDetailActivity activity) {
            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
        }

        /**
         * Copies the rows into its own list, replacing the old ones, and redraws.
         */
        public void setItems(ArrayList<ModeItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            ModeItem item = (ModeItem) getItem(position);
            switch (item.itemType) {
                case TYPE_SEEKBAR_VALUE:
                    type = typeMultiItem;
                    break;
                case TYPE_MULTI_VALUE:
                    type = typeMultiItem;
                    break;
                case TYPE_SWITCH_VALUE:
                    type = typeSwitchItem;
                    break;
                default:
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);

            MultiHolder multiHolder = null;
            SwitchHolder switchHolder = null;

            // Holder pattern: a new view stores its looked-up children in its tag, and a recycled
            // view reads them back. The cast relies on recycling being per view type.
            if (view == null) {
                switch (type) {
                    case typeMultiItem:
                        multiHolder = new MultiHolder();
                        view = inflater.inflate(R.layout.p_mode_item_multi, null);
                        multiHolder.title = (TextView) view
                                .findViewById(R.id.mode_item_muti_title);
                        multiHolder.choice = (TextView) view
                                .findViewById(R.id.mode_item_muti_choice);
                        view.setTag(multiHolder);
                        break;
                    case typeSwitchItem:
                        switchHolder = new SwitchHolder();
                        view = inflater.inflate(R.layout.p_mode_item_swith, null);
                        switchHolder.title = (TextView) view.findViewById(R.id.p_mode_item_title);
                        switchHolder.icon = (ImageView) view.findViewById(R.id.p_mode_item_icon_right);
                        view.setTag(switchHolder);
                        break;

                }
            } else {
                switch (type) {
                    case typeMultiItem:
                        multiHolder = (MultiHolder) view.getTag();
                        break;
                    case typeSwitchItem:
                        switchHolder = (SwitchHolder) view.getTag();
                        break;
                }
            }

            switch (type) {
                case typeMultiItem:
                    ValueModeItem valueItem = (ValueModeItem) items.get(position);
                    multiHolder.title.setText(valueItem.title);
                    multiHolder.choice.setText(valueItem.valueText);
                    break;
                case typeSwitchItem:
                    SwitchModeItem switchItem = (SwitchModeItem) items.get(position);
                    switchHolder.title.setText(switchItem.title);
                    // The icon's selected state shows whether the switch is on.
                    switchHolder.icon.setSelected(switchItem.enabled);
                    if (switchItem.enabled) {
                            // For an enabled switch, estimates remaining minutes with that switch
                            // off and with the current mode and takes the difference. A positive
                            // delta is split into hours and minutes, e.g. 135 gives 2 and 15.
                            PowerMode fakeMode = modeWithoutSetting(switchItem.contentType);
                            final long newLevel = activity.getRemainingMinutes(fakeMode);
                            final long oldLevel = activity.getRemainingMinutes(mode);
                            final long deltaLevel = newLevel - oldLevel;
                            if (deltaLevel > 0) {
                                final int hour = (int) (deltaLevel / 60);
                                final int minute = (int) (deltaLevel % 60);
                            }

                    }
                    break;
                default:
                    break;
            }
            return view;
        }

        // Copy of the current mode with the given switch turned off
        private PowerMode modeWithoutSetting(ContentType type) {
            // Fields set below go on this new object, not on mode. Types without a case, such as
            // brightness, timeout or vibrate, return an unchanged copy.
            PowerMode fakeMode = new PowerMode(mode);
            switch (type) {
                case CONTENT_TYPE_BLUETOOTH:
                    fakeMode.bluetoothOn = false;
                    break;
                case CONTENT_TYPE_DATA_NET:
                    fakeMode.dataOn = false;
                    break;
                case CONTENT_TYPE_SYNC:
                    fakeMode.syncOn = false;
                    break;
                case CONTENT_TYPE_TOUCH:
                    fakeMode.hapticOn = false;
                    break;
                case CONTENT_TYPE_WIFI_NET:
                    fakeMode.wifiOn = false;
                    break;
            }
            return fakeMode;
        }
    }

    /**
     * Choice-dialog list: one label row per string, with the check icon selected only on
     * selectedIndex.
     */
    class OptionListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;
        /**
         * -1 means no row is checked.
         */
        private int selectedIndex = -1;

        class OptionHolder {
            TextView title;
            ImageView check;
        }

        public OptionListAdapter(ArrayList<String> items, Context context) {
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            OptionHolder holder = null;
            if (view == null) {
                holder = new OptionHolder();
                view = inflater.inflate(R.layout.p_dialog_mode_list_item_view, null);
                holder.title = (TextView) view.findViewById(R.id.p_dialog_title);
                holder.check = (ImageView) view.findViewById(R.id.p_dialog_check);
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }

            holder.title.setText(items.get(position));
            // Both branches set the state, so a recycled row never keeps the check from the row it
            // showed before.
            if (selectedIndex == position) {
                holder.check.setSelected(true);
            } else {
                holder.check.setSelected(false);
            }
            return view;
        }

        /**
         * Only read while rows are drawn; in this file it is set before setAdapter.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<ModeItem> items){
        adapter.setItems(items);
    }

    @Override
    public void onDone(){

    }

    @Override
    public void onRefresh(){
        PowerModeDetailActivity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * An empty name keeps the editor open and shows a toast. Otherwise the mode and name, plus the
     * position when editing, go back to the caller as RESULT_OK and the activity closes.
     */
    private void saveMode() {
        Activity activity = activityRef.get();
        if (activity != null) {
            String modeName = nameEdit.getText().toString();

            if (!TextUtils.isEmpty(modeName)) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_CUSTOM_MODE", mode);
                intent.putExtra("EXTRA_CUSTOM_NAME", modeName);

                if (editPosition != -1) {
                    intent.putExtra("EXTRA_EDIT_POS", editPosition);
                }

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.please_name_mode, Toast.LENGTH_LONG).show();
            }
        }
    }

}
