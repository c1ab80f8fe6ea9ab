/*
 * Shows the cooling screen: a CoolingButton tinted by battery temperature, a temperature level
 * label, a problem count and an advice card. refreshView reads the current battery state and fills
 * all of these. It runs at the end of onCreateView and again on each onBatteryStatus once the
 * button exists. Tapping the button starts its animation and reports an event. When the animation
 * ends, jumpOrDownload launches a separate app if its package is installed, or else downloads its
 * APK through a FileDownloader dialog.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.newui.recyclerview.ContentRecyclerView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.CoolingButton;

import java.io.File;

import unnamed.DeviceUtils;
import unnamed.BatteryAdviceAdapter;
import unnamed.BatteryState;
import unnamed.BatteryStatusManager;
import unnamed.CardSpacingDecoration;
import unnamed.ContentAdapter;
import unnamed.FileDownloader;
import unnamed.PackageUtils;
import unnamed.ProcessKiller;
import unnamed.ScaleInAnimationAdapter;
import unnamed.ShortcutFadeAnimator;
import unnamed.StubReporter;

public class CoolingFragment extends Fragment {

    private View rootView, alphaBg;
    /**
     * Kept across taps so a download dialog already on screen is reused and a second one is not
     * started.
     */
    private FileDownloader downloadDialog;
    public static CoolingFragment newInstance() {
        CoolingFragment fragment = new CoolingFragment();
        return fragment;
    }

    private BatteryAdviceAdapter summaryModel;
    private CoolingButton coolingButton;
    private ContentRecyclerView recyclerView;

    /**
     * Updates that arrive before onCreateView, while coolingButton is still null, are ignored.
     * refreshView sets the temperature from BatteryStatusManager, and then the passed state's
     * temperature overrides it.
     */
    public void onBatteryStatus(BatteryState status) {
        if (status != null && coolingButton != null) {
            refreshView();
            coolingButton.setBatteryTemp(status.temperature);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cooling_fragment, null);
        rootView = view;
        coolingButton = (CoolingButton) view.findViewById(R.id.cooling_button);
        coolingButton.setCallback(new CoolingButton.CoolingCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onEnd() {
                jumpOrDownload();
            }
        });
        coolingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click starts the animation and reports the tap; the launch or download
                // happens only in the callback's onEnd.
                coolingButton.startAnimation();
                Activity activity = getActivity();
                if (activity != null) {
                    StubReporter.reportEvent(activity.getApplicationContext(), "function5.0", "cool_onekey");
                }
            }
        });
        recyclerView = (ContentRecyclerView) view.findViewById(R.id.recyclerView);
        ShortcutFadeAnimator fadeAnimator = new ShortcutFadeAnimator(new AccelerateDecelerateInterpolator());
        fadeAnimator.setAddDuration(200);
        fadeAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(fadeAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        alphaBg = view.findViewById(R.id.charge_alpha_bg);

        // Advice content goes to the innermost BatteryAdviceAdapter through setStatus, while the
        // list holds the wrapping ContentAdapter.
        summaryModel = new BatteryAdviceAdapter(getActivity());
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(summaryModel);
        ContentAdapter contentAdapter = new ContentAdapter(animationAdapter);
        recyclerView.setAdapter(contentAdapter);
        recyclerView.addItemDecoration(new CardSpacingDecoration(getActivity()));
        recyclerView.setOnScrolledListener(new ContentRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(float alpha) {
                alphaBg.setAlpha(alpha);
            }
        });
        View otherContainer = view.findViewById(R.id.charge_other_container);
        recyclerView.setButtonRoot(otherContainer);
        recyclerView.setParent(view);
        refreshView();
        return view;
    }

    /**
     * Uses rootView and coolingButton, so it must not run before onCreateView has assigned them.
     */
    private void refreshView() {
        BatteryState state = BatteryStatusManager.getBatteryState();
        if (state != null) {
            coolingButton.setBatteryTemp(state.temperature);
        }
        // The install hint shows only while the package is missing; INVISIBLE keeps its layout
        // space.
        View needInstall  = rootView.findViewById(R.id.need_install_ludashi);
        boolean installed = PackageUtils.isPackageInstalled(getActivity(), "com.ludashi.benchmark");
        if (installed) {
            needInstall.setVisibility(View.INVISIBLE);
        } else {
            needInstall.setVisibility(View.VISIBLE);
        }
        TextView levelText = (TextView) rootView.findViewById(R.id.temperature_level);
        boolean goodTemperature = false;
        if (state != null) {
            String levelValue = null;

            // Below 35 is normal and is the only good case, 35 to 40 inclusive is mid, and above
            // 40 is high, so 38 gives mid and the warn colours. With a null state the label keeps
            // its old text and goodTemperature stays false.
            if (state.temperature < 35) {
                levelValue = getResources().getString(R.string.temperature_normal);
                goodTemperature = true;
            }else if (state.temperature >= 35 && state.temperature <= 40) {
                levelValue = getResources().getString(R.string.temperature_mid);
            } else {
                levelValue = getResources().getString(R.string.temperature_high);
            }
            levelText.setText(levelValue);
        }

        TextView problemCount = (TextView) rootView.findViewById(R.id.problem_count);
        // A positive count is shown with the problem format; zero or a negative value shows the
        // no-problem text.
        int problem = ProcessKiller.getInstance().countRunningTasks();
        if (problem > 0) {
            problemCount.setText(
                    getResources().getString(R.string.temperature_problem_format, problem));
        }else {
            problemCount.setText(getResources().getString(R.string.no_temperature_problem));
        }

        // goodTemperature picks both the advice card and the button colour, so a missing state
        // shows the warning pair.
        if (goodTemperature) {
            summaryModel.setStatus(R.drawable.temp_good, R.string.hold_on);
            coolingButton.setButtonSafeColor();
        } else {
            summaryModel.setStatus(R.drawable.battery_temp_tip, R.string.advice_cooling_now);
            coolingButton.setButtonWarnColor();
        }
    }

    private void jumpOrDownload() {
        //判断是否已安装 com.ludashi.benchmark，已安装就跳转，否则弹出下载
        final String LD_PKG = "com.ludashi.benchmark";
        boolean installed = PackageUtils.isPackageInstalled(getActivity(), LD_PKG);
        if (installed) {
            try {
                // Any exception while building or starting the launch intent is swallowed, and the
                // event is reported only after startActivity returns. The extras are passed to the
                // launched package, which starts in a new task.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(LD_PKG);
                intent.putExtra("key_cur_tab_index", 1);
                intent.putExtra("jumpto", "com.ludashi.benchmark.business.cooling.activity.CoolingDownActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Activity activity = getActivity();
                if (activity != null) {
                    StubReporter.reportEvent(activity.getApplicationContext(), "function5.0", "jump_lds");
                }
            } catch (Exception e) {
                // ignore
            }
        } else {
            String apkUrl = "http://dl.ludashi.com/ludashi/ludashi_360sdw.apk";
            String apkPkg = "com.ludashi.benchmark";

            // Without a network a toast is shown and nothing is downloaded.
            if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.download_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // A new downloader is built only when none exists or its dialog is closed. The title
            // is set either way, and start runs only when no dialog is showing, so repeated taps
            // during a download neither restart it nor report it again.
            if (downloadDialog == null ||  !downloadDialog.isDialogShowing()) {
                String target = getApkPath(apkPkg);
                downloadDialog = new FileDownloader(getActivity(), apkUrl, apkPkg, true, true, target);
            }
            downloadDialog.setDialogTitle(getString(R.string.download_ludashi_dialog_title));
            if (! downloadDialog.isDialogShowing()) {
                downloadDialog.start();
                Activity activity = getActivity();
                if (activity != null) {
                    StubReporter.reportEvent(activity.getApplicationContext(), "function5.0", "down_lds");
                }

            }
        }
    }

    /**
     * Builds the download target inside this app's own folder on external storage, in a tools
     * subfolder, with the package name plus .apk as the file name.
     */
    public String getApkPath(String pkgName) {
        String path = Environment.getExternalStorageDirectory().toString()
                + "/Android/data/" + BatteryDoctorApplication.getContext().getPackageName()
                + "/tools/" + File.separator + pkgName + ".apk";
        return path;
    }

}
