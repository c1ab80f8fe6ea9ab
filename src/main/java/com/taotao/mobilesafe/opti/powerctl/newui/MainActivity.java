/*
 * Runs the app's main screen: a tabbed pager of main, power-save, charge and cooling fragments
 * under a recolorable top background, a fading middle background and a side drawer. onCreate
 * builds the views, registers with NotiManager, acts on the launch intent and may start an
 * UpdateChecker run. onResume refreshes energy totals, the red-envelope entry, the backgrounds and
 * the fragments. Results from launched screens come back through onActivityResult and trigger
 * further refreshes. currentPage, updated while swiping, decides which background rules apply, and
 * every fragment update goes through the references cached in MainAdapter.
 */
package com.taotao.mobilesafe.opti.powerctl.newui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.setting.PowerSetting;
import com.taotao.mobilesafe.opti.powerctl.base.view.MainPageTitleBar;
import com.taotao.mobilesafe.opti.powerctl.game.WebPlayGameActivity;
import com.taotao.mobilesafe.opti.powerctl.headlines.RecommendNewsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.ChargeFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.CoolingFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.MainFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.PowerSaveFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.view.ActionBarDrawerToggle;
import com.taotao.mobilesafe.opti.powerctl.newui.view.BackgroundView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.DrawerArrowDrawable;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.LuckyMoneyPartyActivity;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.MyMoneyActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import unnamed.ActivityIntentChecker;
import unnamed.ActivityLoader;
import unnamed.BatteryState;
import unnamed.BatteryStatusManager;
import unnamed.BatteryUtil;
import unnamed.CardLoader;
import unnamed.CommonDialog;
import unnamed.Converter;
import unnamed.DefaultPrefs2;
import unnamed.DeviceUtils;
import unnamed.LoadingDialog;
import unnamed.ModuleConfig;
import unnamed.NotiManager;
import unnamed.NotificationBarHelper;
import unnamed.PackageUtils;
import unnamed.PowerStateManager;
import unnamed.ProcessKiller;
import unnamed.SleepManager;
import unnamed.StatusInfo;
import unnamed.StubReporter;
import unnamed.ThreadUtils;
import unnamed.UpdateChecker;
import unnamed.ViewConfig;
import unnamed.WithdrawApi;

/**
 * Each implemented listener feeds one path: drawer events keep drawerOpen for back handling,
 * clicks come from the title-bar and settings buttons, UpdateChecker results arrive in
 * onUpdateResult, and NotiManager reports item additions to onAdded.
 */
public class MainActivity extends BaseActivity
        implements DrawerLayout.DrawerListener, View.OnClickListener, UpdateChecker.UpdateCallback, NotiManager.ActionListener, NotiManager.ConfigListener {

    /**
     * Top background, colored safe or danger by the score or, on page 3, by battery temperature;
     * it also follows the pager's scroll offset.
     */
    private BackgroundView backgroundView;
    /**
     * Middle background, colored by running-task count; its alpha is faded between pages 0 and 1
     * and is fully opaque only when resting on page 1.
     */
    private BackgroundView middleBackgroundView;
    /**
     * Holds the only references to the page fragments; every refresh path null-checks it and the
     * fragment it returns.
     */
    private MainAdapter mainAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPageTitleBar titleBar;
    private DrawerLayout drawerLayout;
    /**
     * Set only by onDrawerOpened and onDrawerClosed, and read by onBackPressed.
     */
    private boolean drawerOpen;
    private DrawerArrowDrawable drawerArrowDrawable;
    private MainHandler handler;
    /**
     * Update checker whose result comes back through onUpdateResult; its listener is detached in
     * onDestroy so no result reaches a destroyed activity.
     */
    private UpdateChecker autoStopHelper;

    private NotiManager adHelper = null;

    /**
     * Index of the page last reported by onPageScrolled; page 2 skips score coloring of the top,
     * and page 3 adds temperature coloring.
     */
    private int currentPage = 0;
    /**
     * If this dialog is still showing when a result arrives, onUpdateResult treats the check as
     * manual and always reports the outcome.
     */
    private LoadingDialog updateDialog = null;

    /**
     * 返回时打开 MyMoneyActivity 的请求码
     */
    private final int myMoneyRequestCode = 203;

    /**
     * The handler is created after the views and before the NotiManager listener is registered,
     * because onAdded posts to the handler and would fail on a null handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        handler = new MainHandler(this);

        adHelper = NotiManager.Factory.create(this);

        // Only item id 18 is mapped to this activity, and onAdded reacts only to that id.
        HashMap<Integer, NotiManager.ActionListener> listeners = new HashMap<>();
        listeners.put(18, this);
        adHelper.setListener(this);
        adHelper.setItems(listeners);

        ModuleConfig config = ModuleConfig.getInstance();

        if (config.getShortcutModuleState().isEnabled()) {
            Utils.createLauncherShortcut(getApplication());
        }

        // Handles the launch intent here; intents delivered later to the running instance go
        // through onNewIntent instead.
        handleIntent(getIntent());

        StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "run5.0", "open");

        autoStopHelper = new UpdateChecker();
        autoStopHelper.setListener(this);

        // The auto-stop check runs only when the preference is on, and then only on a fresh start
        // or a restore from state saved by onSaveInstanceState, which always writes
        // MainActivityKilled as true.
        if (DefaultPrefs2.getBooleanPref(this, "sp_key_show_auto_stop_dialog", false)) {
            if (savedInstanceState == null || savedInstanceState.getBoolean("MainActivityKilled")) {
                autoStopHelper.check();
            }
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is removed from the held intent before installing, so later reads of
            // getIntent() in this instance no longer see it; the install runs only if the file
            // path exists.
            String apkPath = intent.getStringExtra("CLICK_TO_INSTALL_ADS_KEY");
            if (apkPath != null) {
                intent.removeExtra("CLICK_TO_INSTALL_ADS_KEY");
                if (DeviceUtils.pathExists(apkPath)) {
                    PackageUtils.installApk(MainActivity.this, apkPath);
                }
            }
        }
    }

    /**
     * Reads the battery state, score and total energy once and pushes them to each attached
     * fragment, then recolors the backgrounds through refreshStatus.
     */
    private void refreshFragments() {
        MainFragment mainFragment = mainAdapter.getMainFragment();
        BatteryState batteryStatus = BatteryStatusManager.getBatteryState();
        int score = SleepManager.getInstance().getScore();
        long totalSavingMA = PowerStateManager.getTotalEnergy();

        // A missing cached state, or one whose health is 0, is replaced by a direct read through
        // BatteryUtil.
        if (batteryStatus == null || batteryStatus.health == 0) {
            batteryStatus = BatteryUtil.readBatteryStatus();
        }
        // A fragment can be null before the pager first creates its page, or created but not yet
        // attached; both cases are skipped.
        if (mainFragment != null && mainFragment.isAdded()) {
            mainFragment.updateBatteryStatus(batteryStatus, score, totalSavingMA);
        }
        ChargeFragment chargeFragment = mainAdapter.getChargeFragment();
        if (chargeFragment != null && chargeFragment.isAdded()) {
            chargeFragment.onBatteryStatus(batteryStatus);
        }
        CoolingFragment coolingFragment = mainAdapter.getCoolingFragment();
        if (coolingFragment != null && coolingFragment.isAdded()) {
            coolingFragment.onBatteryStatus(batteryStatus);
        }

        refreshStatus();
    }

    /**
     * Recolors the top by score, the middle by running-task count and, only on page 3, the top
     * again by temperature. On page 3 the temperature color is applied last, so it replaces the
     * score color.
     */
    private void refreshStatus() {
        //更新评分
        int score = SleepManager.getInstance().getScore();
        updateScoreBackground(score);

        // 更新运行进程数目的背景
        int taskCount = ProcessKiller.getInstance().countRunningTasks();
        updateMiddleBackground(taskCount);

        if (currentPage == 3) {// 更新顶部背景
            updateTopBackground();
        }
    }


    /**
     * Skipped on page 2. A score of 70 shows the safe color and safe status, and 69 shows the
     * danger color and warning status.
     */
    private void updateScoreBackground(int score) {
        if (currentPage != 2) {
            MainFragment mainPageFragment = mainAdapter.getMainFragment();
            if (score >= 70) {
                setTopSafeColor();
                if (mainPageFragment != null && mainPageFragment.isAdded()) {
                    mainPageFragment.showSafeStatus();
                }
            } else {
                setTopDangerColor();
                if (mainPageFragment != null && mainPageFragment.isAdded()) {
                    mainPageFragment.showWarnStatus();
                }
            }

        }
    }

    /**
     * More than two running tasks counts as danger: 3 turns the middle danger-colored, and 2 keeps
     * it safe.
     */
    private void updateMiddleBackground(int runningCount) {
        if (runningCount > 2) {
            setMiddleDangerColor();
        } else {
            setMiddleSafeColor();
        }
    }

    /**
     * A temperature of 35 or more shows danger and 34 shows safe; with no cached battery state the
     * top falls back to safe.
     */
    private void updateTopBackground() {
        BatteryState batteryStatus = BatteryStatusManager.getBatteryState();
        if (batteryStatus != null) {
            if (batteryStatus.temperature >= 35) {
                setTopDangerBackground();
            } else {
                setTopSafeBackground();
            }
        } else {
            setTopSafeBackground();
        }
    }

    private void setTopSafeColor() {
        backgroundView.setMyBackgroundColor(getResources().getColor(R.color.safe_color));
    }

    private void setTopDangerColor() {
        backgroundView.setBackgroundColor(getResources().getColor(R.color.dangerous_color));
    }

    private void setMiddleSafeColor() {
        middleBackgroundView.setBackgroundColor(getResources().getColor(R.color.safe_color));
    }


    private void setMiddleDangerColor() {
        middleBackgroundView.setBackgroundColor((getResources().getColor(R.color.dangerous_color)));
    }

    /**
     * Used when pages 1 and 2 are selected, which always show the safe top color whatever the
     * score.
     */
    private void showSafeBackgroundForTab() {
        backgroundView.setMyBackgroundColor(getResources().getColor(R.color.safe_color));
    }

    private void setTopSafeBackground() {
        backgroundView.setMyBackgroundColor(getResources().getColor(R.color.safe_color));
    }

    private void setTopDangerBackground() {
        backgroundView.setMyBackgroundColor(getResources().getColor(R.color.dangerous_color));
    }

    /**
     * Wires the drawer, title bar, pager, tabs and backgrounds; the drawer can only be opened
     * through the title bar's left button.
     */
    private void initViews() {
        drawerOpen = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so an edge swipe cannot open the drawer; openDrawer from the button still
        // works.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        titleBar = (MainPageTitleBar) findViewById(R.id.main_title_bar);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        titleBar.setTitle(getString(R.string.app_name));

        titleBar.setRightFirstBtnDrawable(R.drawable.setting_icon);
        titleBar.setRightFirstBtnOnClick(this);
        findViewById(R.id.main_right_second_btn).setOnClickListener(this);


        // Forces left-to-right layout so the arrow animates the same way whatever the locale's
        // direction.
        drawerArrowDrawable = new DrawerArrowDrawable(MainActivity.this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };

        // The toggle animates the arrow on the left title button. syncState makes the drawable
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, drawerArrowDrawable, titleBar.getLeftFirstBtn());
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(this);
        drawerToggle.syncState();

        mainAdapter = new MainAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mainAdapter);
        // Keeps three pages on each side of the current one attached, so the fragments the adapter
        // caches are not torn down when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager rests exactly on a page; the backgrounds only
                // follow it while it is between pages.
                if (positionOffset != 0) {
                    backgroundView.setPageOffset(positionOffset, position);
                    middleBackgroundView.setPageOffset(positionOffset, position);
                }
                // currentPage changes here during the scroll rather than in onPageSelected.
                // Arriving at page 0 reapplies the score color that pages 1 and 2 overwrote.
                if (currentPage != position) {
                    if (position != 1 && position == 0) {
                        int score = SleepManager.getInstance().getScore();
                        updateScoreBackground(score);
                    }
                    currentPage = position;
                }

                // Swiping from page 0 toward 1 fades the middle in (offset 0.3 gives alpha 0.3),
                // and from page 1 toward 2 fades it out (offset 0.3 gives 0.7); other positions
                // leave it as it is.
                switch (position) {
                    case 0:
                        middleBackgroundView.setAlpha(positionOffset);
                        break;
                    case 1:
                        middleBackgroundView.setAlpha(1 - positionOffset);
                        break;
                }

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 2) {
                    showSafeBackgroundForTab();
                    StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "function5.0", "tab3");
                }
                if (position == 1) {
                    showSafeBackgroundForTab();
                    StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "function5.0", "tab2");
                }

                if (position == 3) {
                    updateTopBackground();
                    StubReporter.reportEvent(getApplicationContext(), "function5.0", "tab4");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, the alpha snaps to 1 on page 1 and to 0 elsewhere,
                // clearing any partial fade left by an unfinished swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentPage == 1) {
                        middleBackgroundView.setAlpha(1);
                    } else {
                        middleBackgroundView.setAlpha(0);
                    }
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        backgroundView = (BackgroundView) findViewById(R.id.bk_view);
        // Both backgrounds start safe, and the middle one starts hidden until page 1 is reached.
        backgroundView.setMyBackgroundColor(getResources().getColor(R.color.safe_color));

        middleBackgroundView = (BackgroundView) findViewById(R.id.middle_bg);
        middleBackgroundView.setBackgroundResource(R.color.safe_color);
        middleBackgroundView.setAlpha(0);

        // The settings button shares this activity's onClick dispatch with the title-bar buttons.
        View settingButton = findViewById(R.id.settings);
        settingButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MainActivityKilled", true);
    }

    @Override
    public void onAdded(int id, ViewConfig ViewConfig) {
        if (id == 18) {
            handler.removeMessages(1);
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message, 500);
        }
    }

    @Override
    public void onRemoved(int id, ViewConfig ViewConfig) {
    }

    @Override
    public void onChanged(ViewConfig ViewConfig) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                openSettings();
                break;
            case R.id.main_right_first_btn:
                openSettings();
                break;
            case R.id.main_right_second_btn:
                openNewsPage();
                break;
            case R.id.main_right_third_btn:
                onExtraButtonClick();
                break;
            default:
        }
    }

    private void openSettings() {
        startActivity(new Intent(this, PowerSetting.class));
    }

    private void openNewsPage() {
        StubReporter.reportEvent(getApplicationContext(), "function5.0", "news_show");
        startActivity(new Intent(this, RecommendNewsActivity.class));
    }

    private void onExtraButtonClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 更新省电量
        PowerStateManager.refreshEnergy();

        // 检查红包开关
        checkRedEnvelopeEntry();

        // 更新顶部状态
        refreshStatus();

        // 更新用户分数以及电池温度

        if (mainAdapter != null && mainAdapter.getMainFragment() != null) {
            long totalSavingEnergy = PowerStateManager.getTotalEnergy();
            int score = SleepManager.getInstance().getScore();
            BatteryState batteryState = BatteryStatusManager.getBatteryState();
            MainFragment mainPageFragment = mainAdapter.getMainFragment();
            if (mainPageFragment != null && mainPageFragment.isAdded()) {
                mainAdapter.getMainFragment().updateBatteryStatus(batteryState, score, totalSavingEnergy);
            }
        }

        if (mainAdapter != null && mainAdapter.getCoolingFragment() != null) {
            BatteryState mBatteryState = BatteryStatusManager.getBatteryState();
            CoolingFragment coolingFragment = mainAdapter.getCoolingFragment();
            if (coolingFragment != null && coolingFragment.isAdded()) {
                mainAdapter.getCoolingFragment().onBatteryStatus(mBatteryState);
            }
        }
    }


    /**
     * 检查是否需要显示红包活动入口
     */
    private void checkRedEnvelopeEntry() {
        ActivityLoader.loadActivityAsync(getApplicationContext(), new Converter<WithdrawApi.OnlineActivityInfo, Void>() {
            @Override
            public Void convert(final WithdrawApi.OnlineActivityInfo info) {
                // destroyed is set in onDestroy, so a result that arrives after teardown is
                // dropped. runOnUiThread makes sure the fragment is touched on the main thread
                // whatever thread delivers the result.
                if (!destroyed) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info != null) {
                                if (mainAdapter != null && mainAdapter.getMainFragment() != null) {
                                    mainAdapter.getMainFragment().setRedPacketVisible(true);
                                    StubReporter.reportEvent(getApplicationContext(), "hongbao", "entry_show");
                                }
                            } else {
                                if (mainAdapter != null && mainAdapter.getMainFragment() != null) {
                                    mainAdapter.getMainFragment().setRedPacketVisible(false);
                                }
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A notification intent only collapses the notification bar. Otherwise the action is matched
     * case-insensitively, except jump_to_game_action, which must match exactly. The power-save,
     * settings and game actions open their screens after 800 ms through ThreadUtils, and the
     * red-envelope action runs at once.
     */
    public void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        if (NotificationBarHelper.isNotificationIntent(intent)) {
            NotificationBarHelper.collapse();
        } else {
            String action = intent.getAction();
            if (action != null && "ACTION_EXECUTE_POWER_SAVE".equalsIgnoreCase(action)) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 205 makes onActivityResult refresh the status, the
                        // fragments and the power-save switch when the screen returns OK.
                        startActivityForResult(new Intent(MainActivity.this, MainOptActivity.class), 205);
                    }
                }, 800);
            } else if (action != null && "ACTION_SHOW_SETTING".equalsIgnoreCase(action)) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, PowerSetting.class));
                    }
                }, 800);
            } else if (action != null && "RED_ENVELOPE_PUSH_ACTION".equalsIgnoreCase(action)) {
                // The id is read before the action is cleared. Clearing the action keeps a later
                // pass over the same intent object from opening the party page again. An intent
                // that fails the check gets a cancelable dialog whose link only dismisses it.
                final String activityId = intent.getStringExtra("ACTIVITY_ID");
                if (ActivityIntentChecker.handleActivityIntent(intent)) {
                    intent.setAction(null);
                    Intent i = new Intent();
                    i.putExtra("ACTIVITY_ID", activityId);
                    i.setClass(this, LuckyMoneyPartyActivity.class);
                    startActivity(i);
                } else {
                    final CommonDialog dialog = new CommonDialog(this);
                    dialog.setContentView(R.layout.red_envelope_push_invalid);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else if (action != null && "jump_to_game_action".equals(action)) {
                // Captured as final for the delayed runnable; it is null if the extra is absent
                // and is forwarded unchanged.
                final String gameUrl = intent.getStringExtra("game_url");
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this, WebPlayGameActivity.class);
                        intent.putExtra("game_url", gameUrl);
                        startActivity(intent);
                    }
                }, 800);
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        adHelper.clear();
        autoStopHelper.setListener(null);
        CardLoader.getInstance().cancelTask();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }


    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && data != null) {
                boolean isSaving = data.getBooleanExtra("EXTRA_LOCK_SCREEN_SAVE_STATUS", false);
                if (mainAdapter != null && mainAdapter.getPowerSaveFragment() != null) {
                    mainAdapter.getPowerSaveFragment().setSaveEnabled(isSaving);
                }
            } else if (requestCode == 2 && data != null) {
                boolean isLowBatterySaving = data.getBooleanExtra("EXTRA_LOW_POWER_AUTO_SAVE_STATUS", false);
                boolean isScheduleSaving = data.getBooleanExtra("EXTRA_SCHEDULE_AUTO_SAVE_STATUS", false);
                if (mainAdapter != null && mainAdapter.getPowerSaveFragment() != null) {
                    mainAdapter.getPowerSaveFragment().setSaveEnabledWithAnimation(isLowBatterySaving, isScheduleSaving);
                }
            } else if (requestCode == 205) {
                refreshStatus();
                refreshFragments();
                // After optimization, the power-save switch is set from Utils.isRemoteEnabled
                // rather than from the returned data, which this branch does not read.
                boolean isSaving = Utils.isRemoteEnabled();
                if (mainAdapter != null && mainAdapter.getPowerSaveFragment() != null) {
                    mainAdapter.getPowerSaveFragment().setSaveEnabled(isSaving);
                }
            } else if (requestCode == 204) {
                refreshAll();
            } else if (requestCode == 206) {
                if (mainAdapter != null && mainAdapter.getMainFragment() != null) {
                    mainAdapter.getMainFragment().refreshList();
                }
            }
        }

        if (requestCode == myMoneyRequestCode) {
            Intent intent = new Intent();
            intent.setClass(this, MyMoneyActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Energy is refreshed first so that refreshFragments reads current totals.
     */
    public void refreshAll() {
        PowerStateManager.refreshEnergy();
        refreshStatus();
        refreshFragments();
    }

    @Override
    public void onUpdateResult(StatusInfo info) {
        boolean needShow = false;
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            needShow = true;
            if (info == null) {
                Toast.makeText(this, R.string.update_manual_fail, Toast.LENGTH_SHORT).show();
            } else {
                if (!info.getEnabled()) {
                    Toast.makeText(this, R.string.no_update, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // 手动检查、非用户选择不再提示的版本或强制弹窗时才弹窗
        if (info != null) {
            if (info.getEnabled()) {
                if (!needShow) {
                    //不强制弹窗
                    if (info.getTemperature() == autoStopHelper.getNoShowDialogVerCode()// 用户选择不显示
                            && info.getLevel() != 1// 不强制显示
                            ) {
                        return;
                    }
                }
                onUpdateInfo(info);
            }
        }
    }

    private void onUpdateInfo(StatusInfo info) {
    }

    /**
     * Caches one fragment per position: 0 is main, 1 is power-save, 2 is charge, and every other
     * position is cooling.
     */
    public class MainAdapter extends FragmentPagerAdapter {

        private String[] pageTitles;

        private MainFragment mainFragment;
        private PowerSaveFragment powerSaveFragment;
        private ChargeFragment chargeFragment;
        private CoolingFragment coolingFragment;

        public MainAdapter(FragmentManager fm) {
            super(fm);
            pageTitles = getResources().getStringArray(R.array.first_page_tab_title);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
         * position; it creates the fragment once and reuses the cached one afterwards.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                if (mainFragment == null) {
                    mainFragment = MainFragment.newInstance();
                }
                fragment = mainFragment;
            } else if (position == 1) {
                if (powerSaveFragment == null) {
                    powerSaveFragment = PowerSaveFragment.newInstance();
                }
                fragment = powerSaveFragment;
            } else if (position == 2) {
                if (chargeFragment == null) {
                    chargeFragment = ChargeFragment.newInstance();
                }
                fragment = chargeFragment;
            } else {
                if (coolingFragment == null) {
                    coolingFragment = CoolingFragment.newInstance();
                }
                fragment = coolingFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mainFragment = (MainFragment) item;
            } else if (position == 1) {
                powerSaveFragment = (PowerSaveFragment) item;
            } else if (position == 2) {
                chargeFragment = (ChargeFragment) item;
            } else {
                coolingFragment = (CoolingFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        public MainFragment getMainFragment() {
            return mainFragment;
        }

        public PowerSaveFragment getPowerSaveFragment() {
            return powerSaveFragment;
        }

        public ChargeFragment getChargeFragment() {
            return chargeFragment;
        }

        public CoolingFragment getCoolingFragment() {
            return coolingFragment;
        }
    }

    /**
     * Delivers the delayed refresh posted by onAdded; message 1 calls refreshFragments while the
     * weakly held activity is still reachable.
     */
    class MainHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity mainActivity) {
            super();
            activityRef = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference is cleared once the activity has been collected, and the message
            // is then ignored.
            MainActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        refreshFragments();
                        break;
                }
            }
        }
    }
}
