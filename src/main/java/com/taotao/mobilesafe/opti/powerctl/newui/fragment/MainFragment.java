/*
 * Shows the battery check screen: a battery button with charge percent, a status line, a
 * remaining-time line and a vertical card list, with optional red packet and shopping entries.
 * onCreateView builds the views and fills them once through updateBatteryStatus, which the host
 * can call again with fresh figures. About one second after the view is built, a Timer asks
 * RemoteConfig for the pop configuration held by popManager. When popManager reports an update
 * through onConfigUpdated, the fragment shows the entry image and, on a background thread,
 * downloads three images before opening the pop page. onCreate must run first because popManager
 * is created there, and onDestroyView detaches the listener and cancels the timer.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.automatic.ui.AutoStopAppActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.recyclerview.ContentRecyclerView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.BatteryButton;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.LuckyMoneyPartyActivity;
import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoExplorerActivity;
import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoPopActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.AppCache;
import unnamed.ShortcutFadeAnimator;
import unnamed.MainCardAdapter;
import unnamed.CardSpacingDecoration;
import unnamed.PopConfigManager;
import unnamed.PopConfig;
import unnamed.PopImageCache;
import unnamed.ThreadUtils;
import unnamed.RemoteConfig;
import unnamed.BatteryUtil;
import unnamed.DefaultPrefs2;
import unnamed.StubReporter;
import unnamed.SleepManager;
import unnamed.BatteryState;
import unnamed.PowerStateManager;
import unnamed.RootHelper;
import unnamed.ServerHosts;

/**
 * 电池检测版页面内容, 实现了顶部的电池按钮,时间,百分比以及底部的RecyclerView
 */
public class MainFragment extends Fragment implements PopConfigManager.Listener {

    /**
     * Card list below the button; it also receives the scroll listener, button container and root
     * view from onCreateView.
     */
    protected ContentRecyclerView recyclerView;
    /**
     * Created in onCreateView; while null, updateBatteryStatus and refreshList do nothing.
     */
    protected MainCardAdapter adapter;
    /**
     * 开始优化按钮
     */
    private BatteryButton batteryButton;
    /**
     * 透明View变色
     */
    private View alphaView;
    private TextView statusText;
    /**
     * 悬浮时间显示
     */
    private TextView timeText;
    private ImageView redPacketEntry;
    /**
     * Shopping entry icon; stays hidden until its image loads in showTaobaoEntry.
     */
    private ImageView taobaoEntry;
    /**
     * Delays the config request by one second; replaced when onCreateView schedules a new request
     * and cancelled in onDestroyView.
     */
    private Timer timer;
    /**
     * Holds remote pop configuration, read under the keys "mainPagePopView" and "mainPagePop".
     */
    private PopConfigManager popManager;
    // 记录当前红包的显示状态
    private boolean redPacketVisible = false;
    /**
     * Kept outside the view so a rebuilt view starts with the entry shown if its image had loaded
     * before.
     */
    private boolean taobaoEntryVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so it outlives view rebuilds; showTaobaoEntry,
        // showPopPage and onDestroyView use it without a null check.
        popManager = new PopConfigManager();
    }


    /**
     * 更新电池状态
     *
     * @param batteryInfo 电池状态
     * @param boostValue  优化值
     * @param energy      剩余可用时间(分钟)
     */
    public void updateBatteryStatus(BatteryState batteryInfo, int boostValue, long energy) {

        // Returns quietly when called before onCreateView has found the views.
        if (batteryButton == null || statusText == null || timeText == null)
            return;

        if (adapter == null || batteryInfo == null) return;

        // The health field is used as the charge percent throughout this method.
        batteryButton.setChargePercent(batteryInfo.health);// 电池百分比
        // A boost value of 70 or more counts as good; the same threshold picks the button color
        // below, so text and color always agree.
        if (boostValue >= 70) {

            statusText.setText(getText(R.string.main_fragment_status_best));// 状态:耗电慢
        } else {

            statusText.setText(getText(R.string.main_fragment_status_bad));// 状态:耗电快
        }
        if (energy > 0) {// 剩余时间(分钟)

            // Splits minutes into hours and minutes, e.g. 135 gives hour 2 and min 15; 60 gives
            // hour 1 and min 0, so only the hour part is appended.
            long hour = energy / 60;
            long min = energy - (60 * hour);
            StringBuffer sb = new StringBuffer();
            if (hour > 0) {
                sb.append(getString(R.string.hour_format, hour));
            }

            if (min > 0) {
                sb.append(getString(R.string.min_format, min));
            }

            String result = getString(R.string.main_fragment_time, sb.toString());

            timeText.setText(result);
            timeText.setVisibility(View.VISIBLE);
        } else {
            // With no remaining time, a percent of 0 shows the time2 text and any other percent
            // hides the line; INVISIBLE keeps its space so the layout does not shift.
            if (batteryInfo.health == 0) {

                timeText.setText(getString(R.string.main_fragment_time2));
                timeText.setVisibility(View.VISIBLE);
            } else {

                timeText.setVisibility(View.INVISIBLE);
            }
        }

        // Passes the same battery state to the cards so they match the header.
        adapter.setBatteryInfo(batteryInfo);

        if (boostValue >= 70) {

            showSafeStatus();
        } else {

            showWarnStatus();
        }

        if (adapter != null && batteryInfo != null) {
            adapter.setUsagePercent(batteryInfo.health);
        }
    }

    public void showSafeStatus() {
        if (batteryButton != null) {
            batteryButton.setButtonSafeColor();
        }
    }

    public void showWarnStatus() {
        if (batteryButton != null) {
            batteryButton.setButtonWarnColor();
        }
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.refreshConsume();
        }
    }

    /**
     * 显示淘宝入口
     */
    public void showTaobaoEntry() {

        // The config is read twice and cast to EntryConfig, so the "mainPagePopView" key must hold
        // that type.
        if (popManager.getConfig("mainPagePopView") != null) {
            final PopConfig.EntryConfig entry = (PopConfig.EntryConfig) popManager.getConfig("mainPagePopView");
            // Skips work once the entry is visible, so repeated config updates do not reload the
            // image or reset the listener.
            if (entry.isValid() && taobaoEntry.getVisibility() != View.VISIBLE) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    //处理点击事件
                    taobaoEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the entry's target URL and title in the explorer activity,
                            // then reports the click only while still attached.
                            startActivity(TaobaoExplorerActivity.createIntent(entry.targetUrl, entry.title, false, false));
                            try {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    StubReporter.reportEvent(activity.getApplicationContext(), "taobao", "entry_home_click");
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    });
                    // 如果广告是图片展示
                    if (entry.showType == 1) {//只做图片格式
                        ImageLoader.with(activity).load(entry.imageUrl).into(new ImageTarget() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom from) {
                                // The entry is shown and the show event sent only after a non-null
                                // bitmap arrives; a failed load keeps it hidden.
                                if (bitmap != null) {
                                    taobaoEntry.setImageBitmap(bitmap);
                                    taobaoEntry.setVisibility(View.VISIBLE);
                                    // Remembered so onCreateView restores the visibility after the
                                    // view is rebuilt.
                                    taobaoEntryVisible = true;
                                    try {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            StubReporter.reportEvent(activity.getApplicationContext(), "taobao", "entry_home_show");
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 启动淘宝弹框
     */
    public void showPopPage() {
        FragmentActivity activity = getActivity();
        if (activity != null && popManager.getConfig("mainPagePop") != null) {
            final PopConfig.PopPageConfig pop = (PopConfig.PopPageConfig) popManager.getConfig("mainPagePop");
            // 已弹出过的不再弹出
            if (pop.isValid() && !pop.id.equals(DefaultPrefs2.getStringPref(activity, "sp_key_pop_taobao_page"))) {
                downloadAndShowPop(pop);
            }
        }
    }

    /**
     * 下载好3张图片之后再启动界面
     */
    private void downloadAndShowPop(final PopConfig.PopPageConfig pop) {
        // Network and file work run off the main thread; the activity start is handed back through
        // ThreadUtils.post.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url1 = new URL(pop.imageUrl);
                    URL url2 = new URL(pop.iconUrl);
                    URL url3 = new URL(pop.buttonUrl);
                    // Cache file names are the URL tail from the last slash onward, e.g.
                    // ".../a/b.png" gives "/b.png" inside CACHE_DIR.
                    File file1 = new File(PopImageCache.CACHE_DIR, pop.imageUrl.substring(pop.imageUrl.lastIndexOf("/")));
                    File file2 = new File(PopImageCache.CACHE_DIR, pop.iconUrl.substring(pop.iconUrl.lastIndexOf("/")));
                    File file3 = new File(PopImageCache.CACHE_DIR, pop.buttonUrl.substring(pop.buttonUrl.lastIndexOf("/")));

                    // Each image is fetched only when its cache file is missing, so a later pop
                    // with the same URLs needs no network.
                    if (!file1.exists()) { //这里先检查本地文件，如果不存在才下载
                        downloadFile(url1, file1);
                    }
                    if (!file2.exists()) {
                        downloadFile(url2, file2);
                    }
                    if (!file3.exists()) {
                        downloadFile(url3, file3);
                    }

                    // Reached even when a download failed, because downloadFile catches its own
                    // IOException; only exceptions thrown outside it, such as a malformed URL,
                    // skip the launch.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() { //启动
                            // The fragment may have been detached while downloading, in which case
                            // nothing is started.
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), TaobaoPopActivity.class);
                                intent.putExtra("Data", pop);
                                startActivity(intent);
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one image and writes it to file through PopImageCache; errors are logged and the
     * file is left absent.
     */
    private void downloadFile(URL url, File file) {
        HttpURLConnection conn = null;
        try {
            // The URL goes through ServerHosts.route before connecting, so the request may reach a
            // different address than the config named.
            conn = (HttpURLConnection) new URL(ServerHosts.route(url.toString())).openConnection();
            // 20 second connect timeout; no read timeout is set.
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("GET");
            InputStream inputStream = conn.getInputStream();
            try {
                // Only a 200 response is decoded and saved; HttpURLConnection usually throws from
                // getInputStream on error statuses, which lands in the catch.
                if (conn.getResponseCode() == 200) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    PopImageCache.saveBitmap(file, bitmap);
                }
            } finally {
                // Closed in finally so the stream is released even when decoding or saving throws.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) { // 初始化数据
        // Inflated without a parent, so the XML root's layout params are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.main_fragment, null);
        // 找到布局文件中的电池按钮,并设置显示百分比,充电消耗状态
        batteryButton = (BatteryButton) rootView.findViewById(R.id.main_fragment_button);
        batteryButton.setCallback(new BatteryButton.Callback() {

            @Override
            public void onAnimationStart() {
            }

            // Navigation happens when the button animation ends, not on the click itself.
            @Override
            public void onAnimationEnd() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Goes to the auto-stop screen only when the device is not rooted, runs API 18 or
                // newer, has the accessibility service enabled and has apps queued to stop;
                // otherwise opens the optimize screen.
                if (!RootHelper.isRooted() && Build.VERSION.SDK_INT >= 18 && Utils.isAccessibilityServiceEnabled(activity)
                        && !AppCache.getInstance().getAppsToStop().isEmpty()) {
                    Intent intent = new Intent(activity, AutoStopAppActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Started from the activity, so request code 205 comes back to the activity's
                    // onActivityResult, not this fragment's.
                    activity.startActivityForResult(new Intent(activity, MainOptActivity.class), 205);
                    StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "function5.0", "btn_onekey");
                }
            }
        });
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryButton.startAnimation();// 开始优化
            }
        });
        // red packet entry
        redPacketEntry = (ImageView) rootView.findViewById(R.id.red_packet_entry);
        // Applies a visibility set through setRedPacketVisible before the view existed.
        if (redPacketVisible) {
            redPacketEntry.setVisibility(View.VISIBLE);
        } else {
            redPacketEntry.setVisibility(View.GONE);
        }
        redPacketEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LuckyMoneyPartyActivity.class));
                StubReporter.reportEvent(getActivity(), "hongbao", "entry_click");
            }
        });
        // taobao entry
        taobaoEntry = (ImageView) rootView.findViewById(R.id.main_taobao_entry);
        if (taobaoEntryVisible) {
            taobaoEntry.setVisibility(View.VISIBLE);
        } else {
            taobaoEntry.setVisibility(View.GONE);
        }
        statusText = (TextView) rootView.findViewById(R.id.main_status_text);
        timeText = (TextView) rootView.findViewById(R.id.main_time);
        alphaView = rootView.findViewById(R.id.main_fragment_alpha_change);
        recyclerView = (ContentRecyclerView) rootView.findViewById(R.id.recyclerView);

        // Cards fade in and out over 200 ms when added or removed.
        ShortcutFadeAnimator animator = new ShortcutFadeAnimator(new AccelerateDecelerateInterpolator());
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);//设置动画

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());// RecyclerView关联的布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);// item的布局管理器:垂直

        adapter = new MainCardAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new CardSpacingDecoration(getActivity()));

        // The list reports an alpha while scrolling, which is applied directly to the overlay
        // view.
        recyclerView.setOnScrolledListener(new ContentRecyclerView.OnScrolledListener() {
            @Override
            public void onScrolled(float alpha) {
                alphaView.setAlpha(alpha);
            }
        });

        View buttonRoot = rootView.findViewById(R.id.main_fragment_other_container);
        recyclerView.setButtonRoot(buttonRoot);// 设置按钮的根布局
        recyclerView.setParent(rootView);

        // Initial figures: total remaining minutes, the sleep score used as the boost value, and
        // the current battery state.
        long time = PowerStateManager.getTotalEnergy();// (分钟)
        int percent = SleepManager.getInstance().getScore();
        BatteryState info = BatteryUtil.readBatteryStatus();

        updateBatteryStatus(info, percent, time);// 初始化手机的状态: 更新数据

        // The config request is only scheduled while the shopping entry is hidden; a rebuilt view
        // that already shows it skips the request.
        if (taobaoEntry.getVisibility() != View.VISIBLE) {
            // Cancels a timer left from an earlier view so only one request is pending.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the work is handed to
                    // ThreadUtils.post.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Below API 14 no request is made and the entries never appear.
                            if (Build.VERSION.SDK_INT >= 14) {
                                List managers = new ArrayList<>();
                                managers.add(popManager);
                                // Registers this fragment so onConfigUpdated fires when the
                                // response arrives; onDestroyView removes it.
                                popManager.addListener(MainFragment.this);
                                RemoteConfig.requestCommonParams(managers);
                            }
                        }
                    });
                }
            }, 1000);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the flag even before the view exists, and updates the icon at once when it does.
     */
    public void setRedPacketVisible(boolean visible) {
        this.redPacketVisible = visible;
        if (redPacketEntry != null) {
            if (visible) {
                redPacketEntry.setVisibility(View.VISIBLE);
            } else {
                redPacketEntry.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigUpdated() {
        showTaobaoEntry();
        showPopPage();
    }

    @Override
    public void onDestroyView() {
        // Removing the listener and cancelling the timer keeps late config callbacks and pending
        // requests from touching views that are being released.
        popManager.removeListener(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }
}
