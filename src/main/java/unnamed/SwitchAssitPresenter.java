/*
 * Drives a quick-switch panel for phone settings. onProgress inflates the given layout and binds
 * every tile, plus the root, title, close button and bottom bar, with this object as their click
 * listener. onAdFailed supplies the PowerConfig that performs the toggles. onAdClicked repaints
 * every tile from a BatteryInfo snapshot and queues message 1 on messageHandler. onClick maps each
 * tapped view to a controller call or a system settings screen. onProgress must run before
 * onAdClicked or onClick, and onAdFailed must run before a tile that calls the controller is
 * tapped, because both dereference fields that are set only there.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist.SwitchAssitActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist.SwitchAssitView;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SwitchAssitPresenter implements View.OnClickListener, ChargeAdListener {

    /**
     * Held weakly so that neither this presenter nor its queued handler messages keep a closed
     * activity alive. Every entry point reads it first and does nothing once it has been cleared.
     */
    private WeakReference<SwitchAssitActivity> activityRef;
    /**
     * Assigned only in onAdFailed. Until that callback arrives, tapping any tile that calls the
     * controller dereferences null.
     */
    private PowerConfig controller;

    private RelativeLayout assitParent; //总布局

    private TextView titleView;
    private ImageView closeButton; //关闭按钮

    private LinearLayout contentLayout1;
    private SwitchAssitView wifiSwitch;
    private SwitchAssitView mobileDataSwitch;
    private SwitchAssitView ringSwitch;
    private SwitchAssitView rotationSwitch;

    private LinearLayout contentLayout2;
    private SwitchAssitView brightnessSwitch;
    private SwitchAssitView vibrateSwitch;
    private SwitchAssitView gpsSwitch;
    private SwitchAssitView syncSwitch;

    private LinearLayout contentLayout3;
    private SwitchAssitView bluetoothSwitch;
    private SwitchAssitView screenTimeoutSwitch;
    private SwitchAssitView airplaneSwitch;
    private SwitchAssitView moreSettingsSwitch;

    /**
     * Bottom status bar. A tap goes to openPowerSaveHome.
     */
    private RelativeLayout bottomStateParent;

    //本页逻辑参数
    private boolean updatePending = false;
    private boolean inSetup = false;


    /**
     * Replaces the activity content with the given layout and binds every view field. The bound
     * fields are used later by onAdClicked and onClick, so this must come first. It does nothing
     * if the activity has already been released.
     */
    @Override
    public void onProgress(int resource) {
        Activity context = activityRef.get();
        if (context != null) {
            // setContentView discards any earlier hierarchy, so a repeated call rebinds every
            // field to the new views.
            context.setContentView(resource);
            assitParent = (RelativeLayout) context.findViewById(R.id.p_swith_assit_parent);
            assitParent.setOnClickListener(this);

            titleView = (TextView) context.findViewById(R.id.p_swith_title);
            titleView.setOnClickListener(this);
            closeButton = (ImageView) context.findViewById(R.id.p_swith_close);
            closeButton.setOnClickListener(this);

            //logic for page sub widget
            contentLayout1 = (LinearLayout) context.findViewById(R.id.p_swith_content1);
            // Looked up inside contentLayout1 because all three rows reuse the same four tile ids.
            // A lookup from the activity would return the first matching tile each time.
            wifiSwitch = (SwitchAssitView) contentLayout1.findViewById(R.id.p_swith_layout_swith1);
            mobileDataSwitch = (SwitchAssitView) contentLayout1.findViewById(R.id.p_swith_layout_swith2);
            ringSwitch = (SwitchAssitView) contentLayout1.findViewById(R.id.p_swith_layout_swith3);
            rotationSwitch = (SwitchAssitView) contentLayout1.findViewById(R.id.p_swith_layout_swith4);
            wifiSwitch.setOnClickListener(this);
            mobileDataSwitch.setOnClickListener(this);
            ringSwitch.setOnClickListener(this);
            rotationSwitch.setOnClickListener(this);

            contentLayout2 = (LinearLayout) context.findViewById(R.id.p_swith_content2);
            brightnessSwitch = (SwitchAssitView) contentLayout2.findViewById(R.id.p_swith_layout_swith1);
            vibrateSwitch = (SwitchAssitView) contentLayout2.findViewById(R.id.p_swith_layout_swith2);
            gpsSwitch = (SwitchAssitView) contentLayout2.findViewById(R.id.p_swith_layout_swith3);
            syncSwitch = (SwitchAssitView) contentLayout2.findViewById(R.id.p_swith_layout_swith4);
            brightnessSwitch.setOnClickListener(this);
            vibrateSwitch.setOnClickListener(this);
            gpsSwitch.setOnClickListener(this);
            syncSwitch.setOnClickListener(this);

            contentLayout3 = (LinearLayout) context.findViewById(R.id.p_swith_content3);
            bluetoothSwitch = (SwitchAssitView) contentLayout3.findViewById(R.id.p_swith_layout_swith1);
            screenTimeoutSwitch = (SwitchAssitView) contentLayout3.findViewById(R.id.p_swith_layout_swith2);
            airplaneSwitch = (SwitchAssitView) contentLayout3.findViewById(R.id.p_swith_layout_swith3);
            moreSettingsSwitch = (SwitchAssitView) contentLayout3.findViewById(R.id.p_swith_layout_swith4);
            bluetoothSwitch.setOnClickListener(this);
            screenTimeoutSwitch.setOnClickListener(this);
            airplaneSwitch.setOnClickListener(this);
            moreSettingsSwitch.setOnClickListener(this);

            bottomStateParent = (RelativeLayout) context.findViewById(R.id.p_swith_assit_bottom_state_parent);
            bottomStateParent.setOnClickListener(this);
        }

    }

    @Override
    public void onDone() {

    }

    /**
     * Only a weak reference is kept, so the activity's own lifecycle decides when the panel stops
     * responding.
     */
    public SwitchAssitPresenter(SwitchAssitActivity context) {
        activityRef = new WeakReference<SwitchAssitActivity>(context);
    }

    @Override
    public void onAdLoaded(BatteryInfo batteryInfo) {

    }

    /**
     * This is the only place the controller used by onClick is assigned.
     */
    @Override
    public void onAdFailed(PowerConfig powerConfig) {
        this.controller = powerConfig;
    }


    /**
     * Repaints each tile with an icon, a title and one of two text colours: the first colour marks
     * on, the second marks off. Afterwards it queues message 1. It is skipped when the activity is
     * gone or finishing.
     */
    @Override
    public void onAdClicked(BatteryInfo batteryInfo) {
        Activity context = activityRef.get();
        if (context != null && !context.isFinishing()) {
            // Only WIFI_STATE_ENABLED counts as on; the enabling and disabling states are drawn as
            // off.
            boolean wifiEnabled = batteryInfo.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            wifiSwitch.setDrawable(wifiEnabled ? R.drawable.p_wifi_open : R.drawable.p_wifi_close);
            wifiSwitch.setTitle(R.string.p_switch_wifi);
            wifiSwitch.setTextColor(wifiEnabled ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean ringOn = batteryInfo.isRingerOn();
            ringSwitch.setDrawable(ringOn ? R.drawable.p_vl_open : R.drawable.p_vl_close);
            ringSwitch.setTitle(R.string.p_switch_ring);
            ringSwitch.setTextColor(ringOn ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean rotationOn = batteryInfo.isAutoRotateOn();
            rotationSwitch.setDrawable(rotationOn ? R.drawable.p_src_open : R.drawable.p_scr_close);
            rotationSwitch.setTitle(R.string.p_switch_rotation);
            rotationSwitch.setTextColor(rotationOn ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            // -1 is the value getBrightnessIcon maps to its automatic icon. The colour test
            // mirrors that icon choice: -1 or anything above 25 is on. For example, 20 gives the
            // 25 icon in the off colour, and 60 gives the 75 icon in the on colour.
            int brightnessMode = batteryInfo.getBrightness();
            brightnessSwitch.setDrawable(getBrightnessIcon(brightnessMode));
            brightnessSwitch.setTitle(R.string.p_switch_br);
            brightnessSwitch.setTextColor((brightnessMode == -1 || brightnessMode > 25) ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean vibrateOn = batteryInfo.isVibrateOn();
            vibrateSwitch.setDrawable(vibrateOn ? R.drawable.p_vb_open : R.drawable.p_vb_close);
            vibrateSwitch.setTitle(R.string.p_switch_vb);
            vibrateSwitch.setTextColor(vibrateOn ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean gpsOn = batteryInfo.isGpsEnabled();
            gpsSwitch.setDrawable(gpsOn ? R.drawable.p_gps_open : R.drawable.p_gps_close);
            gpsSwitch.setTitle(R.string.p_switch_gps);
            gpsSwitch.setTextColor(gpsOn ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean syncEnabled = batteryInfo.isSyncEnabled();
            syncSwitch.setDrawable(syncEnabled ? R.drawable.p_syc_open : R.drawable.p_syn_close);
            syncSwitch.setTitle(R.string.p_switch_syn);
            syncSwitch.setTextColor(syncEnabled ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            int bluetoothState = batteryInfo.getBluetoothState();
            // STATE_TURNING_ON already counts as on, so the tile lights while the adapter starts.
            // STATE_TURNING_OFF shows as off.
            boolean bluetoothEnabled = (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_TURNING_ON);
            bluetoothSwitch.setDrawable(bluetoothEnabled ? R.drawable.p_bt_open : R.drawable.p_bt_close);
            bluetoothSwitch.setTitle(R.string.p_switch_bt);
            bluetoothSwitch.setTextColor(bluetoothEnabled ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            int screenTimeout = batteryInfo.getScreenOffTimeout();
            screenTimeoutSwitch.setDrawable(getScreenTimeoutIcon(screenTimeout));
            screenTimeoutSwitch.setTitle(R.string.p_switch_st);
            // This tile always uses the on colour, since it shows a duration rather than an on/off
            // state.
            screenTimeoutSwitch.setTextColor(Color.parseColor("#2196f3"));

            boolean airplaneEnable = batteryInfo.isAirplaneModeOn();
            airplaneSwitch.setDrawable(airplaneEnable ? R.drawable.p_air_open : R.drawable.p_air_close);
            airplaneSwitch.setTitle(R.string.p_switch_air);
            airplaneSwitch.setTextColor(airplaneEnable ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            boolean simEnabled = batteryInfo.hasSimCard();
            boolean dataEnabled = (batteryInfo.getMobileDataState() == 1);
            // On only when all three conditions hold: a SIM is present, the data state equals 1,
            // and airplane mode is off. For example, data state 1 with airplane mode on still
            // draws the closed icon.
            mobileDataSwitch.setDrawable((simEnabled && dataEnabled && !airplaneEnable) ? R.drawable.p_3g_open : R.drawable.p_3g_close);
            mobileDataSwitch.setTitle(R.string.p_switch_3G);
            mobileDataSwitch.setTextColor((simEnabled && dataEnabled && !airplaneEnable) ? Color.parseColor("#2196f3") : Color.parseColor("#a8aab0"));

            // A fixed entry tile that reflects no setting.
            moreSettingsSwitch.setDrawable(R.drawable.p_switch_enter);
            moreSettingsSwitch.setTitle(R.string.p_switch_title);
            moreSettingsSwitch.setTextColor(Color.parseColor("#2196f3"));

            // The repaint is followed by message 1, which the handler uses to compare the current
            // mode with the saved power-save choice.
            postUpdate(-1, false);
        }
    }

    /**
     * Compares the tapped view by identity with the bound fields. Root and close finish the panel,
     * title and more-settings open the splash screen, and the bottom bar opens the main screen.
     * Each tile calls the controller or opens a system screen. Nothing happens once the activity
     * is released.
     */
    @Override
    public void onClick(View view) {
        Activity context = activityRef.get();
        if (context != null) {
            if (view == assitParent) {
                context.finish();
            } else if (view == closeButton) {
                context.finish();

            } else if (view == wifiSwitch) { //Wifi开关
                controller.toggleWifi();
            } else if (view == mobileDataSwitch) { //网络开关
                // A data state of -1 is answered with the network-not-supported toast, and no
                // further checks run.
                int netState = BatteryInfo.BatteryMonitorFactory.create(context.getApplicationContext()).getMobileDataState();

                if (netState == -1) {
                    Utils.showToast(context.getApplicationContext(), R.string.networknotsupported, Toast.LENGTH_SHORT);
                    return;
                }

                // Airplane mode is checked before any SIM handling, so no data change is attempted
                // while it is on.
                if (BatteryInfo.BatteryMonitorFactory.create(context.getApplicationContext()).isAirplaneModeOn()) {
					//The mobile data is forbid when the airplan mode on
					Utils.showToast(context.getApplicationContext(), R.string.widget_sw_error_airplan_mode, Toast.LENGTH_SHORT);
					return;
				}

                // The single-data path below is taken when the device is not detected as MediaTek
                // and the SIM list is not exactly two entries (null, empty, one or three). Every
                // other case goes to the per-SIM branch.
                List<SimUtils.SimInfo> simList = SimUtils.getSimInfos(context.getApplicationContext());
                if (!SimUtils.isMediaTek(context.getApplicationContext())
                        && (simList == null || simList.size() != 2)) {
                    if (BatteryInfo.BatteryMonitorFactory.create(context.getApplicationContext())
                            .isAirplaneModeOn()) {
                        Utils.showToast(context.getApplicationContext(),
                                R.string.widget_sw_error_airplan_mode,
                                Toast.LENGTH_SHORT);
                    } else if (!BatteryInfo.BatteryMonitorFactory
                            .create(context.getApplicationContext()).hasSimCard()) {
                        Utils.showToast(context.getApplicationContext(),
                                R.string.widget_sw_error_none_sim,
                                Toast.LENGTH_SHORT);
                    } else {
                        // When the reflective setter is not found, the user is sent to system
                        // settings instead. Lollipop and later open the data-usage screen by
                        // explicit component; older releases open the wireless settings action.
                        if (!supportsMobileData(context.getApplicationContext())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // An explicit component in the platform settings package, started
                                // with FLAG_ACTIVITY_NEW_TASK.
                                ComponentName comp = new ComponentName("com.android.settings",
                                        "com.android.settings.Settings$DataUsageSummaryActivity");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                context.startActivity(intent);
                            }
                        } else {
                            controller.toggleMobileData();
                        }
                    }
                } else if (netState != 1) {
                    // A null list and an empty list both give the no-SIM toast.
                    if (simList == null) {
                        Utils.showToast(context.getApplicationContext(),
                                R.string.widget_sw_error_none_sim,
                                Toast.LENGTH_SHORT);
                    } else if (simList.size() == 0) {
                        Utils.showToast(context.getApplicationContext(),
                                R.string.widget_sw_error_none_sim,
                                Toast.LENGTH_SHORT);
                    } else if (simList.size() == 1) {
                        // With exactly one SIM, its slot is passed as the default data SIM.
                        SimUtils.SimInfo simInfo = simList.get(0);
                        controller.setDefaultDataSim(
                                simInfo.slot);
                    } else if (simList.size() == 2) {
                        // Any exception thrown by the two setDefaultDataSim calls falls back to
                        // opening the wireless settings screen.
                        try {
                            SimUtils.SimInfo firstSim = simList.get(0);
                            controller.setDefaultDataSim(firstSim.slot);

                            SimUtils.SimInfo secondSim = simList.get(1);
                            controller.setDefaultDataSim(secondSim.slot);
                        } catch (Exception ex) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // With data on (state 1), -1 is passed rather than a slot number.
                    controller.setDefaultDataSim(-1);
                }

            } else if (view == ringSwitch) { //铃声开关
                controller.toggleRinger();
            } else if (view == rotationSwitch) { //旋转开关
                // Rotation, brightness, vibrate and screen timeout are each gated on
                // canWriteSettings. Without the grant, only the permission screen opens and the
                // change is not applied; the user has to tap again after granting.
                if (canWriteSettings(context)) {
                    // Rotation is the only tile that also notifies the activity through
                    // onSwitchChanged after toggling.
                    controller.toggleAutoRotate();
                    ((SwitchAssitActivity) context).onSwitchChanged();
                } else {
                    requestWriteSettings(context);
                }

            } else if (view == brightnessSwitch) { //亮度模式开关
                if (canWriteSettings(context)) {
                    controller.toggleBrightness();
                } else {
                    requestWriteSettings(context);
                }
            } else if (view == vibrateSwitch) { //震动开关
                if (canWriteSettings(context)) {
                    controller.toggleVibrate();
                } else {
                    requestWriteSettings(context);
                }
            } else if (view == gpsSwitch) { //GPs开关
                // GPS is not switched directly; the location settings screen is opened. Any
                // exception while starting it is swallowed, and the tile is left unchanged.
                try {
                    //跳转 GPS 设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                } catch (Exception ex) {

                }
            } else if (view == syncSwitch) { //同步开关
                controller.toggleAutoSync();
            } else if (view == bluetoothSwitch) { //蓝牙开关
                controller.toggleBluetooth();
            } else if (view == screenTimeoutSwitch) { //灭屏时间开关
                if (canWriteSettings(context)) {
                    controller.setScreenTimeout();
                } else {
                    requestWriteSettings(context);
                }
            } else if (view == airplaneSwitch) { //飞行模式开关
                controller.toggleAirplaneMode();

                // After the change is requested, if the monitor reports that airplane mode is
                // still switching, the tile shows an in-progress icon until the next repaint. The
                // null check covers a factory that returns no monitor.
                BatteryInfo monitor = BatteryInfo.BatteryMonitorFactory.create(context);
                if (monitor != null && monitor.isAirplaneSwitching()) {
                    airplaneSwitch.setDrawable(R.drawable.p_air_opting);
                }
            } else if (view == titleView
                    || view == moreSettingsSwitch) { //更多设置  更多设置和跳转标题一样
                // Title and more-settings share this action. Finishing after the launch keeps the
                // panel out of the back stack.
                Intent intent = new Intent((Context) context, SplashActivity.class);
                context.startActivity(intent);
                context.finish();
            } else if (view == bottomStateParent) { //智能省电
                openPowerSaveHome();
            }
        }
    }

    /**
     * Before M there is no runtime grant for writing system settings, so this returns true. From M
     * on, the answer comes from Settings.System.canWrite.
     */
    private boolean canWriteSettings (Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        } else {
            return true;
        }
    }

    /**
     * The package URI makes the system open the write-settings page for this app only. This is
     * reached only when canWriteSettings is false, which can happen only on M and later, where
     * ACTION_MANAGE_WRITE_SETTINGS exists.
     */
    private void requestWriteSettings (Activity context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the presenter. It receives message 1 from postUpdate.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            SwitchAssitActivity context = activityRef.get();
            // Messages still queued after the activity closes or starts finishing are ignored
            // here.
            if (context != null && !context.isFinishing()) {
                switch (message.what) {
                    case 1: {
                        PowerMode currentMode = context.getCurrentMode();
                        // The activity may report no current, smart or limit mode, and the message
                        // is dropped in each of those cases.
                        if (currentMode == null)
                            return;

                        //用户选中的模式
                        boolean smartOpt = false;
                        boolean limitOpt = false;
                        // Maps the saved choice to two flags. SMART sets smartOpt and LIMITE sets
                        // limitOpt; NONE, DIY and any other value leave both false.
                        switch (getSavedPowerMode()) {
                            case SMART:
                                smartOpt = true;
                                break;
                            case LIMITE:
                                limitOpt = true;
                                break;
                            case NONE:
                                //fall through
                            case DIY:
                                //fall through
                            default: //未设置模式
                                smartOpt = false;
                                limitOpt = false;
                                break;
                        }

                        PowerMode smartMode = context.getSmartMode();
                        PowerMode limitMode = context.getLimitMode();
                        if (smartMode == null || limitMode == null) {
                            return;
                        }

                        //当前模式是否与智能省电模式及智能极限相同
                        PowerMode gmode = currentMode;
                        // The smart mode replaces currentMode only when it matches and the saved
                        // choice is SMART. For example, saved LIMITE with a current mode equal to
                        // smart keeps currentMode as gmode.
                        boolean smartEnabled = PowerMode.isSameMode(smartMode, currentMode);
                        if (smartEnabled && smartOpt) {
                            gmode = smartMode;
                        }

                        boolean limiteEnabled = PowerMode.isSameMode(limitMode, gmode);
                        limiteEnabled = limiteEnabled && limitOpt;
                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }

        }
    };

    /**
     * Reads the saved mode string through DefaultPrefs2 using the application instance. A missing
     * value (null) becomes NONE; any other string is mapped by SaveMode.fromValue.
     */
    private PowerSaveModeActivity.SaveMode getSavedPowerMode() {
        String previousMode = DefaultPrefs2.getStringPref(BatteryDoctorApplication.getInstance(),
                "SAVE_MODE_KEY");

        if (previousMode == null) {
            return PowerSaveModeActivity.SaveMode.NONE;
        } else {
            return PowerSaveModeActivity.SaveMode.fromValue(previousMode);
        }
    }

    /**
     * removeMessages drops any pending message 1, so rapid repaints leave a single refresh queued.
     * A delay of 0 still defers handling until the current callback returns. The arguments travel
     * in arg1 and obj.
     */
    private void postUpdate(int noUpdateTime, boolean updateNow) {
        messageHandler.removeMessages(1);
        Message msg = messageHandler.obtainMessage(1);
        msg.arg1 = noUpdateTime;
        msg.obj = updateNow;
        messageHandler.sendMessageDelayed(msg, 0);
    }


    //get correct brightness icon
    private int getBrightnessIcon(int mode) {
        // Starts with the automatic icon, which stays for -1. Other values are bucketed upward: up
        // to 25, 26 to 50, 51 to 75, 76 to 100. Values above 100 keep the automatic icon, and
        // negatives other than -1 fall in the first bucket. For example, 40 gives p_br_50.
        int icon = R.drawable.p_br_auto;
        if (mode != -1) {
            if (mode <= 25) {
                icon = R.drawable.p_br_25;
            } else if (mode <= 50) {
                icon = R.drawable.p_br_50;
            } else if (mode <= 75) {
                icon = R.drawable.p_br_75;
            } else if (mode <= 100) {
                icon = R.drawable.p_br_100;
            }
        }
        return icon;
    }

    //get screen timeout icon
    private int getScreenTimeoutIcon(int mode) {
        // Only exact matches of the six listed values get their own icon. Any other value, such as
        // 45 or 0, shows the never icon.
        int icon = R.drawable.p_st_never;
        if (mode == 15) {
            icon = R.drawable.p_st_15s;
        } else if (mode == 30) {
            icon = R.drawable.p_st_30s;
        } else if (mode == 60) {
            icon = R.drawable.p_st_1m;
        } else if (mode == 120) {
            icon = R.drawable.p_st_2m;
        } else if (mode == 300) {
            icon = R.drawable.p_st_5m;
        } else if (mode == 600) {
            icon = R.drawable.p_st_10m;
        }

        return icon;
    }


    /**
     * 跳转至独立的主页面, 并且执行省电
     * 响应底部状态条点击
     */
    private void openPowerSaveHome() {
        // Reports the event, then opens the main screen with an action string asking it to run
        // power saving. Unlike the title action, the panel is not finished here.
        if (null != activityRef) {
            Activity context = activityRef.get();
            if (null != context) {
                StubReporter.reportEvent(context.getApplicationContext(), "function5.0", "deskmenu_onekey");
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction("ACTION_EXECUTE_POWER_SAVE");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Support is detected by reflection: getDeclaredMethod looks up setMobileDataEnabled(boolean)
     * on ConnectivityManager. A missing method throws, which is caught and turned into false.
     */
    private boolean supportsMobileData(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            return true;
        } catch (Exception ex) {

        }

        return false;
    }
}
