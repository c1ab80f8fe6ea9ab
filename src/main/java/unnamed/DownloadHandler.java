/*
 * Callback that reacts to download lifecycle events for jobs that are always cast to DownloadTask.
 * prepareDownload resolves the target file and stores its absolute path in the task's etag field,
 * which onUrlChanged later reads back as a file path. Task state is persisted through
 * DownloadTaskManager.saveTask and, for byte progress, through DownloadResDatabase. The wakeLock
 * field is shared state: onCancel acquires it and onFinish releases it.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.io.File;

public class DownloadHandler implements DownloadCallback {
    /**
     * Non-null only between an onCancel for a non-silent task and the next onFinish. A second
     * onCancel before onFinish replaces the reference without releasing the earlier lock.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onPause(DownloadJob job) {
        final DownloadTask task = (DownloadTask) job;
        // Pausing resets progressState to 0 and records the time of the pause in lastActiveTime.
        task.progressState = 0;
        task.lastActiveTime = System.currentTimeMillis();
    }

    @Override
    public void onCancel(DownloadJob job) {
        final DownloadTask task = (DownloadTask) job;
        try {
            if (!task.info.isSilent()) {
                PowerManager pm = (PowerManager) BatteryDoctorApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CustomerDelegate");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onProgress(DownloadJob job, long readBytes, long totalBytes) {
        return 0;
    }

    @Override
    public void onVerified(DownloadJob job, boolean pass) {
    }

    @Override
    public void onFinish(DownloadJob job) {
        // The lock is released and cleared before saving, and any exception from the release is
        // ignored so that saveTask still runs.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
        }

        // save download information.
        DownloadTaskManager.saveTask((DownloadTask) job);
    }

    @Override
    public void onUrlChanged(DownloadJob job, String url) {
        final DownloadTask task = (DownloadTask) job;
        if (task.info instanceof DownloadInfo) {
            DownloadInfo info = (DownloadInfo) task.info;
            StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "down_succ", info.getContentType());
        }

        // For internal storage, getEtag holds the absolute path set in prepareDownload, so the
        // downloaded file's permissions are adjusted through it.
        if (task.info instanceof DownloadInfo && task.isStoredInternal()) {
            FileUtils.setPermissions(new File(task.getEtag()));
        }

        task.setStatusCode(200);
        // Only silent tasks notify the secondary listeners, passing true.
        if (task.info.isSilent()) {
            DownloadTaskManager.notifySecondaryListeners(task, true);
        }
    }

    @Override
    public String prepareDownload(DownloadJob job) throws DownloadException {
        final DownloadTask task = (DownloadTask) job;
        final String path = resolveTargetFile(task);
        // The task is saved only when the resolved path is non-empty and differs, ignoring case,
        // from the path it held before, so repeated calls with the same path don't rewrite
        // storage.
        final String previous = task.getEtag();
        task.setEtag(path);
        if (!TextUtils.isEmpty(path) && !path.equalsIgnoreCase(previous)) {
            DownloadTaskManager.saveTask(task);
        }
        return path;
    }

    private String resolveTargetFile(DownloadJob job) throws DownloadException {
        final DownloadTask task = (DownloadTask) job;
        try {
            // Only resolve a new path when no absolute path is stored yet.
            String fullPath = task.getEtag();
            if (TextUtils.isEmpty(fullPath) || !fullPath.startsWith("/")) {
                // ensureDownloadDir may create the folder, but the value it returns is always the
                // relative name, which chooseFullPath then combines into the full path.
                final String dir = ensureDownloadDir(BatteryDoctorApplication.getInstance(), task.info, null, task.getCurrentBytes(), true);
                boolean isExternal = task.info instanceof DownloadInfo && !task.getLocalPath().endsWith(".3pk");
                fullPath = DownloadPaths.chooseFullPath(task.info, BatteryDoctorApplication.getInstance(), dir, task.getLocalPath(),
                        task.filePath, null, null, null, task.retryCount, task.getCurrentBytes(),
                        isExternal, true, null);
                final String ext = null;
                if (!TextUtils.isEmpty(ext)) {
                    final int index = fullPath.lastIndexOf(".");
                    if (index != -1) {
                        if (!ext.equalsIgnoreCase(fullPath.substring(index + 1))) {
                            fullPath = fullPath.substring(0, index + 1) + ext;
                        }
                    } else {
                        fullPath += "." + ext;
                    }
                }
            }
            return fullPath;
        } catch (DownloadPaths.StorageException e) {
            // StorageException is rethrown as DownloadException with the same error code and
            // message, so callers only have to handle the interface's exception type.
            throw new DownloadException(e.errorCode, e.message);
        }
    }

    @Override
    public String getUserAgent(DownloadJob job, String url) {
        String ua = job.userAgent;
        // The job's userAgent value is used as the user-agent string, with a fixed one when it is
        // null.
        if (ua == null) {
            ua = "Mozilla/5.0 (Linux; Android 4.1.1; Nexus S 4G Build/JRO03C) AppleWebKit/537.9 (KHTML, like Gecko) Chrome/23.0.1260.0 Mobile Safari/537.9, 360appstore";
        }
        return DownloadCodes.appendPicassoTag(url, ua);
    }

    @Override
    public String getErrorMessage(DownloadJob job) {
        return null;
    }

    @Override
    public boolean checkFile(DownloadJob job, String realPath, long current) {
        final DownloadTask task = (DownloadTask) job;
        // Progress is written to the database unless the size is -1 or the failure count is 1, the
        // value shouldRetry sets. The file check itself always passes.
        if (current != -1 && task.getFailureCount() != 1) {
            task.setCurrentBytes(current);
            DownloadResDatabase.getInstance(BatteryDoctorApplication.getInstance()).updateTask(task);
        }

        return true;
    }

    @Override
    public boolean shouldRetry(DownloadJob job, int errorCode) {
        // Error code 2 stops retrying and marks the failure count as 1: always for silent tasks,
        // and for other tasks only when they are not paused. All other codes, or code 2 on a
        // paused non-silent task, return true.
        final DownloadTask task = (DownloadTask) job;
        if (task.info.isSilent()) {
            if (errorCode == 2) {
                task.setFailureCount(1);
                return false;
            }
        } else if (errorCode == 2 && !job.info.isPaused()) {
            task.setFailureCount(1);
            return false;
        }
        return true;
    }

    /**
     * A null extension is treated as "". The folder <storage>/Example_Download is created, with
     * permissions set, only for DownloadInfo records or the APK MIME type, and only when it is
     * missing and lies inside the cache directory. In every case the method returns the relative
     * folder name, not a full path.
     */
    public static String ensureDownloadDir(Context context, DownloadRecord info, String extension, long total, boolean external) throws DownloadPaths.StorageException {
        if (extension == null) {
            extension = "";
        }
        if ((info instanceof DownloadInfo) || "application/vnd.android.package-archive".equals(extension)) {
            final File base = DownloadPaths.getStorageDirectory(context, total, external);
            final File filesDir = new File(base + "/Example_Download");
            if (!filesDir.exists() && DownloadPaths.isInCacheDir(context, filesDir)) {
                filesDir.mkdirs();
                FileUtils.setPermissions(filesDir);
            }
        }
        return "Example_Download";
    }
}
