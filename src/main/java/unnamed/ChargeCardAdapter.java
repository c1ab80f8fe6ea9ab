/*
 * Backs a three-row list: an invisible spacer at position 0, a card with two counters at position
 * 1, and a calendar card at position 2. setData stores the counters and the two record lists and
 * forwards them to whichever holders exist. Each holder created afterwards calls refresh, which
 * replays the stored data into it. The calendar holder finds a calendar fragment through the
 * hosting activity, marks charge days with a background drawable and health days with a text
 * colour, and both cards open further screens when touched.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeDetailsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeSummaryActivity;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ChargeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WeakReference<Activity> activityRef;

    private ChargeDetailsHolder detailsHolder;

    private ChargeDateHolder dateHolder;

    private long healthCount;

    private long boostCount;

    /**
     * Also serves as the has-data flag for refresh: while it is null, nothing has been set and the
     * holders are left blank.
     */
    private ArrayList<DayStamp> chargeRecords;

    private ArrayList<ScanResult> healthRecords;

    public ChargeCardAdapter(Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }

    public void setData(long boostCount,
                        long healthCount,
                        ArrayList<DayStamp> chargeRecords,
                        ArrayList<ScanResult> healthRecords) {
        this.boostCount = boostCount;
        this.healthCount = healthCount;
        this.chargeRecords = chargeRecords;
        this.healthRecords = healthRecords;

        if (detailsHolder != null) {
            detailsHolder.setCounts(boostCount, healthCount);
        }
        if (dateHolder != null) {
            dateHolder.setRecords(chargeRecords, healthRecords);
        }
    }

    /**
     * Replays the stored values into the holders by calling setData with them; skipped until
     * setData has supplied the charge list, because setRecords iterates it.
     */
    private void refresh() {
        if (chargeRecords != null) {
            setData(boostCount, healthCount, chargeRecords, healthRecords);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.charge_fragment_charge_details_card, parent, false);
            detailsHolder = new ChargeDetailsHolder(itemView, activityRef.get());
            // Data set before this card existed is applied now; refresh also re-sends to the date
            // holder if it exists, which setRecords handles by rebuilding its marks.
            refresh();
            holder = detailsHolder;
        }else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.charge_fragment_date_card, parent, false);
            dateHolder = new ChargeDateHolder(itemView);
            // bindActivity must run before refresh, because setRecords writes into the calendar
            // fragment that bindActivity looks up.
            dateHolder.bindActivity(activityRef.get());
            refresh();
            holder = dateHolder;
        }else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recycler_view_empty_header, parent, false);
            itemView.setVisibility(View.INVISIBLE);
            holder = new EmptyHeaderHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to the spacer, 1 to the counters card and 2 to the calendar;
        // getItemCount fixes the list at these three.
        int type = 0;
         switch (position) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public static class EmptyHeaderHolder extends RecyclerView.ViewHolder {
        public EmptyHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ChargeDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<Activity> activityRef;

        private long boostCount;

        private long healthCount;

        private TextView boostCountView;

        private TextView healthCountView;

        public ChargeDetailsHolder(View itemView, Activity activity) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }
            // The click target is the ripple view inside the card, not the card root.
            itemView.findViewById(R.id.charge_details_card_ripple).setOnClickListener(this);
            boostCountView = (TextView) itemView.findViewById(R.id.charge_boost_count);
            healthCountView = (TextView) itemView.findViewById(R.id.health_charge_count);
        }

        public void setCounts(long boostCount, long healthCount) {
            this.boostCount = boostCount;
            this.healthCount = healthCount;
            if (boostCountView != null) {
                boostCountView.setText(String.valueOf(boostCount));
            }
            if (healthCountView != null) {
                healthCountView.setText(String.valueOf(healthCount));
            }
        }

        @Override
        public void onClick(View v) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activity, ChargeSummaryActivity.class);
                    // Sends the counts last given to setCounts; the cool count is always the int
                    // 0.
                    intent.putExtra("KEY_BOOST_COUNT", boostCount);
                    intent.putExtra("KEY_COOL_COUNT", 0);
                    intent.putExtra("KEY_HEALTH_COUNT", healthCount);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static class ChargeDateHolder extends RecyclerView.ViewHolder {
        private WeakReference<Activity> activityRef;

        private CaldroidFragment calendarFragment;

        public ChargeDateHolder(View itemView) {
            super(itemView);
        }

        public void bindActivity(Activity activity) {
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
                // Only a FragmentActivity has the support FragmentManager used for the lookup;
                // otherwise calendarFragment stays null.
                if (activity instanceof FragmentActivity) {
                    // The calendar is found by id through the activity, not inside itemView, so
                    // the fragment must already be attached to the activity when this runs.
                    calendarFragment = (CaldroidFragment) ((FragmentActivity) activity)
                            .getSupportFragmentManager().findFragmentById(R.id.charge_date_fragment);
                    calendarFragment.setCaldroidListener(new DateSelectListener() {
                        @Override
                        public void onDateSelected(Calendar date, View view) {
                            if (activityRef != null) {
                                Activity activity = activityRef.get();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, ChargeDetailsActivity.class);
                                    // Calendar is Serializable, so the selected day travels as a
                                    // Serializable extra.
                                    intent.putExtra("EXTRA_SELECT_DATE", date);
                                    activity.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onMonthChanged(int month, int year) {

                        }
                    });
                }
            }
        }

        /**
         * Each timestamp is reduced to its calendar day by formatting it as year-month-day and
         * parsing that back, which gives local midnight of that day. Two stamps on the same day
         * therefore collapse into one map key, while stamps on different days stay separate.
         */
        public void setRecords(ArrayList<DayStamp> chargeRecords, ArrayList<ScanResult> healthRecords) {
            ArrayList<String> chargeStrings = new ArrayList<>();
            for (DayStamp stamp : chargeRecords) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.setTimeInMillis(stamp.getDayMillis());
                chargeStrings.add(formatDate(c));
            }
            ArrayList<String>healthStrings = new ArrayList<>();
            for (ScanResult stamp : healthRecords) {
                Calendar c = Calendar.getInstance();
                c.clear();
                // getMediaId is read as epoch milliseconds, the same way getDayMillis is read for
                // charge records.
                c.setTimeInMillis(stamp.getMediaId());
                healthStrings.add(formatDate(c));
            }
            HashMap<Date, Drawable> chargeMarks = new HashMap<>();
            for (String day : chargeStrings) {
                chargeMarks.put(parseDate(day), itemView.getResources().getDrawable(R.drawable.charge_day_mark));
            }
            HashMap<Date, Integer> healthMarks = new HashMap<>();
            for (String day : healthStrings) {
                // The values are colour resource ids, not resolved colours.
                healthMarks.put(parseDate(day), R.color.health_day_color);
            }
            calendarFragment.setBackgroundDrawableForDates(chargeMarks);
            calendarFragment.setTextColorForDates(healthMarks);
            // Redraws the calendar so the new background and text-colour maps appear.
            calendarFragment.refreshView();
        }

        private Date parseDate(String day) {
            try {
                // The single M and d in the pattern accept the unpadded numbers formatDate writes;
                // a new formatter is built on each call.
                return new SimpleDateFormat("yyyy-M-d").parse(day);
            } catch (ParseException e) {
                throw new IllegalArgumentException(day, e);
            }
        }

        private String formatDate(Calendar c) {
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            // Calendar.MONTH counts from 0, hence the +1; no zero padding is added, so month 3 and
            // day 7 appear as 3 and 7.
            return String.format("%d-%d-%d", year, month+1, day);
        }
    }
}
