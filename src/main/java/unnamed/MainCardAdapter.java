/*
 * Builds the main screen's card list from a position-to-view-type map: position 0 is an invisible
 * spacer, followed by an app-usage card, a battery status card and, when batteryCapacity is
 * positive, an estimated usable-time card. Each card is filled when its holder is created. The
 * adapter keeps each holder so that refreshConsume, setUsagePercent and setBatteryInfo can redraw
 * it later from values stored on the adapter. The non-static holders read adapter fields such as
 * batteryCapacity, usagePercent and activityRef directly. An announcement holder fills itself from
 * CardLoader and, when clicked, can rebuild the map and make the list redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.PowerUsageActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ConsumeCardHolder consumeHolder;

    private UsableTimeHolder usableTimeHolder;

    private WeakReference<Activity> activityRef;

    /**
     * Maps list position to view type; the keys run from 0 to size minus 1, so getItemCount is
     * simply the map size.
     */
    private HashMap<Integer, Integer> cardTypes;

    private BatteryStatusHolder batteryStatusHolder;

    private BatteryState batteryInfo;

    /**
     * Read once in the constructor. A value of 0 or less leaves out the usable-time card and makes
     * the status card show a text message instead of a mAh figure.
     */
    private double batteryCapacity;

    /**
     * Percentage of batteryCapacity used by the usable-time estimates; it stays 100 until
     * setUsagePercent is called.
     */
    private int usagePercent;

    public MainCardAdapter(Activity activity) {
        super();
        activityRef = new WeakReference<Activity>(activity);
        // batteryCapacity must be set before addCardTypes, which uses it to decide whether
        // position 3 exists.
        batteryCapacity = AppUsageTracker.getInstance().getCpuCount();
        usagePercent = 100;
        initCardTypes();
        addCardTypes();
    }

    private void initCardTypes() {
        // Creates a fresh map each time, so calling this before addCardTypes rebuilds the list
        // from scratch rather than adding to it.
        cardTypes = new HashMap<>();
        cardTypes.put(0, 0);
    }

    private void addCardTypes() {
        // Whichever branch runs, positions 1 and 2 map to types 1 and 2, and position 3 maps to
        // type 3 only when batteryCapacity is positive, giving three or four rows.
        if (Utils.hasMiuiVersionProperty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cardTypes.put(1, 1);
            cardTypes.put(2, 2);
            if (batteryCapacity > 0) {
                cardTypes.put(3, 3);
            }
        } else {
            cardTypes.put(1, 1);
            cardTypes.put(2, 2);
            if (batteryCapacity > 0) {
                cardTypes.put(3, 3);
            }
        }
    }

    public void refreshConsume() {
        if (consumeHolder != null) {
            consumeHolder.bindConsumeCard();
        }
    }

    public void setUsagePercent(int percent) {
        this.usagePercent = percent;
        // A card not yet created picks up the stored value in onCreateViewHolder.
        if (usableTimeHolder != null) {
            usableTimeHolder.bindUsableTimes(percent);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are stored so later setter and refresh calls can reach them; because
        // onBindViewHolder is empty, a holder shows only what was written at creation or through
        // these references.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.main_fragment_app_consume_card, parent, false);
            consumeHolder = new ConsumeCardHolder(itemView, activityRef.get());
            return consumeHolder;
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.main_fragment_battery_status_card, parent, false);
            batteryStatusHolder = new BatteryStatusHolder(itemView);
            // batteryInfo may still be null here, in which case bindBatteryStatus writes nothing
            // and the card keeps its layout defaults until setBatteryInfo is called.
            batteryStatusHolder.bindBatteryStatus(batteryCapacity, batteryInfo);
            return batteryStatusHolder;
        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recycler_view_empty_header, parent, false);
            itemView.setVisibility(View.INVISIBLE);
            return new PlaceholderHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.main_fragment_usable_time_card, parent, false);
            usableTimeHolder = new UsableTimeHolder(itemView);
            usableTimeHolder.bindUsableTimes(usagePercent);
            return usableTimeHolder;
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.main_fragment_announce_card, parent, false);
            return new AnnounceHolder(itemView, activityRef.get(), this);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions missing from the map fall back to type 1, the usage card.
        Integer id = cardTypes.get(position);
        if (id != null) {
            return id;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    public void setBatteryInfo(BatteryState info) {
        this.batteryInfo = info;
        if (batteryStatusHolder != null) {
            batteryStatusHolder.bindBatteryStatus(batteryCapacity, batteryInfo);
        }
    }

    public class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    public class ConsumeCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<Activity> activityRef;

        public ConsumeCardHolder(View itemView, Activity activity) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }
            bindConsumeCard();
        }

        public void bindConsumeCard() {
            // Rebinding first hides all five rows, the more link and the best item, so rows left
            // over from an earlier, longer list do not stay visible.
            itemView.findViewById(R.id.consume_card_ripple).setOnClickListener(this);

            List<View> mItemList = new ArrayList<>();
            mItemList.add(itemView.findViewById(R.id.app_consume_item1));
            mItemList.add(itemView.findViewById(R.id.app_consume_item2));
            mItemList.add(itemView.findViewById(R.id.app_consume_item3));
            mItemList.add(itemView.findViewById(R.id.app_consume_item4));
            mItemList.add(itemView.findViewById(R.id.app_consume_item5));
            for (View v : mItemList) {
                v.setVisibility(View.GONE);
            }
            View view = itemView.findViewById(R.id.app_consum_more);
            view.setVisibility(View.GONE);
            View bestArchive = itemView.findViewById(R.id.best_item);
            bestArchive.setVisibility(View.GONE);
            TextView title = (TextView) itemView.findViewById(R.id.app_consum_card_title);
            // From Android O the card shows foreground time per app instead of battery share, so
            // the title, the empty state and each row's value all switch on the same SDK check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                title.setText(R.string.app_time);
            } else {
                title.setText(R.string.app_consume);
            }
            List<AppUsageItem> appList
                    = TaskListManager.getInstance().getTopTasks();
            // With no apps, only the best-item panel is shown, and its icon and text depend on the
            // SDK level.
            if (appList.isEmpty()) {
                bestArchive.setVisibility(View.VISIBLE);
                View v = itemView.findViewById(R.id.app_consume_icon);
                View lockView = itemView.findViewById(R.id.app_time_icon);
                TextView tv = (TextView) itemView.findViewById(R.id.app_consume_description);
                TextView time_use = (TextView) itemView.findViewById(R.id.app_time_use);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    time_use.setVisibility(View.VISIBLE);
                    v.setVisibility(View.INVISIBLE);
                    lockView.setVisibility(View.VISIBLE);
                    tv.setText(R.string.app_time_des);
                    time_use.setVisibility(View.VISIBLE);
                } else {
                    tv.setText(R.string.archive_best);
                    v.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.INVISIBLE);
                    time_use.setVisibility(View.INVISIBLE);
                }
            } else {
                // Rows are taken by index from the five found above, so at most five apps can be
                // placed. The divider under the last filled row is hidden, and the more link is
                // shown.
                for (int i = 0; i < appList.size(); i ++) {
                    View v = mItemList.get(i);
                    bindAppItem(v, appList.get(i));
                    View line = v.findViewById(R.id.app_consume_divide_line);
                    if (i == (appList.size() - 1)) {
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                }
                view.setVisibility(View.VISIBLE);
            }
        }

        private void bindAppItem(View v, AppUsageItem info) {
            ImageView iconView = (ImageView) v.findViewById(R.id.app_consume_icon);
            TextView nameView = (TextView) v.findViewById(R.id.app_consume_name);
            TextView percentView = (TextView) v.findViewById(R.id.app_consume_percent);
            iconView.setImageDrawable(PackageUtils2.getAppIcon(info.getPackageName()));
            iconView.setVisibility(View.VISIBLE);
            nameView.setText(info.getAppLabel());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (info.getBatteryPercent() > 0 || info.isForeground()) {
                    // Shares below 0.1 are raised to 0.1, so a foreground app never shows 0.0%;
                    // for example, 0.03 shows as 0.1% and 12.46 as 12.5%.
                    double value = info.getBatteryPercent() > 0.1?info.getBatteryPercent():0.1;
                    percentView.setText(String.format("%.1f%%", value));
                } else {
                    // Apps with no share that are not in the foreground show a dash instead of a
                    // number.
                    percentView.setText("--");
                }
            } else {
                // getForegroundTime is treated as seconds and split into hours, minutes and
                // seconds; for example, 3725 gives 1 h, 2 min and 5 s.
                long second = info.getForegroundTime();
                long hour = second / 3600;
                long minute = (second - (3600 * hour))/60;
                long s = second - (60 * minute) - (3600 * hour);
                // The largest non-zero unit picks the format, and a time of 0 seconds is shown as
                // 1 second so no row reads zero.
                if (hour > 0) {
                    percentView.setText(activityRef.get().getString(R.string.hour_min_sec_format_time, hour, minute, s));
                } else if (minute > 0) {
                    percentView.setText(activityRef.get().getString(R.string.min_sec_format_time, minute, s));
                } else {
                    if (s > 0) {
                        percentView.setText(activityRef.get().getString(R.string.sec_format_time, s));
                    } else {
                        percentView.setText(activityRef.get().getString(R.string.sec_format_time, 1));
                    }
                }
            }
            v.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activity, PowerUsageActivity.class);
                    // Request code 206 identifies this launch when the result comes back to the
                    // activity's onActivityResult.
                    activity.startActivityForResult(intent, 206);
                    StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "page_rank");
                }
            }
        }
    }

    public class BatteryStatusHolder extends RecyclerView.ViewHolder {

        private final TextView tempView;

        private final TextView voltageView;

        private final TextView capacityView;

        private final TextView capacityTitleView;

        public BatteryStatusHolder(View itemView) {
            super(itemView);
            tempView = (TextView) itemView.findViewById(R.id.battery_temp);
            voltageView = (TextView) itemView.findViewById(R.id.battery_voltage);
            capacityView = (TextView) itemView.findViewById(R.id.battery_capacity);
            capacityTitleView = (TextView) itemView.findViewById(R.id.capacity_title);
        }

        public void bindBatteryStatus(double batteryCapacity, BatteryState newBatteryInfo) {
            if (newBatteryInfo != null) {
                if (batteryCapacity <= 0) {
                    capacityView.setText(newBatteryInfo.message);
                    capacityTitleView.setText(R.string.txt_battery_technology);
                } else {
                    // Scales batteryCapacity by health over maxLevel and truncates to an int; for
                    // example, health 80, maxLevel 100 and capacity 3000 give 2400mAh.
                    capacityView.setText((int)( newBatteryInfo.health * batteryCapacity / newBatteryInfo.maxLevel) + "mAh");
                    capacityTitleView.setText(R.string.txt_battery_cur);
                }
                tempView.setText(newBatteryInfo.temperature + "\u00B0C");
                // The #.# pattern keeps at most one decimal, so a reading of 4200 becomes 4.2 and
                // shows as 4.2v, while 4.0 shows as 4v.
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                // Values above 1000 are treated as millivolts
                double voltage = newBatteryInfo.timeRemaining > 1000
                        ? (double) (newBatteryInfo.timeRemaining / 1000.0F)
                        : newBatteryInfo.timeRemaining;
                voltageView.setText(decimalFormat.format(voltage) + "v");
            }
        }
    }

    public class UsableTimeHolder extends RecyclerView.ViewHolder {

        /**
         * The five rows, in the order standby, call, music, movie and game that bindUsableTimes
         * relies on.
         */
        List<View> timeItems = new ArrayList<>();

        public UsableTimeHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            timeItems.add(itemView.findViewById(R.id.time_item1));
            timeItems.add(itemView.findViewById(R.id.time_item2));
            timeItems.add(itemView.findViewById(R.id.time_item3));
            timeItems.add(itemView.findViewById(R.id.time_item4));
            timeItems.add(itemView.findViewById(R.id.time_item5));
            // Reads the adapter's current usagePercent so the card is filled as soon as it exists.
            bindUsableTimes(usagePercent);
        }

        public void bindUsableTimes(int percent) {
            // Computed in double arithmetic because batteryCapacity is a double; for example, 3000
            // at 50 percent gives 1500.
            double maxCapacity = batteryCapacity * percent / 100;
            // The last argument is the capacity used per hour by each activity, so higher values
            // give shorter estimates.
            bindTimeItem(timeItems.get(0), maxCapacity, R.drawable.usagetime_standby, R.string.usable_time_standby, 30);
            bindTimeItem(timeItems.get(1), maxCapacity, R.drawable.usagetime_call, R.string.usable_time_phone, 260);
            bindTimeItem(timeItems.get(2), maxCapacity, R.drawable.usagetime_music, R.string.usable_time_music, 180);
            bindTimeItem(timeItems.get(3), maxCapacity, R.drawable.usagetime_movie, R.string.usable_time_movie, 330);
            bindTimeItem(timeItems.get(4), maxCapacity, R.drawable.usagetime_game, R.string.usable_time_game, 660);
        }

        private void bindTimeItem(View timeView, double maxCapacity, int iconRes, int textRes, int changeRate) {
            ImageView iconView = (ImageView) timeView.findViewById(R.id.app_consume_icon);
            TextView nameView = (TextView) timeView.findViewById(R.id.app_consume_name);
            TextView percentView = (TextView) timeView.findViewById(R.id.app_consume_percent);
            iconView.setBackgroundResource(iconRes);
            // UsableTimeHolder has no activity field of its own, so this reads the adapter's
            // activityRef; without a live activity, the row gets only its icon.
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    nameView.setText(activity.getString(textRes));
                    // The cast applies to maxCapacity before the division, so this is integer
                    // division; for example, 1500 / 30 gives 50 hours.
                    int hours = (int)maxCapacity / changeRate;
                    // Only times above 24 hours are shown as days and hours: 50 hours becomes 2
                    // days 2 hours, while exactly 24 stays as 24 hours.
                    if (hours > 24) {
                        int days = hours/ 24;
                        int dayHours = hours % 24;
                        percentView.setText(activity.getString(R.string.time_day, days, dayHours));
                    } else {
                        // The capacity left after whole hours is turned into minutes; for example,
                        // 1500 at rate 260 gives 5 hours with a remainder of 200, and 200/260*60
                        // truncates to 46 minutes.
                        int minutes = (int) (((int) maxCapacity % changeRate));
                        minutes = (int) (minutes / (double) changeRate * 60);
                        percentView.setText(activity.getString(R.string.time_hour, hours, minutes));
                    }
                }
            }
        }
    }

    public class AnnounceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<Activity> activityRef;

        private WeakReference<MainCardAdapter> adapterRef;

        private ImageView iconView;

        private TextView titleView;
        private TextView textView;
        private TextView footView;

        public AnnounceHolder(View itemView, Activity activity, MainCardAdapter adapter) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }
            if (adapter != null) {
                adapterRef = new WeakReference<MainCardAdapter>(adapter);
            }
            iconView = (ImageView) itemView.findViewById(R.id.announce_icon);
            titleView = (TextView) itemView.findViewById(R.id.announce_title);
            textView = (TextView) itemView.findViewById(R.id.announce_text);
            footView = (TextView) itemView.findViewById(R.id.announce_foot);
            // The content comes from CardLoader's current result and is placed into the views by
            // these fields as they stand; with no result, the card keeps its layout defaults and
            // has no click handler.
            CardLoader.CardInfo info = CardLoader.getInstance().getResult();
            if (info != null) {
                titleView.setText(info.description);
                textView.setText(info.buttonText);
                footView.setText(info.imageUrl);
                if (activity != null) {
                    // The image is loaded from info.tag, with a default icon shown while it loads.
                    ImageLoader.with(activity).load(info.tag).placeholder(R.drawable.default_icon).into(iconView);
                }
                // The card becomes clickable only when tag is non-empty.
                if (!TextUtils.isEmpty(info.tag)) {
                    itemView.findViewById(R.id.announce_card_ripple).setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The result is read again at click time, so the link opened is the loader's current
            // one, which may differ from the one drawn.
            CardLoader.CardInfo info = CardLoader.getInstance().getResult();
            if (activityRef != null && info != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = LudashiBrowserActivity.createIntent(info.link, false);
                    activity.startActivity(intent);
                    // When shown is set, the title is marked through CardLoader and the adapter's
                    // map is rebuilt; initCardTypes leaves only the spacer, so addCardTypes must
                    // follow before notifyDataSetChanged redraws every row.
                    if (info.shown) {
                        CardLoader.getInstance().markShown(info.title);
                        if (adapterRef != null) {
                            MainCardAdapter adapter = adapterRef.get();
                            if (adapter != null) {
                                adapter.initCardTypes();
                                adapter.addCardTypes();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }
}
