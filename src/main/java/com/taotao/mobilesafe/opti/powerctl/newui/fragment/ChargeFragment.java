/*
 * Shows the charging screen: a ChargeButton whose fill follows battery health, status text for the
 * charging, full or idle case, and a card list fed with a charge summary loaded off the main
 * thread. onCreateView builds the views, wires the adapter chain and paints the current battery
 * state at once. Later states arrive through onBatteryStatus. Each onResume starts a fresh
 * ChargeLoadTask, which reads the charge databases in the background and hands its totals to
 * setChargeSummary on the main thread. The summary is kept in fields so onSaveInstanceState can
 * store it and onViewStateRestored can push it back into the adapter.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeDetailsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.recyclerview.ContentRecyclerView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.ChargeButton;

import java.util.ArrayList;

import unnamed.BatteryState;
import unnamed.BatteryUtil;
import unnamed.ChargeCardAdapter;
import unnamed.ChargeDao;
import unnamed.ChargeDayDao;
import unnamed.CardSpacingDecoration;
import unnamed.ContentAdapter;
import unnamed.DayStamp;
import unnamed.PowerStateManager;
import unnamed.ScaleInAnimationAdapter;
import unnamed.ScanResult;
import unnamed.ShortcutFadeAnimator;

public class ChargeFragment extends Fragment {

    /**
     * Bundle keys for the four summary fields, written in onSaveInstanceState and read back in
     * onViewStateRestored; both methods must use the same key for each value.
     */
    private static final String KEY_BOOST_COUNT = "KEY_BOOST_COUNT";
    private static final String KEY_HEALTH_COUNT = "KEY_HEALTH_COUNT";
    private static final String KEY_CHARGE_DAYS = "KEY_CHARGE_DAYS";
    private static final String KEY_MAINTAIN_DAYS = "KEY_MAINTAIN_DAYS";

    private ChargeButton chargeButton;
    private ContentRecyclerView chargeSummaryModel;
    private ChargeCardAdapter summaryModel;
    private TextView doneText, chargeTimeText, mainTimeText;
    private View alphaBg;
    /**
     * Current background load. onResume cancels an unfinished one before starting another, and
     * onDestroyView cancels and clears it so no result reaches a destroyed view.
     */
    private ChargeLoadTask loadTask;

    /**
     * Last summary passed to setChargeSummary, held so it survives a state save. boostCount
     * receives the task's remainTime and healthCount its lowBatteryCount.
     */
    private long boostCount;
    private long healthCount;
    private ArrayList<DayStamp> chargeDays;
    private ArrayList<ScanResult> maintainDays;

    public static ChargeFragment newInstance() {
        ChargeFragment fragment = new ChargeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charge_fragment, null);
        chargeButton = (ChargeButton) view.findViewById(R.id.charge_fragment_button);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only starts the button animation; opening the details screen waits for
                // the animation's onEnd callback.
                chargeButton.startAnimation();
            }
        });
        chargeButton.setCallback(new ChargeButton.ChargeCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                Activity activity = ChargeFragment.this.getActivity();
                Intent intent = new Intent(activity, ChargeDetailsActivity.class);
                activity.startActivity(intent);
            }
        });
        doneText = (TextView) view.findViewById(R.id.charge_done_text);
        chargeTimeText = (TextView) view.findViewById(R.id.charge_time_text);
        mainTimeText = (TextView) view.findViewById(R.id.main_time);
        chargeSummaryModel = (ContentRecyclerView) view.findViewById(R.id.recyclerView);
        ShortcutFadeAnimator fadeAnimator = new ShortcutFadeAnimator(new AccelerateDecelerateInterpolator());
        fadeAnimator.setAddDuration(200);
        fadeAnimator.setRemoveDuration(200);
        chargeSummaryModel.setItemAnimator(fadeAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        chargeSummaryModel.setLayoutManager(layoutManager);
        alphaBg = view.findViewById(R.id.charge_alpha_bg);

        // Data is set on the innermost ChargeCardAdapter. The list itself holds the ContentAdapter
        // that wraps the scale-in wrapper, so setData calls go to summaryModel, not to the list's
        // adapter.
        summaryModel = new ChargeCardAdapter(getActivity());
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(summaryModel);
        ContentAdapter contentAdapter = new ContentAdapter(animationAdapter);
        chargeSummaryModel.setAdapter(contentAdapter);
        chargeSummaryModel.addItemDecoration(new CardSpacingDecoration(getActivity()));
        // Scroll progress from the list becomes the alpha of the overlay background view.
        chargeSummaryModel.setOnScrolledListener(new ContentRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(float alpha) {
                alphaBg.setAlpha(alpha);
            }
        });
        View otherContainer = view.findViewById(R.id.charge_other_container);
        chargeSummaryModel.setButtonRoot(otherContainer);
        chargeSummaryModel.setParent(view);
        // The battery state is read synchronously here so the status text and button level are
        // filled before the view is returned, not left blank until the first onBatteryStatus call.
        BatteryState state = BatteryUtil.readBatteryStatus();
        this.onBatteryStatus(state);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An earlier task that is still pending or running is cancelled so two loads cannot both
        // deliver; a finished task is simply replaced.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new ChargeLoadTask();
        loadTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the loop in loadData at its next isCancelled check and keeps
        // deliverResult from writing into views that no longer exist.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        try {
            Activity activity = getActivity();
            // The date fragment is looked up in the activity's manager, not the child manager, and
            // is removed only while the activity is alive. Any exception from the lookup or
            // commit, such as committing after state was saved, is ignored.
            if (null != activity && !activity.isFinishing() && activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.charge_date_fragment);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                }
            }
        } catch (Exception e) {
        }
    }

    public void onBatteryStatus(BatteryState status) {
        showBatteryStatus(status);
    }

    private void showBatteryStatus(BatteryState status) {
        if (status != null) {
            // The charging flag in the passed state is overwritten with a fresh BatteryUtil
            // reading, so callers need not set it. The button level comes from health, not level.
            status.charging = BatteryUtil.isCharging();
            chargeButton.setChargeLevel(status.health);
            // Each branch below sets the visibility of all three text views, so text from the
            // previous state never lingers. When the device is not charging, or level equals 1,
            // the idle texts are shown instead.
            if (status.charging && status.level != 1) {
                long rate = PowerStateManager.getRate();
                String rateText = null;
                // rate is split into hh = rate / 60 and mm = rate % 60, and zero parts are
                // skipped. So 125 gives hour 2 plus minute 5, 120 gives hour 2 only and 45 gives
                // minute 45 only. A zero rate, or health of 100 or more, leaves rateText null.
                if (rate != 0 && status.health < 100) {
                    long hh = rate / 60;
                    long mm = rate % 60;
                    if (hh > 0) {
                        rateText = getResources().getString(R.string.hour_format, hh);
                        if (mm > 0) {
                            rateText = rateText + getResources().getString(R.string.min_format, mm);
                        }
                    } else if (mm > 0) {
                        rateText = getResources().getString(R.string.min_format, mm);
                    }
                }

                // Health below 80 and health from 80 to 99 use different charging captions. In
                // both cases a non-null rateText replaces the caption with the remaining-time
                // label and shows the time; health of 100 or more shows the full text.
                if (status.health < 80) {
                    doneText.setVisibility(View.INVISIBLE);
                    chargeTimeText.setVisibility(View.VISIBLE);
                    chargeTimeText.setText(R.string.txt_battery_state_high_charging);
                    mainTimeText.setVisibility(View.INVISIBLE);
                    if (rateText != null) {
                        chargeTimeText.setText(R.string.charge_remain_time);
                        mainTimeText.setVisibility(View.VISIBLE);
                        mainTimeText.setText(rateText);
                    }
                } else if (status.health < 100) {
                    doneText.setVisibility(View.INVISIBLE);
                    chargeTimeText.setVisibility(View.VISIBLE);
                    chargeTimeText.setText(R.string.txt_battery_state_supple_charging);
                    mainTimeText.setVisibility(View.INVISIBLE);
                    if (rateText != null) {
                        chargeTimeText.setText(R.string.charge_remain_time);
                        mainTimeText.setVisibility(View.VISIBLE);
                        mainTimeText.setText(rateText);
                    }

                } else {
                    mainTimeText.setVisibility(View.INVISIBLE);
                    chargeTimeText.setVisibility(View.INVISIBLE);
                    doneText.setVisibility(View.VISIBLE);
                    doneText.setText(R.string.txt_battery_state_full);
                }
            } else {
                chargeTimeText.setVisibility(View.INVISIBLE);
                mainTimeText.setVisibility(View.INVISIBLE);
                doneText.setVisibility(View.VISIBLE);
                // Idle thresholds are inclusive: health 20 shows the low text, 21 to 50 the middle
                // text, and 51 and up the enough text.
                if (status.health <= 20) {
                    doneText.setText(getText(R.string.charge_low_battery));
                } else if (status.health <= 50) {
                    doneText.setText(getText(R.string.charge_middle_battery));
                } else {
                    doneText.setText(getText(R.string.charge_enough_battery));
                }
            }
        }
    }

    /**
     * Called on the main thread from deliverResult. The fields are set even while summaryModel is
     * still null, so onSaveInstanceState always writes the latest summary.
     */
    public void setChargeSummary(long boostCount, long healthCount, ArrayList<DayStamp> chargeDays, ArrayList<ScanResult> maintainDays) {
        this.boostCount = boostCount;
        this.healthCount = healthCount;
        this.chargeDays = chargeDays;
        this.maintainDays = maintainDays;
        if (summaryModel != null) {
            summaryModel.setData(boostCount, healthCount, chargeDays, maintainDays);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists go in as parcelable array lists, so DayStamp and ScanResult must be
        // Parcelable; a null list is stored as null.
        if (outState != null) {
            outState.putLong(KEY_BOOST_COUNT, boostCount);
            outState.putLong(KEY_HEALTH_COUNT, healthCount);
            outState.putParcelableArrayList(KEY_CHARGE_DAYS, chargeDays);
            outState.putParcelableArrayList(KEY_MAINTAIN_DAYS, maintainDays);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            boostCount = savedInstanceState.getLong(KEY_BOOST_COUNT);
            healthCount = savedInstanceState.getLong(KEY_HEALTH_COUNT);
            chargeDays = savedInstanceState.getParcelableArrayList(KEY_CHARGE_DAYS);
            maintainDays = savedInstanceState.getParcelableArrayList(KEY_MAINTAIN_DAYS);

            // This runs after onCreateView, so summaryModel normally exists. The adapter is
            // refilled only when a charge-day list was saved; otherwise it waits for the task
            // started in onResume.
            if (summaryModel != null && chargeDays != null) {
                summaryModel.setData(boostCount, healthCount, chargeDays, maintainDays);
            }
        }
    }

    /**
     * Inner, non-static task: the background thread fills the task's own fields, and onPostExecute
     * passes them to the enclosing fragment on the main thread.
     */
    class ChargeLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Results start as zero and as empty lists, so a load that finds no charge days still
         * delivers zero counts and empty lists.
         */
        private long remainTime = 0;
        private long lowBatteryCount = 0;
        private ArrayList<DayStamp> chargeDays = new ArrayList<DayStamp>();
        private ArrayList<ScanResult> maintainRecords = new ArrayList<ScanResult>();

        @Override
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        /**
         * Reads the maintain count first, then every charge day and that day's detail records.
         * Results from all days are pooled, not kept per day.
         */
        protected Void loadData(Void... params) {
            Context context = BatteryDoctorApplication.getContext();
            ChargeDao dao = new ChargeDao(context);
            this.remainTime = dao.getMaintainCount();
            // isCancelled is checked after the first query and before each day's query, so
            // cancel(true) ends the load without reading the remaining days.
            if (isCancelled()) {
                return null;
            }

            ChargeDayDao daoDay = new ChargeDayDao(context);
            ArrayList<DayStamp> days = daoDay.getChargeDays();
            // A null day list keeps the empty initial list, and no details are read.
            if (days != null) {
                this.chargeDays = days;
                for (DayStamp day : days) {
                    if (isCancelled()) {
                        return null;
                    }
                    // A new ChargeDao is created for each day's query; null or empty result lists
                    // are skipped.
                    ArrayList<ScanResult> results = new ChargeDao(context).getChargeDetails(day);
                    if (results != null && results.size() > 0) {
                        for (ScanResult result : results) {
                            int state = result.getState();
                            int retry = result.getRetryCount();
                            // A record adds one when its state is under 20 and its retry count is
                            // 100 or more. For example, state 15 with retry 120 counts, while
                            // state 15 with retry 99 does not.
                            if (state < 20 && retry >= 100) {
                                lowBatteryCount++;
                            }

                            ArrayList<Long> arrayList = result.getTimes();
                            // Only records with at least one time entry are kept as maintain
                            // records; the same record may also have been counted above.
                            if (arrayList != null && arrayList.size() > 0) {
                                maintainRecords.add(result);
                            }
                        }
                    }
                }
            }
            return null;
        }

        protected void deliverResult(Void result) {
            // A cancelled task delivers nothing, so the previous summary stays in place.
            if (!isCancelled()) {
                setChargeSummary(this.remainTime, this.lowBatteryCount, this.chargeDays, this.maintainRecords);
            }
        }
    }
}
