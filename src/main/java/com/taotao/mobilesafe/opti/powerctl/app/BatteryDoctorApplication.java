package com.taotao.mobilesafe.opti.powerctl.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import unnamed.DownloadTaskManager;
import unnamed.ProcessUtil;

/**
 * The application: holds the process-wide context, the main-thread handler and a worker thread.
 * The service side (CoreService and the service directory) runs in the process named
 * "<package>:service" when the manifest puts it there; otherwise everything shares one process.
 */
public class BatteryDoctorApplication extends Application {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static BatteryDoctorApplication instance;
    private static volatile boolean ready;
    private static HandlerThread workerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DownloadTaskManager.init(this);
        synchronized (BatteryDoctorApplication.class) {
            ready = true;
            BatteryDoctorApplication.class.notifyAll();
        }
    }

    public static BatteryDoctorApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isReady() {
        return ready;
    }

    /** Waits (at most five seconds) until the application has been created. */
    public static void ensureReady() {
        synchronized (BatteryDoctorApplication.class) {
            long end = System.currentTimeMillis() + 5000;
            while (!ready && System.currentTimeMillis() < end) {
                try {
                    BatteryDoctorApplication.class.wait(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static boolean isServiceProcess() {
        String name = ProcessUtil.getProcessName();
        return name != null && name.endsWith(":service");
    }

    public static synchronized HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("worker");
            workerThread.start();
        }
        return workerThread;
    }
}
