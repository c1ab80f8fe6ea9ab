/*
 * Collects per-app usage for installed apps off the main thread and sorts the apps into user,
 * system and foreground lists held by one shared instance. startLoading runs UsageLoadTask, which
 * loads the registry if needed, refreshes usage, sorts, saves the cache and records the elapsed
 * time. onPostExecute then sets loaded and notifies the listener. On Android O and later, usage
 * comes from UsageStatsManager; before that it comes from /proc CPU times of running processes.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUsageTracker {

    private static AppUsageTracker instance;
    private int cpuCount;
    private OnLoadFinishedListener listener;
    /**
     * Becomes true after the first completed load and is never reset here.
     */
    private volatile boolean loaded;
    private UsageLoadTask loadTask;
    /**
     * Wall-clock milliseconds of the last background load, from the registry check through the
     * cache save.
     */
    private long lastLoadDuration;
    /**
     * Replaced wholesale by refreshAppUsage on O and later; on older versions computeTotalCpuTime
     * appends to it in place.
     */
    private volatile ArrayList<AppUsageItem> foregroundApps = new ArrayList<>();
    private ArrayList<AppUsageItem> userApps = new ArrayList<>();
    private ArrayList<AppUsageItem> systemApps = new ArrayList<>();

    private AppUsageTracker() {
    }

    /**
     * Creates the instance on the first call. Later calls return the same object, so all lists and
     * state are shared across callers.
     */
    public static AppUsageTracker getInstance() {
        if (instance == null) {
            instance = new AppUsageTracker();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setListener(OnLoadFinishedListener listener) {
        this.listener = listener;
    }

    public long getLastLoadDuration() {
        return lastLoadDuration;
    }

    public ArrayList<AppUsageItem> getForegroundApps() {
        return foregroundApps;
    }
    public ArrayList<AppUsageItem> getUserApps() {
        return userApps;
    }

    public ArrayList<AppUsageItem> getSystemApps() {
        return systemApps;
    }

    public void setForegroundApps(ArrayList<AppUsageItem> foregroundApps) {
        this.foregroundApps = foregroundApps;
    }

    public void setUserApps(ArrayList<AppUsageItem> userApps) {
        this.userApps = userApps;
    }

    public void setSystemApps(ArrayList<AppUsageItem> systemApps) {
        this.systemApps = systemApps;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public void startLoading() {
        // A new load starts only when none exists or the previous one has finished, so calls made
        // during a load are ignored, not queued.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new UsageLoadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
    }

    /**
     * Uses AppUsageItem.compareTo: foreground apps first, then descending usage time.
     */
    private void sortAppLists() {
        Collections.sort(userApps);
        Collections.sort(systemApps);
    }

    /**
     * Resets every registered item's foreground flag and time first, so values from an earlier run
     * do not carry over. The user and system lists are only appended to, and contains checks keep
     * out duplicates.
     */
    public void refreshAppUsage() {
        for (AppUsageItem item : InstalledAppRegistry.getApps().values()) {
            item.setForeground(false);
            item.setForegroundTime(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Utils.hasUsageStatsPermission(BatteryDoctorApplication.getContext())) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) BatteryDoctorApplication.getContext().
                        getSystemService(Context.USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                long startTime = Utils.getTodayStartMillis();
                long diff = endTime - Utils.getTodayStartMillis();
                // Query at most the last 30 minutes since the start of today
                if (diff > 30 * 60 * 1000F) {
                    // Example: at 10:00 diff is 600 minutes, so 570 minutes are added and the
                    // window starts at 9:30. Before 00:30 the window starts at midnight.
                    startTime = (long) (startTime + (diff - 30 * 60 * 1000F));
                }
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
                // Filled apart and then swapped in, so a reader never sees the list half refreshed.
                ArrayList<AppUsageItem> foreground = new ArrayList<>();
                if (queryUsageStats != null && !queryUsageStats.isEmpty()) {
                    // Every package with a stats entry is marked foreground, even with zero time.
                    // Only user apps join the list, and the contains check keeps a package with
                    // several buckets from being added twice.
                    for (UsageStats usageStats : queryUsageStats) {
                        AppUsageItem aui = InstalledAppRegistry.getApp(usageStats.getPackageName());
                        if (aui != null) {
                            aui.setForeground(true);
                            if (!foreground.contains(aui) &&
                                    aui.getAppType() == AppUsageItem.AppType.USER_APP) {
                                foreground.add(aui);
                            }
                            // Milliseconds are stored as whole seconds, and one second or less
                            // becomes 0. If a package has several buckets, the last one read wins,
                            // because each overwrites the value.
                            long foregroundTime = usageStats.getTotalTimeInForeground();
                            if (foregroundTime > 1000) {
                                aui.setForegroundTime(foregroundTime / 1000);
                            } else {
                                aui.setForegroundTime(0);
                            }
                        }
                    }
                }
                foregroundApps = foreground;
                for (AppUsageItem item : InstalledAppRegistry.getApps().values()) {
                    // Example: 3600 seconds of use gives 3600 / 86400 * 100, about 4.17 percent of
                    // a day.
                    item.setBatteryPercent((double) item.getForegroundTime() /
                            (TimeUnit.DAYS.toSeconds(1)) * 100);
                    switch (item.getAppType()) {
                        case SYSTEM_APP:
                            if (!systemApps.contains(item)) {
                                systemApps.add(item);
                            }
                            break;
                        case USER_APP:
                            if (!userApps.contains(item)) {
                                userApps.add(item);
                            }
                            break;
                    }
                }
            }
        } else {
            ActivityManager am = (ActivityManager) BatteryDoctorApplication.getContext().
                    getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = RunningInfoUtils.getRunningProcesses(am);
            // Only the first package of each process is used. Each readable process adds its user
            // plus system CPU ticks to the item, so several processes of one package add up.
            for (int i = 0; i < apps.size(); i++) {
                ActivityManager.RunningAppProcessInfo runningAppInfo = apps.get(i);
                String pkg = runningAppInfo.pkgList[0];
                AppUsageItem item = InstalledAppRegistry.getApp(pkg);
                if (item != null) {
                    item.setForeground(true);
                    BufferedReader reader = null;
                    try {
                        // If the process has already exited, the exception is only logged and that
                        // item's time stays unchanged.
                        reader = new BufferedReader(new FileReader("/proc/" + runningAppInfo.pid + "/stat"));
                        String line = reader.readLine().trim();
                        // Fields 14 and 15 of /proc/<pid>/stat hold the user and system CPU time
                        String[] regex = line.split("\\s+");
                        long uTime = Long.parseLong(regex[13]);
                        long sTime = Long.parseLong(regex[14]);
                        item.setForegroundTime(item.getForegroundTime() + uTime + sTime);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            // This must run after the loop above, since it sums the times just accumulated.
            double cpu = computeTotalCpuTime();
            for (AppUsageItem item : InstalledAppRegistry.getApps().values()) {
                // Example: times of 300 and 100 ticks give 75 and 25 percent. With a total of 0,
                // the double division yields NaN or infinity instead of throwing.
                item.setBatteryPercent((double) item.getForegroundTime() / cpu * 100);
                switch (item.getAppType()) {
                    case SYSTEM_APP:
                        if (!systemApps.contains(item)) {
                            systemApps.add(item);
                        }
                        break;
                    case USER_APP:
                        if (!userApps.contains(item)) {
                            userApps.add(item);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sums the positive usage times of all registered items to form the denominator for the older
     * path. As a side effect, it appends each foreground user app not yet listed to foregroundApps
     * and flags it backgroundUsed.
     */
    public double computeTotalCpuTime() {
        double cpu = 0;
        for (AppUsageItem item : InstalledAppRegistry.getApps().values()) {
            if (item.isForeground() && item.getAppType() == AppUsageItem.AppType.USER_APP) {
                if (!foregroundApps.contains(item)) {
                    item.setBackgroundUsed(true);
                    foregroundApps.add(item);
                }
            }
            if (item.getForegroundTime() > 0) {
                cpu += item.getForegroundTime();
            }
        }
        return cpu;
    }

    /**
     * Removes the item from all three lists; the registry itself is left alone.
     */
    public void removeApp(AppUsageItem item) {
        userApps.remove(item);
        systemApps.remove(item);
        foregroundApps.remove(item);
    }

    public boolean isAppRunning(AppUsageItem item) {
        ActivityManager activityManager = (ActivityManager) BatteryDoctorApplication.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = RunningInfoUtils.getRunningProcesses(
                activityManager);
        // Matches only the first package name of each running process.
        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppInfo = procInfos.get(i);
            if (item.getPackageName().equals(runningAppInfo.pkgList[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets foreground to true for registry user apps whose package leads a running process. It
     * never clears the flag, so earlier true values remain.
     */
    public void markRunningApps() {
        ActivityManager activityManager = (ActivityManager) BatteryDoctorApplication.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = RunningInfoUtils.getRunningProcesses(
                activityManager);
        List<AppUsageItem> userApps = InstalledAppRegistry.getUserApps();
        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppInfo = procInfos.get(i);
            for (AppUsageItem item : userApps) {
                if (item.getPackageName().equals(runningAppInfo.pkgList[0])) {
                    item.setForeground(true);
                    break;
                }
            }
        }
    }

    public class UsageLoadTask extends AsyncTask<Void, Integer,
            Void> {

        @Override
        protected Void doInBackground(Void... params) {
            long st = System.currentTimeMillis();
            if (!InstalledAppRegistry.isLoaded()) {
                InstalledAppRegistry.loadInstalledApps(BatteryDoctorApplication.getContext(), true);
            }
            cpuCount = Utils.getBatteryCapacity();
            refreshAppUsage();
            sortAppLists();
            AppCache.getInstance().save();
            long ed = System.currentTimeMillis();
            lastLoadDuration = ed - st;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after all background work, including the cache save, so the
            // listener is called there with the lists complete.
            loaded = true;
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    public interface OnLoadFinishedListener {

        void onLoadFinished();
    }
}
