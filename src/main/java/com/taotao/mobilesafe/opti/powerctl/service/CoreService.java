package com.taotao.mobilesafe.opti.powerctl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.BatteryController;
import unnamed.BatteryStateTracker;
import unnamed.ChargeRecorder;
import unnamed.InstalledAppRegistry;
import unnamed.NotificationBarManager;
import unnamed.PushNotifier;

/**
 * The long-lived service SplashActivity starts: it hosts the battery watchers, the notification
 * bar's foreground service, charge recording, the package receiver and the push checks, and takes the charge
 * maintain times ChargeScreen sends.
 */
public class CoreService extends Service {
    public static final String ACTION_ADD_CHARGE_MAINTAIN_TIME = "ACTION_ADD_CHARGE_MAINTAIN_TIME";
    public static final String EXTRA_CHARGE_MAINTAIN_TIME = "EXTRA_CHARGE_MAINTAIN_TIME";

    @Override
    public void onCreate() {
        super.onCreate();
        BatteryStateTracker.getInstance().init();
        BatteryController.getInstance().init();
        NotificationBarManager.getInstance().attachService(this);
        ChargeRecorder.getInstance().register();
        InstalledAppRegistry.registerPackageReceiver(getApplicationContext());
        PushNotifier.getInstance().scheduleChecks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_ADD_CHARGE_MAINTAIN_TIME.equals(intent.getAction())) {
            ChargeRecorder.getInstance().addChargeTime(intent.getLongExtra(EXTRA_CHARGE_MAINTAIN_TIME, System.currentTimeMillis()));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationBarManager.getInstance().detachService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
