/*
 * Main power-save tab: a PowerSaveButton whose long press opens DeepPowerSaveActivity, above a
 * RecyclerView of save cards wrapped in scale-in and content adapters. refreshStatus sets the
 * status text and button colour when the view is created, on each resume and on return from the
 * deep-save activity under request code 204. After that return, a MainActivity host is also asked
 * to refresh everything. Both setSaveEnabled methods forward to the card adapter and do nothing
 * until the view exists.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.DeepPowerSaveActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.recyclerview.ContentRecyclerView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.PowerSaveButton;

import unnamed.StubReporter;
import unnamed.ContentAdapter;
import unnamed.ProcessKiller;
import unnamed.SaveCardAdapter;
import unnamed.ScaleInAnimationAdapter;
import unnamed.CardSpacingDecoration;
import unnamed.ShortcutFadeAnimator;

public class PowerSaveFragment extends Fragment {

    private PowerSaveButton powerSaveButton;
    private ContentRecyclerView recyclerView;
    private SaveCardAdapter powerSaveController;
    private TextView titleText, timeText;
    private View alphaChangeView;

    /**
     * Does nothing before onCreateView creates the card adapter.
     */
    public void setSaveEnabled(boolean enabled) {
        if (powerSaveController != null) {
            powerSaveController.setLockScreenOpened(enabled);
        }
    }

    public void setSaveEnabledWithAnimation(boolean enabled, boolean needAnimation) {
        if (powerSaveController != null) {
            powerSaveController.setSmartSaveOpened(enabled, needAnimation);
        }
    }

    public static PowerSaveFragment newInstance() {
        PowerSaveFragment fragment = new PowerSaveFragment();
        return fragment;
    }

    public PowerSaveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.powersave_fragment, null);
        powerSaveButton = (PowerSaveButton) rootView.findViewById(R.id.powersave_fragment_button);
        // A short tap does nothing here. A long press starts deep save for a result, and request
        // code 204 brings control back to onActivityResult.
        powerSaveButton.setCallback(new PowerSaveButton.Callback() {
            @Override
            public void onShortTap() {
            }

            @Override
            public void onLongPress() {
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, DeepPowerSaveActivity.class);
                startActivityForResult(intent, 204);
                StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "btn_deep");
            }
        });
        // Clicks are passed to the button's own triggerAction instead of being handled here.
        powerSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                powerSaveButton.triggerAction();
            }
        });
        recyclerView = (ContentRecyclerView) rootView.findViewById(R.id.recyclerView);

        ShortcutFadeAnimator animator = new ShortcutFadeAnimator(new AccelerateDecelerateInterpolator());
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        powerSaveController = new SaveCardAdapter(getActivity());
        // The card adapter is wrapped twice, first for scale-in animation and then by
        // ContentAdapter. setSaveEnabled still talks to the innermost adapter directly.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(powerSaveController);

        ContentAdapter adapter = new ContentAdapter(animationAdapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CardSpacingDecoration(getActivity()));

        alphaChangeView = rootView.findViewById(R.id.power_save_alpha_change);
        View otherContainer = rootView.findViewById(R.id.power_save_other_container);
        recyclerView.setButtonRoot(otherContainer);
        recyclerView.setParent(rootView);
        // The scroll callback's alpha is applied directly to the fading view.
        recyclerView.setOnScrolledListener(new ContentRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(float alpha) {
                alphaChangeView.setAlpha(alpha);
            }
        });

        titleText = (TextView) rootView.findViewById(R.id.main_status_text);
        timeText = (TextView) rootView.findViewById(R.id.main_time);
        refreshStatus();
        return rootView;
    }

    /**
     * With running tasks, the estimate is split into hours and minutes, so 135 gives 2 h 15 min.
     * When hours is 0 and minutes is 0, minutes is raised to 1, so the text never reads zero
     * minutes. With no tasks, the best-state texts are shown instead.
     */
    private void refreshStatus() {
        int process = ProcessKiller.getInstance().countRunningTasks();
        if (process > 0) {
            titleText.setText(getString(R.string.power_save_frag_title, process));
            long time = ProcessKiller.getInstance().estimateReleasableMemory();
            long hours = time / 60;
            long minutes = time % 60;
            if (hours > 0) {
                timeText.setText(getString(R.string.deep_hour_min_format, hours, minutes));
            } else {
                if (minutes == 0) {
                    minutes = 1;
                }
                timeText.setText(getString(R.string.deep_min_format, minutes));
            }
        } else {
            titleText.setText(getString(R.string.archive_best));
            timeText.setText(getString(R.string.archive_best_desc));
        }
        if (powerSaveButton != null) {
            // The button turns to the warning colour only with three or more running tasks.
            if (process > 2) {
                powerSaveButton.setButtonWarnColor();
            } else {
                powerSaveButton.setButtonSafeColor();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the deep-save request is handled. Status is recomputed, and the host is refreshed
        // only when it is a MainActivity.
        if (requestCode == 204) {
            refreshStatus();
            FragmentActivity activity = getActivity();
            if (activity != null  && activity instanceof MainActivity) {
                ((MainActivity) activity).refreshAll();
            }
        }
    }
}
