/*
 * Keeps a process-wide registry of download tasks in two maps: tasks holds visible downloads and
 * pendingTasks holds silent ones. init loads both maps from DownloadResDatabase, and each map is
 * locked on itself whenever it is changed. A start request flows from startDownload to
 * startDownloadAsync and then to runWhenReady, which holds it until init has run, and on to the
 * single-thread preDownloadPool. There a DispatchTask finds or creates the task, resets it when
 * needed and queues a StartTask on downloadingPool (two threads) or silentPool (one
 * lowest-priority thread). StartTask runs a DownloadThread, posts throttled progress to the main
 * handler, fills in package details, saves the row and passes finished APKs on to signature
 * verification and install. Many entry points return early or empty until init has set tasks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTaskManager {
    /**
     * Once tasks holds this many entries, evictOldestTask deletes one finished task before
     * createTask adds another.
     */
    public static int maxTaskCount = 500;
    /**
     * Silent tasks, filed under the task URL in createTask. Like tasks, this map is its own lock
     * and stays null until init.
     */
    private static HashMap<String, DownloadTask> pendingTasks = null;
    /**
     * Visible tasks, filed under getUrl(). A non-null value is what isInitialized tests, and the
     * map object is also the lock for every access to it.
     */
    private static HashMap<String, DownloadTask> tasks = null;
    /**
     * Set only by the first init call; later init calls keep the first context.
     */
    private static Context appContext = null;
    /**
     * Guarded by synchronizing on the set itself; notifyListeners and dispatchState walk it on the
     * main thread.
     */
    private static HashSet<TaskListener> listeners = new HashSet<TaskListener>();
    /**
     * Guarded and pruned in the same way as listeners, but only by notifySecondaryListeners.
     */
    private static HashSet<TaskListener> secondaryListeners = new HashSet<TaskListener>();
    /**
     * Shared by every visible download, so the 100 ms throttle in StartTask's handler limits
     * updates across concurrent downloads rather than per task.
     */
    private static AtomicLong lastUpdateTime = new AtomicLong();

    /**
     * Created on the first nextTaskId call from the highest id found in both maps.
     */
    private static AtomicInteger idCounter = null;
    
    /**
     * Single worker with an unbounded queue, so DispatchTasks run one at a time in submission
     * order.
     */
    static ThreadPoolExecutor preDownloadPool;
    static ThreadPoolExecutor silentPool;
    static ThreadPoolExecutor downloadingPool ;
    
    /**
     * Returns 0 when the update was posted, 1 before init, 2 for a null task and 3 when the main
     * handler refuses the post. Length and byte count are written on the calling thread. The
     * counter bump and the listener pass happen later on the main thread, and onProgress hands
     * this code back to DownloadThread.
     */
    public static int postTask(DownloadTask downloadTask, long contentLength, long downloadedBytes) {
        if (!isInitialized()) {
            return 1;
        }
        if (downloadTask == null) {
            return 2;
        }
        downloadTask.setContentLength(contentLength);
        downloadTask.setDownloadedBytes(downloadedBytes);
        if (BatteryDoctorApplication.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                // Runs on the main thread, right before the listener pass sees the new values.
                downloadTask.progressState++;
                DownloadTaskManager.handleTaskState(downloadTask, false, 0);
            }
        })) {
            return 0;
        }
        return 3;
    }
    
    /**
     * Writes the row synchronously when called off the main thread. On the main thread it writes
     * in the background, so the method returns before the row is stored.
     */
    public static void saveTask(final DownloadTask task) {
    		if (Looper.myLooper() != Looper.getMainLooper()) {
    			DownloadResDatabase.getInstance(appContext).updateTask(task);
    		}else{
    			// Database writes are kept off the main thread
    			ThreadUtils.runInBackground(new Runnable(){

					@Override
					public void run() {
						 DownloadResDatabase.getInstance(appContext).updateTask(task);
					}
    				
    			});
    		}
    }

    /**
     * Posts a listener pass for the task to the main thread: dispatchState with keepAlive true and
     * action 0. Callers use this after each status change so listeners and the post-download
     * package fill-in run on the main thread.
     */
    public static void scheduleRemoval(final DownloadTask downloadTask, final boolean notifyListeners) {
        if (!isInitialized()) {
            return;
        }
        BatteryDoctorApplication.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                DownloadTaskManager.dispatchState(downloadTask, true, 0, notifyListeners);
            }
        });
    }

   

    public static void installPackage(Context context, String dest) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            File file = new File(dest);
            if (DownloadPaths.isInCacheDir(context, file)) {
                FileUtils.setPermissions(file);
            }
            intent.setDataAndType(Uri.parse("file://" + dest), "application/vnd.android.package-archive");
            // startActivity needs a new task when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * A listener already present is not added twice. It stays subscribed until removeListener runs
     * or its shouldRemove returns true during notifyListeners.
     */
    public static void addListener(TaskListener taskListener) {
        HashSet<TaskListener> hashSet = listeners;
        synchronized (hashSet) {
            if (!listeners.contains(taskListener)) {
                listeners.add(taskListener);
            }
            return;
        }
    }

    public static void removeListener(TaskListener taskListener) {
        HashSet<TaskListener> hashSet = listeners;
        synchronized (hashSet) {
            listeners.remove(taskListener);
            return;
        }
    }

    /**
     * Copies the visible tasks under the tasks lock and leaves out the entry whose URL equals the
     * app's own package name. It then sorts the copy outside the lock. The result is always a new
     * list, empty before init.
     */
    public static ArrayList<DownloadTask> getSortedTasks() {
        ArrayList<DownloadTask> arrayList;
        if (!DownloadTaskManager.isInitialized()) {
            arrayList = new ArrayList<DownloadTask>();
        } else {
            arrayList = new ArrayList<DownloadTask>();
            HashMap<String, DownloadTask> hashMap = tasks;
            synchronized (hashMap) {
                Iterator<DownloadTask> iterator = tasks.values().iterator();
                while (iterator.hasNext()) {
                    DownloadTask downloadTask = iterator.next();
                    if (downloadTask.getUrl().equals(BatteryDoctorApplication.getContext().getPackageName())) continue;
                    arrayList.add(downloadTask);
                }
            }
            // PriorityComparator puts the newest start offset first: offsets 300, 100 and 200 come
            // out as 300, 200, 100, so the last element is the oldest.
            Collections.sort(arrayList, new PriorityComparator());
        }
        return arrayList;
    }

    /**
     * The cast requires the task's info to be a DownloadInfo; verifyTaskFile checks this before it
     * calls here.
     */
    public static void installCompletedTask(DownloadTask downloadTask, boolean installApk) {
        DownloadInfo downloadInfo = (DownloadInfo)downloadTask.info;

        DownloadTaskManager.postInstall((DownloadInfo)downloadTask.info);
    }

    /**
     * Posting keeps the installer launch on the main thread, even when called from a download pool
     * thread.
     */
    public static void postInstall(final DownloadInfo downloadInfo) {
        BatteryDoctorApplication.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                DownloadTaskManager.installApk(downloadInfo);
            }
        });
    }

    /**
     * Removes the task from tasks only, never from pendingTasks, then stops or releases it,
     * optionally deletes its files, deletes its database row and, unless removeDirEntry is set,
     * posts a listener pass.
     */
    private static void deleteTask(DownloadTask downloadTask, boolean removeFiles, boolean removeDirEntry) {
        if (downloadTask == null) {
            return;
        }
        HashMap<String, DownloadTask> hashMap = tasks;
        synchronized (hashMap) {
            tasks.remove(downloadTask.getUrl());
        }
        // A running task is only marked: status 490, state 2 and the removeFiles choice are stored
        // for the download code to act on, and its dirIndex is kept. An idle task gives its
        // directory slot back here instead.
        if (downloadTask.running.get()) {
            downloadTask.setStatusCode(490);
            downloadTask.setState(2);
            downloadTask.removeFiles = removeFiles;
        } else {
            downloadTask.setStatusCode(490);
            if (downloadTask.dirIndex != -1) {
                DirectorySizeUtil.getInstance().release(downloadTask.dirIndex, removeFiles);
                downloadTask.dirIndex = -1;
            }
        }
        // The etag holds the downloaded file's path, as verifyTaskFile and dispatchState also
        // assume; it may be a directory, which is deleted recursively.
        String string = downloadTask.getEtag();
        if (removeFiles && string != null) {
            File file = new File(string);
            if (file.exists()) {
                if (file.isDirectory()) {
                    FileUtils2.deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        if (removeFiles) {
            downloadTask.info.deleteFile();
        }
        // Cleared after the files are gone, so later path checks no longer find the old file.
        downloadTask.setEtag("");
        DownloadResDatabase.getInstance(appContext).deleteTask(downloadTask);
        if (!removeDirEntry) {
            DownloadTaskManager.scheduleRemoval(downloadTask, true);
        }
    }

    /**
     * Looks the URL up in tasks only, so silent tasks held in pendingTasks are not removed this
     * way.
     */
    public static void removeTask(String taskUrl, boolean removeFiles) {
        DownloadTask downloadTask = DownloadTaskManager.getTask(taskUrl);

        if (downloadTask != null) {
            DownloadTaskManager.deleteTask(downloadTask, removeFiles, false);
        }
    }

    /**
     * Restarts the download through startDownload with forceRedownload and notifyProgress both
     * true. This happens only when the status is an error code, an install-pending code or 190;
     * any other status is left alone.
     */
    private static void cancelIfNeeded(DownloadTask task) {
        if (task != null && (DownloadStatusHelper.isErrorCode(task.getStatusCode()) || DownloadStatusHelper.isInstallPending(task.getStatusCode()) || task.getStatusCode() == 190)) {
            startDownload(task.info, true, true);
        }
    }

    public static void cancelTask(final String taskUrl) {
        DownloadTaskManager.cancelIfNeeded(DownloadTaskManager.getTask(taskUrl));
    }

    /**
     * Finished tasks and statuses 196, 197 and 198 are left untouched. Every other case sets state
     * 1, saves the row and posts a listener pass.
     */
    private static void stopTask(final DownloadTask downloadTask, boolean forceStop) {
        if (!DownloadStatusHelper.isSuccessCode(downloadTask.getStatusCode())) {
            int statusCode = downloadTask.getStatusCode();
            if (statusCode == 197 || statusCode == 198 || statusCode == 196) {
                return;
            }
            // A stopped status on a running task becomes 196, and notifyAll wakes any thread
            // waiting on the task's monitor so it can see the change.
            if (DownloadStatusHelper.isStopped(statusCode) && downloadTask.running.get()) {
                downloadTask.setState(1);
                downloadTask.setStatusCode(196);
                synchronized (downloadTask) {
                    downloadTask.notifyAll();
                }
            } else if (190 == statusCode && downloadTask.running.get()) {
                if (downloadTask.queuedStartTask != null) {
                    downloadingPool.remove(downloadTask.queuedStartTask);
                }
                downloadTask.setState(1);
                downloadTask.setStatusCode(193);
                downloadTask.running.set(false);
            } else {
                downloadTask.setState(1);
                downloadTask.setStatusCode(193);
            }
            DownloadTaskManager.saveTask(downloadTask);
            DownloadTaskManager.scheduleRemoval(downloadTask, true);
        }
    }

    /**
     * Uses the same tasks-only lookup as removeTask.
     */
    public static void pauseTask(final String downloadInfoUrl) {
        DownloadTask downloadTask = DownloadTaskManager.getTask(downloadInfoUrl);

        if (downloadTask != null) {
            DownloadTaskManager.stopTask(downloadTask, false);
        }
    }

    /**
     * Returns true on every path, so createTask always goes on. At the cap, it walks the sorted
     * list from the end, oldest start offset first, and deletes the first finished task it meets,
     * keeping its files. For example, with 500 tasks whose last entry is still downloading and
     * whose second-to-last is finished, the second-to-last is deleted. If no task is finished,
     * nothing is removed and the count can pass the cap.
     */
    private static boolean evictOldestTask(TaskRunnable taskRunnable) {
        if (DownloadTaskManager.getTaskCount() >= maxTaskCount) {
            ArrayList<DownloadTask> sortedTasks = DownloadTaskManager.getSortedTasks();
            if (sortedTasks == null || sortedTasks.isEmpty()) {
                return true;
            }
            int n = -1 + sortedTasks.size();
            while (n >= 0) {
                DownloadTask downloadTask = sortedTasks.get(n);
                if (DownloadStatusHelper.isSuccessCode(downloadTask.getStatusCode())) {
                    DownloadTaskManager.deleteTask(downloadTask, false, false);
                    break;
                }
                --n;
            }
        }
        return true;
    }

    /**
     * Does anything only for a finished task. The file at the etag path must exist and the info
     * must be a DownloadInfo. A good signature posts an install and returns true. A bad one
     * deletes the task with its files, shows a toast and returns false. prepareAndStart skips the
     * download only on true.
     */
    private static boolean verifyTaskFile(DownloadTask downloadTask, boolean recheck) {
        DownloadRecord downloadInfo = downloadTask.info;
        if (DownloadStatusHelper.isSuccessCode(downloadTask.getStatusCode())) {
            if (!new File(downloadTask.getEtag()).exists()) {
                return false;
            }
            if (!(downloadInfo instanceof DownloadInfo)) return false;
            DownloadInfo downloadInfo2 = (DownloadInfo)downloadInfo;
            if (downloadInfo2.verifySignature(appContext)) {
                DownloadTaskManager.installCompletedTask(downloadTask, true);
                return true;
            } else {
                DownloadTaskManager.deleteTask(downloadTask, true, false);
                DownloadTaskManager.showToast(appContext.getString(R.string.signature_md5_not_equal));
            }
        }
        return false;
    }

    /**
     * True only when both version name and file name are empty; either one set counts as complete.
     */
    private static boolean isInfoMissing(DownloadInfo downloadInfo) {
        if (!TextUtils.isEmpty(downloadInfo.getVersionName()) || !TextUtils.isEmpty(downloadInfo.getFileName())) {
            return false;
        }
        return true;
    }

    /**
     * Tries parseApkInfo, which edits the record in place, then falls back to readArchiveInfo,
     * which returns a filled copy. If both fail, the task is left as it was. The task is then
     * filed again under its URL in the map that matches its silent flag.
     */
    private static void updateTaskInfo(DownloadTask task) {
        DownloadInfo downloadInfo;
        if (DownloadTaskManager.parseApkInfo((DownloadInfo)task.info)) {
            downloadInfo = (DownloadInfo)task.info;
        } else {
            downloadInfo = DownloadTaskManager.readArchiveInfo((DownloadInfo)task.info);
        }
        if (downloadInfo == null) return;
        if (task.info.isSilent()) {
            HashMap<String, DownloadTask> hashMap = pendingTasks;
            synchronized (hashMap) {
                pendingTasks.remove(task.getUrl());
                task.info = downloadInfo;
                pendingTasks.put(task.getUrl(), task);
                return;
            }
        }
        HashMap<String, DownloadTask> hashMap = tasks;
        synchronized (hashMap) {
            tasks.remove(task.getUrl());
            // Also drops any entry filed under DeviceUtils.hashString of the lowercased local
            // path, so the task ends up only under its URL key.
            tasks.remove(DeviceUtils.hashString(task.getLocalPath().toLowerCase()));
            task.info = downloadInfo;
            tasks.put(task.getUrl(), task);
            return;
        }
    }

    /**
     * The copy is made before the null check, so an unreadable archive returns null and leaves the
     * caller's info untouched. Package name goes to content type, versionName to version name, versionCode
     * to retry count and label to md5. A label that is not a String throws here and ends in null.
     */
    private static DownloadInfo readArchiveInfo(DownloadInfo downloadInfo) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(downloadInfo.getFilePath(), 0);
            downloadInfo = new DownloadInfo(downloadInfo);
            if (packageInfo == null) return null;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            downloadInfo.setContentType(applicationInfo.packageName);
            downloadInfo.setVersionName(packageInfo.versionName);
            downloadInfo.setRetryCount(packageInfo.versionCode);
            downloadInfo.setMd5((String)applicationInfo.loadLabel(packageManager));
            downloadInfo.setContentType(applicationInfo.packageName);
            return downloadInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Reads label, package name and version of the downloaded APK through the hidden PackageParser
    private static boolean parseApkInfo(DownloadInfo downloadInfo) {
        // Returns true only when the parser yields a package with applicationInfo and the label
        // and package name were set. Any reflection failure returns false, which sends
        // updateTaskInfo to readArchiveInfo.
        try {
            File file = new File(downloadInfo.getFilePath());
            Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
            Object parser = parserClass.getConstructor(String.class).newInstance(downloadInfo.getFilePath());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            // Invokes parsePackage with flags 0 on the parser built for the same path.
            Object parsedPackage = parserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, Integer.TYPE).invoke(parser, new File(downloadInfo.getFilePath()), downloadInfo.getFilePath(), displayMetrics, 0);
            if (parsedPackage == null) {
                return false;
            }
            Field field = parsedPackage.getClass().getDeclaredField("applicationInfo");
            if (field.get(parsedPackage) == null) {
                return false;
            }
            ApplicationInfo applicationInfo = (ApplicationInfo)field.get(parsedPackage);
            Object assetManager = null;
            boolean parsed;
            try {
                Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
                // An AssetManager pointed at the APK path lets the APK's own label resource be
                // resolved.
                assetManager = assetManagerClass.newInstance();
                assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, downloadInfo.getFilePath());
                Class<Resources> resourcesClass = Resources.class;
                Resources resources = DownloadTaskManager.appContext.getResources();
                // The Resources object takes the app's display metrics and configuration, so the
                // label resolves as it would for the app's current settings.
                Resources apkResources = resourcesClass.getConstructor(assetManager.getClass(), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass()).newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                if (applicationInfo == null) {
                    parsed = false;
                } else {
                    // With no label resource, the file name minus its extension is used:
                    // "game.apk" gives "game". A name with no dot makes substring throw, which the
                    // outer catch turns into false.
                    if (applicationInfo.labelRes != 0) {
                        downloadInfo.setMd5((String)apkResources.getText(applicationInfo.labelRes));
                    } else {
                        String name = file.getName();
                        downloadInfo.setMd5(name.substring(0, name.lastIndexOf(".")));
                    }
                    downloadInfo.setContentType(applicationInfo.packageName);
                    // Flag 1 is PackageManager.GET_ACTIVITIES. Version details come from this
                    // second archive read and are left unset when it returns null.
                    PackageInfo packageInfo = DownloadTaskManager.appContext.getPackageManager().getPackageArchiveInfo(downloadInfo.getFilePath(), 1);
                    if (packageInfo != null) {
                        downloadInfo.setVersionName(packageInfo.versionName);
                        downloadInfo.setRetryCount(packageInfo.versionCode);
                    }
                    parsed = true;
                }
            }
            catch (Throwable t) {
                // The AssetManager is closed on both the failure path and the success path. The
                // rethrown exception reaches the outer catch and yields false, while an Error
                // passes through it.
                if (assetManager instanceof AssetManager) {
                    try {
                        ((AssetManager)assetManager).close();
                    }
                    catch (Exception e) {
                    }
                }
                throw t;
            }
            if (assetManager instanceof AssetManager) {
                try {
                    ((AssetManager)assetManager).close();
                }
                catch (Exception e) {
                }
            }
            return parsed;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Before going on asynchronously with dispatchImmediately false, it reports a "down_start"
     * event for DownloadInfo records, keyed by content type.
     */
    public static void startDownload(final DownloadRecord info, final boolean forceRedownload, final boolean notifyProgress) {
        // Callers fill the package as packageName; the pipeline keys on the content type.
        if (TextUtils.isEmpty(info.getContentType())) {
            info.setContentType(info.getPackageName());
        }
        if (info instanceof DownloadInfo) {
            DownloadInfo info1 = (DownloadInfo) info;
            StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "down_start", info1.getContentType());
        }
        DownloadTaskManager.startDownloadAsync(info, forceRedownload, notifyProgress, false);
    }

    /**
     * A record with an empty md5 or an empty content type is dropped without notice. Otherwise the
     * submission runs at once after init, or waits in pendingRunnables until init calls
     * flushPending.
     */
    public static void startDownloadAsync(final DownloadRecord info, final boolean forceRedownload, final boolean notifyProgress, final boolean dispatchImmediately) {
        if (TextUtils.isEmpty(info.getMd5()) || TextUtils.isEmpty(info.getContentType())) {
            return;
        }
        DownloadTaskManager.runWhenReady(new Runnable(){

            @Override
            public void run() {
                // The runnable reads tasks when it runs, and runWhenReady guarantees that is after
                // init. Holding the lock covers only the handoff to preDownloadPool; the work
                // itself happens later on that pool's thread.
                HashMap<String, DownloadTask> hashMap = tasks;
                synchronized (hashMap) {
                    DownloadTaskManager.submitDownload(info, forceRedownload, notifyProgress, dispatchImmediately);
                    return;
                }
            }
        });
    }

    /**
     * The DispatchTask is queued behind any earlier ones on the single preDownloadPool thread.
     */
    private static void submitDownload(DownloadRecord downloadInfo, boolean forceRedownload, boolean notifyProgress, boolean dispatchImmediately) {
        if (!DownloadTaskManager.isInitialized()) {
            return;
        }
        DownloadTaskManager.preDownloadPool.execute(new DispatchTask(downloadInfo, forceRedownload, notifyProgress, dispatchImmediately));
    }

    /**
     * The first call scans both maps and returns one more than the highest taskId, or 0 when both
     * are empty. Each later call returns the previous value plus 1. For example, with ids 3 and 7
     * the first call returns 8 and the next returns 9.
     */
    public static int nextTaskId() {
        if (idCounter == null) {
            int n = 0;
            HashMap<String, DownloadTask> hashMap = tasks;
            synchronized (hashMap) {
                Iterator<DownloadTask> iterator = tasks.values().iterator();
                do {
                    if (!iterator.hasNext()) break;
                    DownloadTask downloadTask = iterator.next();
                    // Keeps n at the larger of its current value and taskId + 1.
                    n = downloadTask.taskId >= n ? downloadTask.taskId + 1 : n;
                } while (true);
            }
            HashMap<String, DownloadTask> pendingMap = pendingTasks;
            synchronized (pendingMap) {
                Iterator<DownloadTask> iterator = pendingTasks.values().iterator();
                do {
                    if (!iterator.hasNext()) break;
                    DownloadTask downloadTask = iterator.next();
                    n = downloadTask.taskId >= n ? downloadTask.taskId + 1 : n;
                } while (true);
            }
            idCounter = new AtomicInteger(n);
            n = idCounter.get();
            return n;
        }
        return idCounter.addAndGet(1);
    }

    /**
     * Returns null before init or for a null URL. Otherwise it is an exact-key lookup in tasks, so
     * silent tasks are not found.
     */
    public static DownloadTask getTask(String taskUrl) {
        DownloadTask downloadTask = null;
        if (!DownloadTaskManager.isInitialized()) return downloadTask;
        if (taskUrl == null) {
            return downloadTask;
        }
        HashMap<String, DownloadTask> hashMap = tasks;
        synchronized (hashMap) {
            return tasks.get(taskUrl);
        }
    }

    /**
     * The shouldRemove call is the notification itself: every listener sees the task, and any that
     * return true are unsubscribed. Removals are collected first and applied after the loop so the
     * set is not changed while it is being iterated. An exception from one listener ends the pass,
     * and the removals gathered so far are dropped.
     */
    private static void notifyListeners(DownloadTask downloadTask, boolean keepAlive) {
        HashSet<TaskListener> hashSet = DownloadTaskManager.listeners;
        synchronized (hashSet) {
            try {
                HashSet<TaskListener> hashSet2 = new HashSet<TaskListener>();
                Iterator<TaskListener> iterator = listeners.iterator();
                do {
                    if (!iterator.hasNext()) break;
                    TaskListener taskListener = iterator.next();
                    if (!taskListener.shouldRemove(downloadTask, keepAlive)) continue;
                    hashSet2.add(taskListener);
                } while (true);
                listeners.removeAll(hashSet2);
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Installs from the record's file path, which is not necessarily the task's etag path used
     * elsewhere.
     */
    protected static void installApk(DownloadInfo downloadInfo) {
        DownloadTaskManager.installPackage(appContext, downloadInfo.getFilePath());
    }

    /**
     * Works like notifyListeners, but on secondaryListeners.
     */
    protected static void notifySecondaryListeners(DownloadTask downloadTask, boolean keepAlive) {
        HashSet<TaskListener> hashSet = secondaryListeners;
        synchronized (hashSet) {
            try {
                HashSet<TaskListener> hashSet2 = new HashSet<TaskListener>();
                Iterator<TaskListener> iterator = secondaryListeners.iterator();
                do {
                    if (!iterator.hasNext()) break;
                    TaskListener taskListener = iterator.next();
                    if (!taskListener.shouldRemove(downloadTask, keepAlive)) continue;
                    hashSet2.add(taskListener);
                } while (true);
                secondaryListeners.removeAll(hashSet2);
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Entry point for posted progress updates and init's refresh; it always passes false as the
     * secondary flag.
     */
    public static void handleTaskState(DownloadTask downloadTask, boolean keepAlive, int action) {
        DownloadTaskManager.dispatchState(downloadTask, keepAlive, action, false);
    }

    /**
     * Action 0 notifies listeners about one task. When that task is finished, it also fills in the
     * package name, version code and version name from the APK at the etag path, then saves.
     * Action 1 calls onChanged on every listener, which init requests. Other actions do nothing.
     */
    private static void dispatchState(DownloadTask task, boolean keepAlive, int action, boolean secondary) {
        switch (action) {
            case 0: {
                DownloadTaskManager.notifyListeners(task, keepAlive);
                if (task != null && DownloadStatusHelper.isSuccessCode(task.getStatusCode())) {
                    try {
                        // Fill in package details from the downloaded archive
                        if (task.info instanceof DownloadInfo && !task.info.getContentType().contains(".")) {
                            String path = task.getEtag();
                            if (path != null && new File(task.getEtag()).exists()) {
                                // If the archive cannot be read, packageArchiveInfo is null and
                                // the next line throws; the empty catch absorbs it and the record
                                // keeps its old values.
                                PackageInfo packageArchiveInfo = appContext.getPackageManager().getPackageArchiveInfo(path, 1);
                                if (task != null) {
                                    ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                                    DownloadInfo downloadInfo = (DownloadInfo)task.info;
                                    downloadInfo.setContentType(applicationInfo.packageName);
                                    downloadInfo.setRetryCount(packageArchiveInfo.versionCode);
                                    downloadInfo.setVersionName(packageArchiveInfo.versionName);
                                    DownloadTaskManager.saveTask(task);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                break;
            }
            // Listeners are called while the set's lock is held. An onChanged that adds or removes
            // a listener on the same thread changes the set during iteration.
            case 1: {
                HashSet<TaskListener> hashSet = listeners;
                synchronized (hashSet) {
                    Iterator<TaskListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onChanged();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only init assigns tasks, so this reports whether init has run.
     */
    public static boolean isInitialized() {
        if (tasks != null) {
            return true;
        }
        return false;
    }


    /**
     * Each call builds new thread pools and replaces the references, and work already queued on
     * earlier pools stays there. Only the first call sets the context and loads both maps. It then
     * posts an onChanged pass and runs the starts that were requested before init.
     */
    public static void init(final Context context)
    {
    	 preDownloadPool = new ThreadPoolExecutor(1, 1, 600, TimeUnit.SECONDS,
                 new LinkedBlockingQueue<Runnable>());
    	 
    	 preDownloadPool.setThreadFactory(new ThreadFactory(){

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,"mPreDownloadThreadPool");
			}
        	
        });
    	 
         // One thread, which lowers its own priority to the lowest value before running queued
         // work, so silent downloads run one after another in the background.
         silentPool=new ThreadPoolExecutor(1, 1, 600, TimeUnit.SECONDS,
                 new LinkedBlockingQueue<Runnable>());
         
         silentPool.setThreadFactory(new ThreadFactory(){

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,"mSlientDownloadThreadPool"){
					public void run() {
						  android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
						  super.run();
					}
				};
			}
         	
         });
         
         
         
         // Two visible downloads run at once; further StartTasks wait in the queue, where stopTask
         // can still withdraw them.
         downloadingPool = new ThreadPoolExecutor(2, 2, 600, TimeUnit.SECONDS,
                 new LinkedBlockingQueue<Runnable>());
         downloadingPool.setThreadFactory(new ThreadFactory(){

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r,"mDownloadingThreadPool");
			}
         	
         });
    	
    	 if (appContext == null) {
    		 appContext = context;
    		 HashMap<String, DownloadTask> hashMap = new HashMap<String, DownloadTask>();
    		 HashMap<String, DownloadTask> hashMap2 = new HashMap<String, DownloadTask>();
    		 // Both branches assign the same maps, so init completes even when loadTasks reports
    		 // failure, keeping whatever it put into them.
    		 if (DownloadResDatabase.getInstance(appContext).loadTasks(hashMap, hashMap2)) {
    			 pendingTasks = hashMap2;
    			 tasks = hashMap;
    		 } else {
    			 tasks = hashMap;
    			 pendingTasks = hashMap2;
    		 }
    	 }
    	 BatteryDoctorApplication.mainHandler.post(new Runnable(){

			@Override
			public void run() {
				DownloadTaskManager.handleTaskState(null, true, 1);
			}
    		 
    	 });
    	 // Runs on the calling thread after tasks is set, so the queued starts pass the
    	 // isInitialized check in submitDownload.
    	 DownloadTaskManager.flushPending();
    }

    /**
     * Start requests made before init, guarded by synchronizing on the list itself.
     */
    static List<Runnable> pendingRunnables = new ArrayList<Runnable>();

    /**
     * Runs each queued runnable in order on the calling thread while holding the list lock, and
     * removes it only after it returns. A runnable that throws stays queued together with
     * everything after it.
     */
    protected static void flushPending() {
        List<Runnable> list = pendingRunnables;
        synchronized (list) {
            Iterator<Runnable> iterator = pendingRunnables.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                runnable.run();
                iterator.remove();
            }
            return;
        }
    }

    /**
     * The second check inside the lock matters: flushPending takes the same lock after tasks is
     * set, so anything added here while tasks was null is still drained, and nothing is queued
     * once draining has happened.
     */
    public static void runWhenReady(Runnable runnable) {
        if (DownloadTaskManager.isInitialized()) {
            runnable.run();
        } else {
            List<Runnable> list = pendingRunnables;
            synchronized (list) {
                if (DownloadTaskManager.isInitialized()) {
                    runnable.run();
                } else {
                    pendingRunnables.add(runnable);
                }
            }
        }
    }

    /**
     * Counts visible tasks only; silent tasks in pendingTasks do not count toward maxTaskCount.
     */
    public static int getTaskCount() {
        if (!DownloadTaskManager.isInitialized()) {
            return 0;
        }
        return tasks.size();
    }

    /**
     * Posting lets pool threads ask for a toast, since the toast itself is shown on the main
     * thread.
     */
    public static void showToast(final String text) {
        BatteryDoctorApplication.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Silent downloads need Wi-Fi and either more than 30% battery or a charger
    private static boolean isSilentInstallAllowed(Context context, String key) {
        // The comparison is strict: at exactly 30% battery, a silent download is allowed only
        // while charging.
        return DeviceUtils.isWifiConnected(context) && (BatteryUtils.getBatteryLevel(appContext) > 30 || BatteryUtils.isCharging(appContext));
    }

    /**
     * Sorts tasks by their record's start offset, newest first; if either task is null, the pair
     * compares as equal.
     */
    public static class PriorityComparator
    implements Comparator {
        @Override
        public int compare(Object object, Object object2) {
            return this.comparePriority((DownloadTask)object, (DownloadTask)object2);
        }

        public int comparePriority(DownloadTask downloadTask, DownloadTask downloadTask2) {
            int n = 0;
            if (downloadTask != null && downloadTask2 != null) {
                // A start offset of 500 against 200 gives -1, so the task that started later sorts
                // earlier.
                if (downloadTask.info.getStartOffset() > downloadTask2.info.getStartOffset()) {
                    n = -1;
                } else if (downloadTask.info.getStartOffset() != downloadTask2.info.getStartOffset()) {
                    n = 1;
                }
            }
            return n;
        }
    }

    /**
     * Runs on preDownloadPool for one start request. It picks or creates the task, claims it
     * through the running flag, resets it when needed and queues a StartTask.
     */
    static final class DispatchTask
    extends TaskRunnable {
        /**
         * The lookups below are keyed by the request's content type, found in tasks and in
         * pendingTasks respectively.
         */
        DownloadTask cachedTask;
        DownloadTask cachedPendingTask;
        DownloadTask task;
        DownloadRecord downloadInfo;
        /**
         * Holds the caller's forceRedownload argument. When it is false, a task that has already
         * finished is reset and downloaded again.
         */
        boolean autoResume;
        boolean notifyProgress = true;
        /**
         * While false, which is its initial value, a reset recomputes the task's storage choice
         * from external storage.
         */
        boolean keepPriority = false;
        boolean forceStart= false;
        boolean silent = false;
        boolean notifyEnabled = true;
        /**
         * Set when a reused DownloadInfo has a different URL or retryCount from the request, so
         * the old file is discarded and the new record takes over.
         */
        boolean needsRedownload = false;
        boolean newTask = false;

        public DispatchTask(DownloadRecord downloadInfo, boolean autoResume, boolean notifyProgress, boolean force) {
            this.downloadInfo = downloadInfo;
            this.autoResume = autoResume;
            this.notifyProgress = notifyProgress;
            this.forceStart = force;
            // Captured when the task is built, so later changes to the record's silent flag do not
            // affect this dispatch.
            this.silent = downloadInfo.isSilent();
        }

        @Override
        public void run() {
            HashMap<String, DownloadTask> hashMap = tasks;
            synchronized (hashMap) {
                this.cachedTask = tasks.get(this.downloadInfo.getContentType());
            }
            hashMap = pendingTasks;
            synchronized (hashMap) {
                this.cachedPendingTask = pendingTasks.get(this.downloadInfo.getContentType());
            }
            // A task is created only when neither map has an entry. Otherwise chooseTask decides,
            // and a null from either path ends the request quietly.
            if (this.cachedTask == null && this.cachedPendingTask == null) {
                this.task = this.createTask();
                this.newTask = true;
                if (this.task == null) return;
            } else {
                this.task = this.chooseTask(this.cachedPendingTask, this.cachedTask);
                if (this.task == null) {
                    return;
                }
            }
            // If the task is already running, whether from another dispatch or a StartTask, this
            // request does nothing. Whoever sets the flag is responsible for clearing it.
            if (this.task.running.getAndSet(true)) return;
            boolean started = false;
            try {
                started = this.prepareAndStart();
            }
            catch (Exception e) {
                // A failure while preparing marks the task 193 so it is not left at 190 with no
                // StartTask behind it.
                if (this.task != null) {
                    this.task.setStatusCode(193);
                }
            }
            finally {
                try {
                    // Visible tasks always get a listener pass, whether or not a download was
                    // queued.
                    if (!this.silent && this.task != null) {
                        DownloadTaskManager.scheduleRemoval(this.task, this.notifyEnabled);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // The task stays marked as running only when a download was queued
                if (!started) {
                    this.task.running.set(false);
                }
            }
        }

        /**
         * Returns true only when a StartTask was queued, which is when run keeps the running flag
         * set.
         */
        private boolean prepareAndStart() {
            // Reusing an existing task for another record refreshes its start offset, so it sorts
            // as newest.
            if (!this.newTask && this.task.info != this.downloadInfo) {
                this.task.info.setStartOffset(System.currentTimeMillis());
            }
            if (!this.newTask && this.task.info != this.downloadInfo && this.task.info instanceof DownloadInfo) {
                DownloadInfo downloadInfo = (DownloadInfo)this.task.info;
                DownloadInfo downloadInfo2 = (DownloadInfo)this.downloadInfo;
                if (this.task != this.cachedPendingTask && downloadInfo.getUrl() != null && !downloadInfo.getUrl().equalsIgnoreCase(downloadInfo2.getUrl()) && !downloadInfo.getUrl().startsWith("pdown://") && (downloadInfo2.getUrl() == null || !downloadInfo2.getUrl().startsWith("pdown://"))) {
                    this.needsRedownload = true;
                }
                // retryCount carries the version code that the archive readers fill in, so a
                // different version also forces a fresh download.
                if (!this.needsRedownload && downloadInfo.getRetryCount() != downloadInfo2.getRetryCount()) {
                    this.needsRedownload = true;
                }
            }
            // Reset path: frees the directory slot, deletes the file, clears etag, length, speed
            // text and completion, and puts the task back to 190 with a new start offset.
            if (this.needsRedownload || !this.autoResume && DownloadStatusHelper.isSuccessCode(this.task.getStatusCode())) {
                if (this.task.dirIndex != -1) {
                    DirectorySizeUtil.getInstance().release(this.task.dirIndex, true);
                    this.task.dirIndex = -1;
                }
                this.task.info.deleteFile();
                if (this.needsRedownload) {
                    // Only a redownload takes the new record; a plain restart keeps the old one.
                    this.task.info = this.downloadInfo;
                }
                this.task.setEtag("");
                this.task.setContentLength(0);
                this.task.setSpeedText("");
                this.task.info.clearCompleted();
                this.task.info.setStartOffset(System.currentTimeMillis());
                this.task.setResumable(this.notifyProgress);
                this.task.setStatusCode(190);
                // The storage choice (retryCount) is 0 when external storage is mounted and 1
                // otherwise, as a new DownloadTask starts.
                if (!this.keepPriority) {
                    if (DeviceUtils.isExternalStorageMounted()) {
                        this.task.retryCount = 0;
                    } else {
                        this.task.retryCount = 1;
                    }
                }
            }
            // A silent task that fails the Wi-Fi and battery check is parked at 193 and saved
            // without starting.
            if (this.task.info.isSilent() && !DownloadTaskManager.isSilentInstallAllowed(DownloadTaskManager.appContext, this.task.getUrl())) {
                this.task.setStatusCode(193);
                DownloadTaskManager.saveTask(this.task);
                return false;
            }
            // True means the finished file passed verification and its install was posted, so
            // nothing needs downloading.
            if (DownloadTaskManager.verifyTaskFile(this.task, false)) {
                return false;
            }
            this.task.setState(0);
            this.task.setStatusCode(190);
            this.task.setResumable(this.notifyProgress);
            DownloadTaskManager.scheduleRemoval(this.task, this.notifyEnabled);
            try {
                // Holds the dispatch thread for 300 ms after the listener pass is posted, so the
                // next DispatchTask in the queue starts no earlier.
                Thread.sleep(300L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The StartTask is kept on the task so stopTask can withdraw it from downloadingPool
            // before it runs.
            if (!this.task.info.isSilent()) {
                this.task.queuedStartTask = new StartTask(this.task, this.notifyEnabled);
                DownloadTaskManager.downloadingPool.execute(this.task.queuedStartTask);
                return true;
            }
            this.task.queuedStartTask = new StartTask(this.task, this.notifyEnabled);
            DownloadTaskManager.silentPool.execute(this.task.queuedStartTask);
            return true;
        }

        /**
         * Builds a fresh task around the request's record with its file path and byte counts
         * cleared, result code -2 and a start offset of now. It gives the task a new id, which
         * also serves as its state and the record's state, files it in the map that matches its
         * silent flag and inserts its database row. It returns null, with no row written, when
         * that map already holds the URL.
         */
        private DownloadTask createTask() {
            if (!DownloadTaskManager.evictOldestTask(this)) {
                return null;
            }
            DownloadTask downloadTask = new DownloadTask();
            if (!TextUtils.isEmpty(this.downloadInfo.getFilePath())) {
                this.downloadInfo.setFilePath("");
            }
            this.downloadInfo.setDownloadedBytes(0);
            this.downloadInfo.setVerifiedBytes(0);
            downloadTask.info = this.downloadInfo;
            downloadTask.info.setResultCode(-2);
            downloadTask.info.setStartOffset(System.currentTimeMillis());
            // Only visible tasks requested with notifyProgress are marked resumable.
            downloadTask.setResumable(this.notifyProgress && !this.downloadInfo.isSilent());
            downloadTask.info.setSilent(this.silent);
            downloadTask.info.setDownloadedBytes(0);
            if (this.downloadInfo.isSilent()) {
                HashMap<String, DownloadTask> hashMap = pendingTasks;
                synchronized (hashMap) {
                    if (pendingTasks.get(downloadTask.getUrl()) != null) {
                        return null;
                    }
                    // Called while the map lock is held, so the new id and the insertion cannot
                    // interleave with another createTask on the same map.
                    downloadTask.taskId = DownloadTaskManager.nextTaskId();
                    downloadTask.state = downloadTask.taskId;
                    downloadTask.info.setState(downloadTask.taskId);
                    pendingTasks.put(downloadTask.getUrl(), downloadTask);
                }
            } else {
                HashMap<String, DownloadTask> hashMap = tasks;
                synchronized (hashMap) {
                    if (tasks.get(downloadTask.getUrl()) != null) {
                        return null;
                    }
                    downloadTask.taskId = DownloadTaskManager.nextTaskId();
                    downloadTask.state = downloadTask.taskId;
                    downloadTask.info.setState(downloadTask.taskId);
                    tasks.put(downloadTask.getUrl(), downloadTask);
                }
            }
            DownloadResDatabase.getInstance(DownloadTaskManager.appContext).insertTask(downloadTask);
            return downloadTask;
        }

        /**
         * For a visible request, an existing visible task is reused. It is refused only when
         * forceStart is set and Wi-Fi is off. A task found only in pendingTasks is moved into
         * tasks and made non-silent and resumable, so it becomes a visible download.
         */
        private DownloadTask chooseTask(DownloadTask pendingTask, DownloadTask activeTask) {
            if (!this.silent) {
                if (pendingTask == null && activeTask != null) {
                    if (this.forceStart && !DeviceUtils.isWifiConnected(BatteryDoctorApplication.getContext())) {
                        return null;
                    }
                    return activeTask;
                }
                if (pendingTask != null && activeTask == null) {
                    HashMap<String, DownloadTask> hashMap = pendingTasks;
                    synchronized (hashMap) {
                        pendingTasks.remove(pendingTask.getUrl());
                    }
                    hashMap = tasks;
                    synchronized (hashMap) {
                        tasks.put(pendingTask.getUrl(), pendingTask);
                    }
                    pendingTask.info.setSilent(false);
                    pendingTask.setResumable(true);
                    return pendingTask;
                }
                return activeTask;
            }
            // A silent request that finds only a pending task reuses an unfinished one. A finished
            // one is reused only when the request carries a higher retryCount: for example,
            // pending 5 against request 6 is returned, and prepareAndStart then sees the
            // difference and downloads again.
            if (pendingTask != null && activeTask == null) {
                if (DownloadStatusHelper.isSuccessCode(pendingTask.getStatusCode())) {
                    if (this.downloadInfo instanceof DownloadInfo) {
                        DownloadInfo downloadInfo = (DownloadInfo)pendingTask.info;
                        if (downloadInfo.getRetryCount() < ((DownloadInfo)this.downloadInfo).getRetryCount()) {
                            return pendingTask;
                        }
                        return null;
                    }
                    return null;
                }
                return pendingTask;
            }
            // A silent request that finds a visible task leaves that download alone. It creates a
            // separate silent task only when the request's retryCount is higher.
            if (pendingTask == null && activeTask != null) {
                if (activeTask.info instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo)activeTask.info;
                    if (downloadInfo.getRetryCount() < ((DownloadInfo)this.downloadInfo).getRetryCount()) {
                        return this.createTask();
                    }
                    return null;
                }
                return null;
            }
            // When both maps hold an entry, a silent request uses the pending one; a visible
            // request took activeTask above.
            return pendingTask;
        }
    }

    /**
     * Base type for the pool jobs; its own run does nothing, and DispatchTask and StartTask
     * override it.
     */
    public static class TaskRunnable
    implements Runnable {
        public Object lock = new Object();
        private Boolean done = false;

        @Override
        public void run() {
        }
    }

    /**
     * Runs on downloadingPool or silentPool. It goes ahead only if the status is still 190,
     * meaning nothing stopped the task since it was queued, and it always clears the running flag
     * at the end.
     */
    final static class StartTask
    extends TaskRunnable {
        boolean notifyOnFinish = true;
        DownloadTask task;

        public StartTask(DownloadTask task, boolean noti) {
            this.task = task;
            this.notifyOnFinish = noti;
        }

        @Override
        public void run() {
            // The queued task is cleared first so that stopTask can no longer pull this task out of
            // the queue once it has begun running.
            this.task.queuedStartTask = null;
            // Any status other than 190, such as the 193 that stopTask sets, ends the job here,
            // and the finally block below still releases the task.
            if (this.task.getStatusCode() != 190) return;
            try {
                this.runTask();
                return;
            }
            finally {
                this.task.running.set(false);
            }
        }

        /**
         * Marks the task 192 and runs the download on this pool thread. Afterwards it fills in
         * missing package details, saves the task, and either verifies and installs it or cleans
         * up after a failed silent download.
         */
        private void runTask() {
            this.task.setStatusCode(192);
            this.task.silent = false;
            this.task.removeFiles = false;
            DownloadTaskManager.scheduleRemoval(this.task, this.notifyOnFinish);
            // Visible tasks get a handler that posts throttled progress and verification updates.
            // Silent tasks get a plain DownloadHandler, so listeners hear nothing while they
            // download.
            DownloadHandler downloadHandler = !this.task.info.isSilent() ? new DownloadHandler(){
                private void throttle() {
                    // If the last update was less than 100 ms ago, the thread sleeps 100 ms. For
                    // example, a previous update at t=1000 and a call at t=1050 means it sleeps
                    // and then records about t=1150 as the new time.
                    if (DownloadTaskManager.lastUpdateTime.get() + 100 > System.currentTimeMillis()) {
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception e) {}
                    }
                    DownloadTaskManager.lastUpdateTime.set(System.currentTimeMillis());
                }

                @Override
                public void onVerified(DownloadJob downloadJob, boolean finished) {
                    // The final verification skips the throttle so the completion update is not
                    // delayed.
                    if (!finished) {
                        this.throttle();
                    }
                    DownloadTaskManager.scheduleRemoval((DownloadTask) downloadJob, StartTask.this.notifyOnFinish);
                }

                @Override
                public int onProgress(DownloadJob downloadJob, long contentLength, long downloadedBytes) {
                    this.throttle();
                    return DownloadTaskManager.postTask((DownloadTask)downloadJob, contentLength, downloadedBytes);
                }
            } : new DownloadHandler();
            DownloadTaskManager.saveTask(this.task);
            // run() is called directly, not start(), so the download blocks this pool thread and
            // holds its slot until it ends.
            DownloadThread downloadThread = new DownloadThread(DownloadTaskManager.appContext, this.task, downloadHandler, true, 3, 3);
            downloadThread.run();
            DownloadRecord downloadInfo = this.task.info;
            // A silent download that neither succeeded nor awaits install has its completion marks
            // cleared.
            if (this.task.info.isSilent() && !DownloadStatusHelper.isSuccessCode(this.task.getStatusCode()) && !DownloadStatusHelper.isInstallPending(this.task.getStatusCode()) && this.task.info instanceof DownloadInfo) {
                this.task.info.clearCompleted();
            }
            // Package details are read from the APK only when both version name and file name are empty.
            if (downloadInfo instanceof DownloadInfo && DownloadTaskManager.isInfoMissing((DownloadInfo)downloadInfo)) {
                DownloadTaskManager.updateTaskInfo(this.task);
                downloadInfo = this.task.info;
            }
            // A successful download is saved and then checked and installed, or deleted if its
            // signature does not match.
            if (DownloadStatusHelper.isSuccessCode(this.task.getStatusCode())) {
                DownloadTaskManager.saveTask(this.task);
                DownloadTaskManager.verifyTaskFile(this.task, false);
                return;
            }
            int statusCode = this.task.getStatusCode();
            if (!DownloadStatusHelper.isInstallPending(statusCode)) {
                try {
                    // For a silent task that ended with 493, temp files and the downloaded file
                    // are removed and the result code is set to 200. The file path is read first
                    // because the next steps clear it from the record.
                    if (downloadInfo.isSilent() && 493 == statusCode) {
                        String speedText = downloadInfo.getFilePath();
                        downloadInfo.deleteTempFiles();
                        downloadInfo.setResultCode(200);
                        downloadInfo.setFilePath("");
                        new File(speedText).delete();
                    }
                }
                catch (Exception e) {
                }
            }
            DownloadTaskManager.saveTask(this.task);
        }


    }

    /**
     * onChanged is called for action 1 passes. shouldRemove is the per-task notification, and
     * returning true unsubscribes the listener.
     */
    public static interface TaskListener {
        public void onChanged();

        public boolean shouldRemove(DownloadTask task, boolean keepAlive);
    }

}
