/*
 * Runs a sleep pass on a background HandlerThread. The pass gathers the running processes and
 * sorts their packages into ones to keep and ones to stop. When no call is active, it stops their
 * services, kills their background processes and records each package's sleep time in
 * IntelligentSleepProviderBD. onStartCommand picks what to do from the intent: a high-temperature
 * or toast intent shows a Toast, opens SplashActivity and runs a pass at once, while other intents
 * either schedule a pass after five seconds or cancel a pending one. The lists the pass reads are
 * fields that start empty in onCreate and are filled from a remote sleep service when it is
 * reachable. Each pass ends with stopSelf.
 */
package com.taotao.antivirus.autostart;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import unnamed.AppSleepEntry;
import unnamed.BatteryNotifier;
import unnamed.DefaultPrefs;
import unnamed.IntelligentSleepClient;
import unnamed.IntelligentSleepController;
import unnamed.IntelligentSleepData;
import unnamed.NotificationBarHelper;
import unnamed.OptimizerDataFetcher;
import unnamed.OptimizerDataProvider;
import unnamed.PowerStateManager;
import unnamed.RunningInfoUtils;
import unnamed.ServiceGuard;
import unnamed.SleepManager;
import unnamed.TimeUtil;
import unnamed.WhiteListHelper;

public class IntelligentSleepServiceBD extends Service {
    /**
     * Runs on workerThread's looper, so the process scan and the kills stay off the main thread,
     * and messages are handled one at a time.
     */
    final class SleepHandler extends Handler {
        public SleepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the full sleep pass. ServiceGuard can veto it, in which case the
                // service stops without killing anything.
                case 1:
                    /**
                     * 停服务，优化使用内存，并且睡眠一定的应用
                     */

                    if (ServiceGuard.shouldStop(IntelligentSleepServiceBD.this)) {
                        stopSelf();
                        break;
                    }
                    List<String> homePkgs = new ArrayList<String>();
                    IntelligentSleepData service = IntelligentSleepClient.getSleepService();
                    // When the remote service is absent or throws, the fields keep whatever they
                    // held before the failing call (empty lists after onCreate), and homePkgs may
                    // stay empty.
                    if (service != null) {
                        try {
                            records = service.getSleepEntries();
                            ignoredPackages = service.getSleepWhiteList();
                            whiteList = service.getWhiteList();
                            protectedPackages = service.getBlackList();
                            ignoredKeywords = service.getSleepVideoWhiteList();
                            homePkgs = service.getHomePackages();
                        } catch (Exception e) {
                        }
                    }
                    //获得运行进程
                    List<ActivityManager.RunningAppProcessInfo> mAppProcessInfos =
                            new ArrayList<ActivityManager.RunningAppProcessInfo>();
                    try {
                        // On failure this list stays empty, so the scan below does nothing and
                        // only the top-task and idle steps run.
                        mAppProcessInfos = RunningInfoUtils.getRunningProcesses(activityManager);
                    } catch (Exception e) {
                    }
                    //用户app
                    List<String> mUserAppList = new ArrayList<String>();
                    //系统app
                    List<String> mSystemAppList = new ArrayList<String>();
                    //常用app
                    List<String> mConstantAppList = new ArrayList<String>();
                    // These three whitelists are consulted only for system apps.
                    List<String> mAppWhiteList = WhiteListHelper.getDefaultWhiteList();
                    OptimizerDataFetcher dataFetcher = OptimizerDataProvider.getFetcher();
                    List<String> uidAppWhiteList = WhiteListHelper.getWhiteListByType(dataFetcher, "uid");
                    List<String> pkgAppWhiteList = WhiteListHelper.getWhiteListByType(dataFetcher, "package");
                    Set<String> mConstantPkgs = new HashSet<String>(); //经常使用的app
                    Set<String> mRedundantUserApps = new HashSet<String>(); //可以杀的非系统app
                    Set<String> mRedundantSysApps = new HashSet<String>(); //可以杀的系统app

                    // The provider's rows replace the records fetched above, so the per-package
                    // checks use the local table.
                    records = IntelligentSleepProviderBD.queryAll();

                    for (ActivityManager.RunningAppProcessInfo info : mAppProcessInfos) {
                        if (info.pkgList == null) {
                            continue;
                        }

                        // Each package goes through the checks in a fixed order: a record with
                        // _extra 0 spares it; then come the system-app whitelists, then the ignore
                        // list and keywords, and only then the three-way split below.
                        for (String pkg : info.pkgList) {
                            boolean needSaved = false;
                            boolean hasUsed = false;

                            // The break makes a record with extra 0 win even when an extra 2
                            // record for the same package came earlier. An extra 2 record on its
                            // own marks the package as used.
                            for (AppSleepEntry record : records) {
                                if (record.packageName.equals(pkg) && record.extra == 0) {
                                    needSaved = true;
                                    break;
                                }
                                if (record.packageName.equals(pkg) && record.extra == 2) {
                                    //使用过
                                    hasUsed = true;
                                }
                            }
                            if (needSaved) {
                                continue;
                            }

                            boolean isSystemApp = false;
                            try {

                                // If the package is not found, the exception skips the whitelist
                                // checks and isSystemApp stays false, so the package is handled as
                                // a user app.
                                PackageInfo packageInfo = RunningInfoUtils.getPackageInfoSafe(packageManager, pkg, 0);
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                                    isSystemApp = true;

                                // 系统app，并且被列为预置白名单的，不杀掉
                                if (isSystemApp) {
                                    if (mAppWhiteList.contains(pkg)) {
                                        continue;
                                    }
                                    // The uid list is matched against sharedUserId, and the
                                    // package list against the package name.
                                    if (uidAppWhiteList.contains(packageInfo.sharedUserId)) {
                                        continue;
                                    }
                                    if (pkgAppWhiteList.contains(packageInfo.packageName)) {
                                        continue;
                                    }
                                }

                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            // ignoredPackages and ignoredKeywords apply only to system apps; a
                            // user app is never spared by them.
                            if (isSystemApp && ignoredPackages.contains(pkg)) {
                                continue;
                            }

                            boolean needIngored = false;
                            if (isSystemApp) {
                                // Substring match: a keyword "cam" would spare a system package
                                // named "com.example.camera".
                                for (String str : ignoredKeywords) {
                                    if (pkg.contains(str)) {
                                        needIngored = true;
                                    }
                                }
                            }

                            if (needIngored) {
                                continue;
                            }

                            // A used package (extra 2) other than this app is marked for sleep
                            // even when it runs in the foreground, and it leaves mConstantPkgs.
                            if (!pkg.equals(getPackageName()) && hasUsed) {
                                // 使用过的应用加入可清理列表
                                if (isSystemApp) {
                                    mRedundantSysApps.add(pkg);
                                } else {
                                    mRedundantUserApps.add(pkg);
                                }
                                mConstantPkgs.remove(pkg);
                            } else if (!pkg.equals(getPackageName())
                                    && (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY
                                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                                    || protectedPackages.contains(pkg))) {
                                // Service, empty, background or blacklisted processes are marked,
                                // unless the package was already kept by a foreground process
                                // earlier in the scan or is a home app.
                                if (!mConstantPkgs.contains(pkg) && !homePkgs.contains(pkg)) {
                                    if (isSystemApp) {
                                        mRedundantSysApps.add(pkg);
                                    } else {
                                        mRedundantUserApps.add(pkg);
                                    }
                                }
                            } else {
                                // 自己或前台运行的应用，不杀
                                mConstantPkgs.add(pkg);
                                // Keeping a package also removes it from the sets, so a keep
                                // overrides earlier marks. For example, a package seen first in a
                                // background process and then in a visible one ends up kept, and
                                // later background sightings do not re-add it.
                                if (isSystemApp) {
                                    mRedundantSysApps.remove(pkg);
                                } else {
                                    mRedundantUserApps.remove(pkg);
                                }
                            }

                        }
                    }

                    // Only the first task is used; its top activity's package is never slept,
                    // whatever the scan decided.
                    List<ActivityManager.RunningTaskInfo> taskList = RunningInfoUtils.getRunningTasks(activityManager, 2);
                    if (taskList != null && taskList.size() > 0) {
                        ComponentName componentName = taskList.get(0).topActivity;
                        mRedundantSysApps.remove(componentName.getPackageName());
                        mRedundantUserApps.remove(componentName.getPackageName());
                    }

                    // While the phone is ringing or in a call, nothing is killed and both sets are
                    // discarded.
                    if (isPhoneIdle()) {
                        //记录休眠时间
                        long sleepTime = System.currentTimeMillis();
                        // Both sets share one timestamp, so every package slept in this pass gets
                        // the same _time.
                        killAppsSafely(mRedundantUserApps, sleepTime);
                        killAppsSafely(mRedundantSysApps, sleepTime);

                        // The preferences record the time and count only when user apps were
                        // marked; system apps are not counted.
                        if (mRedundantUserApps != null && mRedundantUserApps.size() > 0) {
                            DefaultPrefs.getInstance().putLong(
                                    "preference_intelligentsleep_sleep_time", sleepTime);
                            DefaultPrefs.getInstance().putInt(
                                    "preference_intelligentsleep_sleep_kill_count",
                                    mRedundantUserApps.size());
                        }

                        // This counts marked user apps, not confirmed kills; killApps acts only on
                        // marked packages it finds running.
                        int sleepItemCount = mRedundantUserApps.size();
                        IntelligentSleepController.setKilledAppCount(sleepItemCount);

                        // 计算节能
                        long energySaving = TimeUtil.scaleByPercent(
                                PowerStateManager.getTotalEnergy(),
                                sleepItemCount);

                        // 如果进入新的一天
                        if (SleepManager.checkDayChanged()) {
                            // The reset runs before the increment below, so this pass's figures
                            // are added after any reset rather than wiped by it.
                            SleepManager.resetSleepCounters();
                        }

                        // energySaving comes from the total energy scaled by the user-app count,
                        // and it is added only when at least one user app was marked.
                        if (sleepItemCount > 0) {
                            SleepManager.incrementSleepCount();
                            SleepManager.addSleepTime(energySaving);
                        }
                    }

                    // restorePending is set by the toast intent, which switched sleep on before
                    // the pass; this switches sleep off again afterwards, to false rather than to
                    // a saved value.
                    if (restorePending) {
                        // 重设智能休眠状态为之前的状态
                        try {
                            IntelligentSleepData sleepService = IntelligentSleepClient.getSleepService();
                            if (sleepService != null) {
                                sleepService.setEnabled(false);
                            }
                        } catch (RemoteException e) {
                        }
                    }
                    // After stopSelf, onDestroy quits the looper, so messages still queued are
                    // dropped.
                    stopSelf();
                    break;

                // Message 2 only repeats the ServiceGuard check, which can stop the service before
                // a delayed pass runs.
                case 2:
                    if (ServiceGuard.shouldStop(
                            IntelligentSleepServiceBD.this)) {
                        stopSelf();
                    }
                    break;
            }

        }
    }

    private static final String TAG = IntelligentSleepServiceBD.class.getSimpleName();
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private HandlerThread workerThread;
    private SleepHandler handler;
    /**
     * Set by the toast intent and never cleared in this class, so every later pass of this
     * instance also turns sleep off.
     */
    private boolean restorePending;
    /**
     * These fields are written by the handler thread. onCreate gives them empty lists so a pass
     * still works when the remote service is unavailable.
     */
    private List<AppSleepEntry> records;
    private List<String> whiteList;
    private List<String> ignoredPackages;
    private List<String> ignoredKeywords;
    private List<String> protectedPackages;
    private Context context;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = BatteryDoctorApplication.getContext();
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        records = new ArrayList<AppSleepEntry>();
        whiteList = new ArrayList<String>();
        ignoredPackages = new ArrayList<String>();
        ignoredKeywords = new ArrayList<String>();
        protectedPackages = new ArrayList<String>();
        // The worker thread is created once per instance. onDestroy quits it.
        synchronized (IntelligentSleepServiceBD.class) {
            ensureWorkerThread();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The process count extra defaults to 0 when it is missing.
            if (BatteryNotifier.isHighTemperatureIntent(intent)) {
                int processCount = intent.getIntExtra(
                        "intent_high_temperature_process_count", 0);
                Toast.makeText(
                        getApplicationContext(),
                        String.format("已休眠%d款应用，帮助手机降温",
                                processCount), Toast.LENGTH_LONG).show();

                openSplashActivity();

                Message msg = handler
                        .obtainMessage(1);
                handler.sendMessage(msg);

                return super.onStartCommand(intent, flags, startId);
            } else if (NotificationBarHelper.isToastIntent(intent)) {
                // Set before sleep is enabled so that the pass switches sleep off again when it
                // finishes.
                restorePending = true;
                try {
                    IntelligentSleepData sleepService = IntelligentSleepClient.getSleepService();
                    if (sleepService != null) {
                        sleepService.setEnabled(true);
                    }
                } catch (RemoteException e) {
                }

                // 关闭杀进程toast
                NotificationBarHelper.dismissToast();

                String message = intent
                        .getStringExtra("intent_toast_string");

                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();

                openSplashActivity();

                Message msg = handler
                        .obtainMessage(1);
                handler.sendMessage(msg);

                return super.onStartCommand(intent, flags, startId);
            } else {
                // A missing EXTRA_MSG_TYPE counts as 2, which cancels a pending pass instead of
                // scheduling one.
                int msg_type = intent.getIntExtra("EXTRA_MSG_TYPE", 2);
                if (msg_type == 1) {
                    Message msg = handler.obtainMessage(1);
                    // The guard check after one second can stop the service before the pass at
                    // five seconds. Repeated type-1 intents each queue another pass without
                    // removing earlier ones.
                    handler.sendMessageDelayed(msg, 5000);

                    msg = handler.obtainMessage(2);
                    handler.sendMessageDelayed(msg, 1000);
                } else {
                    // Only queued passes are removed; a pending message 2 stays.
                    handler.removeMessages(1);
                }

            }
        }

        // A null intent does nothing here and just returns the default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void openSplashActivity() {
        Intent intent = new Intent(
                IntelligentSleepServiceBD.this,
                SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when a Service context starts an activity, because a
        // service has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onDestroy() {
        if (workerThread != null) {
            // quit drops messages still queued, such as a delayed pass.
            workerThread.quit();
        }
        super.onDestroy();
    }

    private void ensureWorkerThread() {
        // The null check keeps a second call from creating another thread; handler is usable only
        // after this has run.
        if (workerThread == null) {
            workerThread = new HandlerThread("itelligentsleep");
            workerThread.start();
            handler = new SleepHandler(workerThread.getLooper());
        }
    }

    /**
     * Only NullPointerException is absorbed; other exceptions from killApps propagate into
     * handleMessage.
     */
    private void killAppsSafely(Set<String> mApps, long sleepTime) {
        try {
            killApps(mApps, sleepTime);
        } catch (NullPointerException e) {
            //ignore
        }
    }

    private void killApps(Set<String> killApps, long sleepTime) {

        ActivityManager am = (ActivityManager) BatteryDoctorApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = RunningInfoUtils
                .getRunningProcesses(am);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = RunningInfoUtils
                .getRunningServices(am, 100);
        // At most 100 running services are fetched. If either list is unavailable, nothing is
        // killed or recorded.
        if (runningAppProcessInfos == null || runningServiceInfos == null) {
            return;
        }

        ActivityManager.RunningAppProcessInfo procInfo;
        for (int i = 0, N = runningAppProcessInfos.size(); i < N; i++) {
            procInfo = runningAppProcessInfos.get(i);
            String procName = procInfo.processName;
            String[] pkgNames = procInfo.pkgList;
            if (pkgNames == null) {
                // A process without a package list is matched by its process name, which works
                // only when that name equals a package name.
                pkgNames = new String[1];
                pkgNames[0] = procName;
            }
            ActivityManager.RunningServiceInfo servInfo;
            if (pkgNames != null) {
                for (String pkg : pkgNames) {
                    if (killApps == null || pkg == null || !killApps.contains(pkg))
                        continue;

                    // Every service running in this process is stopped first, including services
                    // from other packages that share the process. A SecurityException is ignored
                    // for each service.
                    for (int j = 0, M = runningServiceInfos.size(); j < M; j++) {
                        servInfo = runningServiceInfos.get(j);
                        if (servInfo != null && procName.equals(servInfo.process)) {
                            try {
                                Intent radarService = new Intent();
                                radarService.setComponent(servInfo.service);
                                BatteryDoctorApplication.getContext().stopService(radarService);
                            } catch (SecurityException e) {
                            }
                        }

                    }

                    // A package listed in several processes is killed and recorded once per
                    // process; recordSleepTimes then just updates its _time.
                    am.killBackgroundProcesses(pkg);
                    // 记录已休眠程序
                    IntelligentSleepProviderBD.recordSleepTimes(new String[]{
                            pkg
                    }, sleepTime);
                }
            }

        }
    }

    /*
     * 判断系统当前状态，是否应该调用杀进程
     */
    private boolean isPhoneIdle() {
        // Defaults to true, so a missing TelephonyManager or an exception lets the pass go ahead;
        // only a ringing or off-hook state blocks it.
        boolean ret = true;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int state = telephonyManager.getCallState();
                if (state != TelephonyManager.CALL_STATE_IDLE)// 非空闲
                {
                    return false;
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }

}
