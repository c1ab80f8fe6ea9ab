package com.taotao.pctrl.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import unnamed.BatteryStateTracker;
import unnamed.NotificationBarManager;
import unnamed.PowerConfig;

/**
 * Receives a tap on one of the notification bar's four switch slots (noti_bar_action_switch,
 * ...switch1 to ...switch3) and flips the switch named by extra_switch_flag, one of the
 * StatusBarBits, through the state tracker's toggle controller.
 */
public class NotiBarSwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith("noti_bar_action_switch")) {
            return;
        }
        PowerConfig config = BatteryStateTracker.getInstance().getConfig();
        if (config == null) {
            return;
        }
        switch (intent.getIntExtra("extra_switch_flag", 0)) {
            case 1:
                config.toggleWifi();
                break;
            case 2:
                config.toggleMobileData();
                break;
            case 4:
                config.toggleRinger();
                break;
            case 8:
                config.toggleAutoRotate();
                break;
            case 16:
                config.toggleBrightness();
                break;
            case 32:
                config.toggleVibrate();
                break;
            case 64:
                // GPS can only be switched by the user, so its slot opens the location settings.
                Utils.collapseStatusBar(context);
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 128:
                config.toggleAutoSync();
                break;
            case 256:
                config.toggleBluetooth();
                break;
            case 512:
                config.setScreenTimeout();
                break;
            case 1024:
                Utils.collapseStatusBar(context);
                config.toggleAirplaneMode();
                break;
            default:
                return;
        }
        NotificationBarManager.getInstance().refresh();
    }
}
