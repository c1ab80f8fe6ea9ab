/*
 * Builds the screen shown after an optimization run. It is a news ListView whose header holds
 * quick-setting switches, up to five promotion cards, a deep-save entry and a float-ball toggle.
 * Callers set the boost time, title visibility and card data before the view is created, because
 * onCreateView reads those fields once. Every click goes through onClick, which dispatches by view
 * id to toggles that read the current PowerMode, flip one field, apply it and copy the result into
 * the switch's selected state. The float-ball flow passes through usage-access and
 * overlay-permission dialogs and resumes in onActivityResult under request code 10011.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.floatball.FloatBallService;
import com.taotao.mobilesafe.opti.powerctl.game.WebPlayGameActivity;
import com.taotao.mobilesafe.opti.powerctl.headlines.NewsActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.DeepPowerSaveActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CardListLoader;
import unnamed.CardListLoader.CardItem;
import unnamed.CommonDialog;
import unnamed.DefaultPrefs;
import unnamed.DownloadInfo;
import unnamed.DownloadStatusHelper;
import unnamed.DownloadTaskManager;
import unnamed.ImageLoader;
import unnamed.NewsAdapter;
import unnamed.NewsItem;
import unnamed.NewsLoader;
import unnamed.NewsUrls;
import unnamed.BatteryInfo;
import unnamed.NotiManager;
import unnamed.PackageUtils;
import unnamed.PowerConfig;
import unnamed.PowerMode;
import unnamed.PowerModeManager;
import unnamed.PromotionGate;
import unnamed.StubReporter;
import unnamed.TrashDisplayUtils;
import unnamed.ViewConfig;

/**
 * The fragment is its own click listener and its own NotiManager listener, so switch clicks and
 * configuration callbacks all land on this instance.
 */
public class OptimizeResultFragment extends Fragment implements OnClickListener, NotiManager.ActionListener,
        NotiManager.ConfigListener {

    /**
     * Each switch view's selected state mirrors the matching device setting and is rewritten after
     * every toggle or refresh.
     */
    private View wifiSwitch, gpsSwitch, vibrateSwitch, rotateSwitch, bluetoothSwitch, floatBallSwitch, autoSaveView,
            syncSwitch;
    /**
     * Read only inside onCreateView, so changing it after the view exists does not affect the
     * title already shown.
     */
    private boolean boostTitleVisible = true;
    private ListView newsList;

    private NewsLoader newsLoader;
    private NewsAdapter adAdapter;
    private View newsPromotionView;
    /**
     * switchViews order (bluetooth, gps, vibrate, wifi, sync, rotate) must match the order of the
     * state list built in refreshSwitchStates. cardViews index i matches card i of resultData and
     * the position passed to onCardClicked.
     */
    private ArrayList<View> switchViews, cardViews;
    private View floatBallRoot, deepCleanRoot;
    /**
     * Shown only when non-empty; otherwise the layout's own text stays.
     */
    private String boostTime;
    /**
     * Cards are filled only if this was set before onCreateView and the loader reports it has
     * finished.
     */
    private CardListLoader resultData;

    /**
     * Created in initManagers and released in onDestroyView, so it lives exactly as long as the
     * view.
     */
    private NotiManager taskManager = null;
    private BatteryInfo optimizeHelper = null;
    private PowerConfig ruleManager = null;

    public static OptimizeResultFragment newInstance() {
        OptimizeResultFragment fragment = new OptimizeResultFragment();
        return fragment;
    }

    public OptimizeResultFragment() {
    }

    /**
     * Callable only after onCreateView has assigned deepCleanRoot.
     */
    public void hideDeepCleanRoot() {
        deepCleanRoot.setVisibility(View.GONE);
    }

    /**
     * Callable only after onCreateView has assigned floatBallRoot; onCreateView itself calls it
     * when the row should not appear.
     */
    public void hideFloatBallRoot() {
        floatBallRoot.setVisibility(View.GONE);
    }

    /**
     * The null check lets callers use this before the view is built; in that case the call does
     * nothing.
     */
    public void setFloatBallSelected(boolean selected) {
        if (floatBallSwitch != null) {
            floatBallSwitch.setSelected(selected);
        }
    }

    public void setBoostTime(String boostTime) {
        this.boostTime = boostTime;
    }

    public void setBoostTitleVisible(boolean visible) {
        this.boostTitleVisible = visible;
    }

    /**
     * Must be called before onCreateView, which is the only place the cards are rendered from this
     * loader.
     */
    public void setResultData(CardListLoader loader) {
        this.resultData = loader;
    }

    /**
     * Returns silently until onCreateView has built the loader, adapter and promotion view. If
     * news has arrived it goes to the adapter; otherwise the news entry in the header is hidden.
     */
    public void refreshNewsList() {
        if (newsLoader == null || adAdapter == null || newsPromotionView == null) {
            return;
        }
        if (newsLoader.isLoaded()) {
            adAdapter.updateNews(newsLoader.getNews());
        } else {
            newsPromotionView.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.opt_result_promption_layout, null);
        View headerView = inflater.inflate(R.layout.opt_result_top_layout, null);
        // Loading starts here, but the list stays empty until refreshNewsList copies the loaded
        // news into the adapter.
        newsLoader = new NewsLoader(NewsUrls.getBaseUrl());
        newsLoader.load();
        newsList = (ListView) rootView.findViewById(R.id.clear_news_list);
        // The header is added before setAdapter, which older ListView versions require.
        newsList.addHeaderView(headerView);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because a header is present, getAdapter returns the header-wrapping adapter. For
                // the header row it yields null, so the null check skips header clicks and only
                // news items open the browser.
                NewsItem item = (NewsItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    startActivity(LudashiBrowserActivity.createIntent(item.getUrl(), false));
                    StubReporter.reportEvent(getActivity(), "flow_ad_click", item.getId());
                }
            }
        });
        newsPromotionView = headerView.findViewById(R.id.clear_news_promotion);
        newsPromotionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
                startActivity(newsIntent);
            }
        });
        // Starts with no data; refreshNewsList supplies the news list later.
        adAdapter = new NewsAdapter(getActivity().getLayoutInflater(), null);
        newsList.setAdapter(adAdapter);

        View boostTitleView = headerView.findViewById(R.id.bottom_result_boost_title);
        boostTitleView.setVisibility(boostTitleVisible ? View.VISIBLE : View.GONE);

        TextView boostTimeView = (TextView) headerView.findViewById(R.id.bottom_result_boost_time);
        if (!TextUtils.isEmpty(boostTime)) {
            boostTimeView.setText(boostTime);
        }

        floatBallRoot = rootView.findViewById(R.id.float_ball_root);
        floatBallSwitch = rootView.findViewById(R.id.switch_floatball);
        floatBallSwitch.setOnClickListener(this);
        // Defaults to true, so a user who never set the preference counts as having the float ball
        // on.
        boolean isFloatBallOpen = (DefaultPrefs.getInstance().getBoolean("sp_key_float_ball_switch", true));
        floatBallSwitch.setSelected(isFloatBallOpen);
        // The enable row stays visible only off MIUI while the float ball is off.
        if (Utils.isMiui() || isFloatBallOpen) {
            hideFloatBallRoot();
        }

        bluetoothSwitch = rootView.findViewById(R.id.switch_bluetooth);
        gpsSwitch = headerView.findViewById(R.id.switch_pgs);
        vibrateSwitch = headerView.findViewById(R.id.switch_vibrate);
        wifiSwitch = headerView.findViewById(R.id.switch_wifi);
        rotateSwitch = headerView.findViewById(R.id.switch_rotate);
        syncSwitch = headerView.findViewById(R.id.switch_sync);

        bluetoothSwitch.setOnClickListener(this);
        gpsSwitch.setOnClickListener(this);
        vibrateSwitch.setOnClickListener(this);
        wifiSwitch.setOnClickListener(this);
        syncSwitch.setOnClickListener(this);
        rotateSwitch.setOnClickListener(this);
        // The five cards are collected in fixed slot order so list index, card index and the click
        // position all agree.
        cardViews = new ArrayList<View>();
        View card1 = headerView.findViewById(R.id.card_pos_1);
        View switch1 = card1.findViewById(R.id.switch_pos_1);
        switch1.setOnClickListener(this);
        cardViews.add(card1);

        View card2 = headerView.findViewById(R.id.card_pos_2);
        View switch2 = card2.findViewById(R.id.switch_pos_2);
        switch2.setOnClickListener(this);
        cardViews.add(card2);

        View card3 = headerView.findViewById(R.id.card_pos_3);
        View switch3 = card3.findViewById(R.id.switch_pos_3);
        switch3.setOnClickListener(this);
        cardViews.add(card3);

        View card4 = headerView.findViewById(R.id.card_pos_4);
        View switch4 = card4.findViewById(R.id.switch_pos_4);
        switch4.setOnClickListener(this);
        cardViews.add(card4);

        View card5 = headerView.findViewById(R.id.card_pos_5);
        View switch5 = card5.findViewById(R.id.switch_pos_5);
        switch5.setOnClickListener(this);
        cardViews.add(card5);
        // Only the first five cards are rendered, and a card is made visible only after it is
        // filled. For example, with three loaded cards, slots 1 to 3 are filled and shown, and
        // slots 4 and 5 are left as the layout defines them.
        if (resultData != null && resultData.isFinished()) {
            ArrayList<CardItem> cards = resultData.getCards();
            if (cards != null && cards.size() > 0) {
                for (int i = 0; i < cards.size() && i < 5; i++) {
                    CardItem item = cards.get(i);
                    if (item != null) {
                        View card = cardViews.get(i);
                        if (card != null) {
                            TextView cardName = (TextView) card.findViewById(R.id.card_name);
                            cardName.setText(item.cardTitle);
                            ImageView cardIcon = (ImageView) card.findViewById(R.id.card_icon);
                            ImageLoader.with(getActivity()).load(item.cardIcon).placeholder(R.drawable.default_icon)
                                    .into(cardIcon);

                            TextView cardDesc = (TextView) card.findViewById(R.id.card_desc);
                            cardDesc.setText(item.cardDesc);

                            TextView cardButton = (TextView) card.findViewById(R.id.card_button);
                            cardButton.setText(item.cardButtonTitle);
                            card.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        deepCleanRoot = headerView.findViewById(R.id.deep_clean_root);
        headerView.findViewById(R.id.switch_deep_clean).setOnClickListener(this);

        // One snapshot of the current mode drives the bluetooth, vibrate, wifi and sync switches.
        // GPS and rotate come from optimizeHelper in refreshSwitchStates.
        PowerMode mode = new PowerModeManager().buildCurrentMode(getActivity());

        bluetoothSwitch.setSelected(mode.bluetoothOn);
        // Vibrate mode 0 shows as off; any other value shows as on.
        vibrateSwitch.setSelected(!(mode.vibrateMode == 0));
        wifiSwitch.setSelected(mode.wifiOn);
        syncSwitch.setSelected(mode.syncOn);

        // Hidden here; refreshSwitchStates(true) shows it again if at least one setting is on.
        autoSaveView = headerView.findViewById(R.id.low_power_auto_save);
        autoSaveView.setVisibility(View.GONE);

        switchViews = new ArrayList<View>();
        switchViews.add(headerView.findViewById(R.id.bluebooth_switch));
        switchViews.add(headerView.findViewById(R.id.gps_switch));
        switchViews.add(headerView.findViewById(R.id.vibrate_switch));
        switchViews.add(headerView.findViewById(R.id.wifi_switch));
        switchViews.add(headerView.findViewById(R.id.sync_switch));
        switchViews.add(headerView.findViewById(R.id.rotate_switch));
        // All six summary rows start hidden so that refreshSwitchStates can reveal at most three
        // of them.
        for (int i = 0; i < switchViews.size(); i++) {
            switchViews.get(i).setVisibility(View.GONE);
        }
        // initManagers must run first because it sets optimizeHelper; without it
        // refreshSwitchStates returns without doing anything.
        initManagers();
        refreshSwitchStates(true);

        StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "page_result");
        return rootView;
    }

    /**
     * Clearing the manager stops its callbacks from reaching switch views that are being
     * destroyed; the next onCreateView creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (taskManager != null) {
            taskManager.clear();
            taskManager = null;
        }
    }

    /**
     * Registers this fragment for the two item keys, with the flag set, and as the configuration
     * listener. ruleManager is taken from the same manager's store, and toggleRotate acts through
     * it.
     */
    private void initManagers() {
        taskManager = NotiManager.Factory.create(getActivity());
        HashMap<Integer, NotiManager.ActionListener> map = new HashMap<>();
        map.put(4, this);
        map.put(10, this);
        taskManager.setListener(this);
        taskManager.setItemsWithFlag(map, true);
        optimizeHelper = BatteryInfo.BatteryMonitorFactory.create(getActivity());
        ruleManager = taskManager.getStore();
    }

    /**
     * Before API 23 the write-settings permission is granted at install, so true is returned. From
     * API 23 on, the user must grant it on a system page.
     */
    private boolean canWriteSettings(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(activity) : true;
    }

    /**
     * Opens the system write-settings page scoped to this app's package, so the user can grant the
     * permission checked by canWriteSettings.
     */
    private void openWriteSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Bluetooth, vibrate and rotate first require write-settings access and otherwise send the
     * user to grant it. Wifi and sync toggle directly, and GPS only opens the location settings
     * page. The five card switches map to card indices 0 to 4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_floatball:
                toggleFloatBall();
                break;
            case R.id.switch_bluetooth: {
                if (canWriteSettings(getActivity())) {
                    toggleBluetooth();
                } else {
                    openWriteSettings(getActivity());
                }
            }
                break;
            case R.id.switch_pgs:
                openLocationSettings();
                break;
            case R.id.switch_vibrate: {
                if (canWriteSettings(getActivity())) {
                    toggleVibrate();
                } else {
                    openWriteSettings(getActivity());
                }
            }
                break;
            case R.id.switch_wifi: {
                toggleWifi();
            }
                break;
            case R.id.switch_sync: {
                toggleSync();
            }
                break;
            case R.id.switch_rotate: {
                if (canWriteSettings(getActivity())) {
                    toggleRotate();
                } else {
                    openWriteSettings(getActivity());
                }
            }
                break;
            case R.id.switch_pos_1:
                onCardClicked(0);
                break;
            case R.id.switch_pos_2:
                onCardClicked(1);
                break;
            case R.id.switch_pos_3:
                onCardClicked(2);
                break;
            case R.id.switch_pos_4:
                onCardClicked(3);
                break;
            case R.id.switch_pos_5:
                onCardClicked(4);
                break;
            case R.id.switch_deep_clean:
                openDeepPowerSave();
                break;
        }
    }

    /**
     * On MIUI this only opens the app's details page. Elsewhere, turning the ball off takes effect
     * at once. Turning it on needs, from API 21, usage-stats access and then overlay permission.
     * The preference and switch change only after the service starts, so a missing permission
     * leaves both off while a dialog asks for it.
     */
    private void toggleFloatBall() {
        Context context = BatteryDoctorApplication.getInstance();
        if (Utils.isMiui()) {
            Intent intent = Utils.getAppDetailsSettingsIntent(context);
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            boolean isFloatBallOpen = DefaultPrefs.getInstance().getBoolean("sp_key_float_ball_switch", true);
            if (isFloatBallOpen) {
                floatBallSwitch.setSelected(!isFloatBallOpen);
                DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", !isFloatBallOpen);
                context.stopService(new Intent(context, FloatBallService.class));
            } else {
                StubReporter.reportEvent(context, "function5.0", "ball_on");
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    if (Utils.hasUsageStatsPermission(context)) {
                        if (hasOverlayPermission()) {
                            context.startService(new Intent(context, FloatBallService.class));
                            floatBallSwitch.setSelected(!isFloatBallOpen);
                            DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", !isFloatBallOpen);
                        } else {
                            requestOverlayPermission();
                        }
                    } else {
                        showFloatBallDownloadDialog();
                    }
                } else {
                    context.startService(new Intent(context, FloatBallService.class));
                    floatBallSwitch.setSelected(!isFloatBallOpen);
                    DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", !isFloatBallOpen);
                }
            }
        }
    }

    /**
     * Request code 10011 comes from the usage-access dialog. If access is still missing nothing
     * happens. If overlay permission is also missing, the second dialog is shown before the
     * service can start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = BatteryDoctorApplication.getInstance();
        if (requestCode == 10011) {
            if (Utils.hasUsageStatsPermission(context)) {
                if (hasOverlayPermission()) {
                    context.startService(new Intent(context, FloatBallService.class));
                    DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                    setFloatBallSelected(true);
                } else {
                    requestOverlayPermission();
                }
            }
        }
    }

    /**
     * The right button opens usage-access settings for a result handled in onActivityResult. If no
     * settings intent exists, or launching it throws, the service is started and the preference is
     * set anyway. Both buttons dismiss the dialog.
     */
    private void showFloatBallDownloadDialog() {
        final Context activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_normal_app_download);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = Utils.getUsageAccessSettingsIntent(activity.getApplicationContext());
                if (intent != null) {
                    try {
                        startActivityForResult(intent, 10011);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        activity.startService(new Intent(activity, FloatBallService.class));
                        DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                    }

                } else {
                    activity.startService(new Intent(activity, FloatBallService.class));
                    DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                }
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.can_not_open_glassball);
        ((Button) dialog.findViewById(R.id.btn_left)).setText(R.string.no_need);
        ((Button) dialog.findViewById(R.id.btn_right)).setText(R.string.goto_setting);
        ((TextView) dialog.findViewById(R.id.dialog_factory_msg)).setText(R.string.reason_why_can_not_open_glassbar);
        dialog.show();
    }

    /**
     * Checks the overlay permission by name through XXPermissions, using this fragment's context.
     */
    private boolean hasOverlayPermission() {
        boolean result = XXPermissions.isHasPermission(this.getContext(), "android.permission.SYSTEM_ALERT_WINDOW");
        return result;
    }

    /**
     * The right button asks for overlay permission through XXPermissions. Only a full grant starts
     * the service and marks the switch. A denial is ignored, so the switch stays off.
     */
    private void requestOverlayPermission() {
        final Context activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_normal_app_download);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.with(OptimizeResultFragment.this.getActivity())
                        .permission("android.permission.SYSTEM_ALERT_WINDOW")
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                if (isAll) {
                                    activity.startService(new Intent(activity, FloatBallService.class));
                                    DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                                    OptimizeResultFragment.this.setFloatBallSelected(true);
                                }

                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {

                            }
                        });
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.can_not_open_glassball);
        ((Button) dialog.findViewById(R.id.btn_left)).setText(R.string.no_need);
        ((Button) dialog.findViewById(R.id.btn_right)).setText(R.string.goto_setting);
        ((TextView) dialog.findViewById(R.id.dialog_factory_msg)).setText(R.string.reason_why_can_not_open_glassbar_2);
        dialog.show();
    }

    /**
     * Reads a fresh mode rather than reusing the one from onCreateView, so settings changed in the
     * meantime are not overwritten when the whole mode is applied.
     */
    private void toggleBluetooth() {
        PowerModeManager controller = new PowerModeManager();
        PowerMode mode = controller.buildCurrentMode(getActivity());
        mode.bluetoothOn = !mode.bluetoothOn;
        controller.applyMode(mode);
        bluetoothSwitch.setSelected(mode.bluetoothOn);
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * The write-settings check repeats the one in onClick. The mode flips between 0 and 1, so any
     * nonzero mode, for example 2, becomes 0 and shows as off.
     */
    private void toggleVibrate() {
        if (canWriteSettings(getActivity())) {
            PowerMode mode = new PowerModeManager().buildCurrentMode(getActivity());
            mode.vibrateMode = mode.vibrateMode == 0 ? 1 : 0;
            new PowerModeManager().applyMode(mode);
            vibrateSwitch.setSelected(!(mode.vibrateMode == 0));
        } else {
            openWriteSettings(getActivity());
        }
    }

    /**
     * Type 0 does nothing and type 2 opens the card's URL in the web game page. Any other type
     * launches the installed package or starts a download. Any exception is swallowed, for example
     * a null resultData or a position beyond the loaded cards, such as slot 4 when only two cards
     * exist, so the click does nothing.
     */
    private void onCardClicked(int position) {
        try {
            CardItem card = resultData.getCards().get(position);
            if (card.type == 0) {
            } else if (card.type == 2) {
                Intent i = new Intent(getActivity(), WebPlayGameActivity.class);
                i.putExtra("game_url", card.downloadUrl);
                startActivity(i);
            } else {
                StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "card_click", card.packageName);
                // When the package is installed, the tool opens in place and nothing is downloaded.
                if (PackageUtils.isPackageInstalled(getActivity(), card.packageName)) {
                    DownloadStatusHelper.launchApp(getActivity(), card.packageName);
                } else {
                    // The confirmation dialog appears only when the gate is enabled and reports
                    // that it has not yet been shown. In every other case the download starts
                    // without asking.
                    if (PromotionGate.isEnabled()) {
                        if (!PromotionGate.isShown()) {
                            final CommonDialog dlg = new CommonDialog(getActivity());
                            dlg.setContentView(R.layout.result_card_promot_dialog);
                            TextView title = ((TextView) dlg.findViewById(R.id.title));
                            title.setText(getActivity().getString(R.string.result_promot_format, card.appName,
                                    TrashDisplayUtils.formatSize(card.appSize), card.cardTitle));
                            dlg.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            dlg.findViewById(R.id.apply).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    downloadCardApp(card);
                                    dlg.dismiss();
                                }
                            });
                            dlg.show();
                        } else {
                            downloadCardApp(card);
                        }
                    } else {
                        downloadCardApp(card);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fills a silent DownloadInfo from the card's fields, hands it to the download manager and
     * shows a toast naming the app.
     */
    private void downloadCardApp(CardItem card) {
        DownloadInfo info = new DownloadInfo();
        info.setSilent(true);
        info.setApkName(card.cardDesc);
        info.setSignature(card.appMd5);
        info.setMd5(card.appName);
        info.setUrl(card.downloadUrl);
        info.setSourceId(9645152L);
        info.setPackageName(card.packageName);
        info.setFileName(card.iconUrl);
        DownloadTaskManager.startDownload(info, true, true);
        String format = getString(R.string.ads_download_start, card.appName);
        Toast.makeText(getActivity(), format, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses request code 204, the same code PowerSaveFragment checks to refresh its status on
     * return.
     */
    private void openDeepPowerSave() {
        Intent intent = new Intent(getActivity(), DeepPowerSaveActivity.class);
        startActivityForResult(intent, 204);
    }

    private void toggleWifi() {
        PowerModeManager controller = new PowerModeManager();
        PowerMode mode = controller.buildCurrentMode(getActivity());
        mode.wifiOn = !mode.wifiOn;
        controller.applyMode(mode);
        wifiSwitch.setSelected(mode.wifiOn);
    }

    /**
     * The switch shows the inverse of the value read before the toggle, rather than reading the
     * setting again afterwards.
     */
    private void toggleRotate() {
        boolean rotateOn = optimizeHelper.isAutoRotateOn();
        ruleManager.toggleAutoRotate();
        rotateSwitch.setSelected(!rotateOn);
    }

    private void toggleSync() {
        PowerModeManager controller = new PowerModeManager();
        PowerMode mode = controller.buildCurrentMode(getActivity());
        mode.syncOn = !mode.syncOn;
        controller.applyMode(mode);
        syncSwitch.setSelected(mode.syncOn);
    }

    /**
     * NotiManager callbacks pass false, so they refresh only the GPS and rotate switches and leave
     * the summary rows alone.
     */
    @Override
    public void onAdded(int index, ViewConfig view) {
        refreshSwitchStates(false);
    }

    @Override
    public void onRemoved(int index, ViewConfig view) {
        refreshSwitchStates(false);
    }

    @Override
    public void onChanged(ViewConfig view) {
        refreshSwitchStates(false);
    }

    /**
     * Does nothing until initManagers has set optimizeHelper. When isSwitchClicked is true, the
     * six states are gathered in switchViews order, and if any is on, the auto-save view and the
     * rows of the first three enabled settings are shown. For example, with bluetooth off and GPS,
     * vibrate, wifi and sync on, the GPS, vibrate and wifi rows appear and the loop returns before
     * reaching sync. Rows are never hidden again here.
     */
    private void refreshSwitchStates(boolean isSwitchClicked) {
        if (optimizeHelper != null) {
            boolean gpsOn = optimizeHelper.isGpsEnabled();
            gpsSwitch.setSelected(gpsOn);

            boolean rotateOn = optimizeHelper.isAutoRotateOn();
            rotateSwitch.setSelected(rotateOn);
            if (isSwitchClicked) {
                ArrayList<Boolean> state = new ArrayList<>();
                PowerMode mode = new PowerModeManager().buildCurrentMode(getActivity());

                state.add(mode.bluetoothOn);
                state.add(gpsOn);
                state.add(mode.vibrateMode != 0);
                state.add(mode.wifiOn);
                state.add(mode.syncOn);
                state.add(rotateOn);
                boolean isOff = true;
                for (int i = 0; i < state.size(); i++) {
                    if (state.get(i)) {
                        isOff = false;
                        break;
                    }
                }
                if (!isOff) {
                    autoSaveView.setVisibility(View.VISIBLE);
                    int count = 0;
                    for (int i = 0; i < state.size(); i++) {
                        if (state.get(i)) {
                            count++;
                            switchViews.get(i).setVisibility(View.VISIBLE);
                        }
                        if (count >= 3) {
                            return;
                        }
                    }
                }

            }
        }
    }

}
