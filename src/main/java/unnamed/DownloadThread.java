/*
 * Runs one DownloadJob to its end. It picks DownloadThread2 or DownloadThread3 from the state on
 * disk, the URL scheme and the static engine switch, then runs that engine on the calling thread.
 * The engine reports back through the job's status code, which decides whether the loop runs
 * again. Once the loop ends, the listener gets onVerified and onFinish, and any completion
 * callback the run left on the job executes on a new background thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class DownloadThread implements Runnable{
    private static final String TAG = "SuperDownloadThread";


    private final Context context;
    private final DownloadCallback listener;
    private final DownloadJob task;
    private final int engineType;
    private final int retryLimit;
    private final boolean preferNewEngine;

    public static volatile int threadCount = 0;

    // The native engine behind DownloadThread3 is not part of this build, so new downloads take
    // the Java engine (DownloadThread2).
    public static volatile int forceEngine = 0;
    public static volatile int defaultEngine = -1;

    /**
     * useTFW is kept as preferNewEngine and is only consulted for downloads with no file yet;
     * engineType and retryLimit go to DownloadThread3 only.
     */
    public DownloadThread(Context context, DownloadJob task, DownloadCallback listener, boolean useTFW, int engineType, int retryLimit) {
        this.context = context;
        this.task = task;
        this.listener = listener;
        this.engineType = engineType;
        this.retryLimit = retryLimit;
        this.preferNewEngine = useTFW;
    }

    @Override
    public void run() {
        // Clears any earlier cancel so that it does not stop this run at once.
        task.info.cancelled = false;
        boolean useTFW;
        if (task.info.hasTempFiles() ||
                (task.info.getUrl() != null && task.info.getUrl().startsWith("pdown://"))) {
            useTFW = true;
        } else if(task.info.fileExists()){
                useTFW = task.info.getTotalSize() == task.info.getDownloadedBytes();
        } else {
            useTFW = preferNewEngine;
            if (forceEngine == 0) {
                useTFW = false;
            } else if (forceEngine == 1) {
                useTFW = true;
            }
        }
        if(DebugLog.DEBUG) {
            Log.i(TAG, "start Download : " + task.info.getContentType()  + ", useNewDLEngine: " + useTFW +", url:"+task.getLocalPath());
        }
        boolean enableCurrentFileResume = canResume();
        while (true) {
            boolean usingDownloadEngine;
            // Resetting the status and the callback on each pass keeps a previous attempt's result
            // from leaking into this one.
            task.setStatusCode(192);
            task.completionCallback = null;
            long contentLength = task.getContentLength();
            // An unknown length (0) clears the completed bit before the engine runs.
            if (contentLength == 0) {
                task.info.clearCompleted();
                if(enableCurrentFileResume) {
                    task.useTfw = true;
                }
            }

            // Clearing task.useTfw after -405 only changes the engine when the local useTFW is
            // false; otherwise DownloadThread3 runs again.
            boolean preferSpareDownloadEngine = useTFW || task.useTfw;
            if ((!preferSpareDownloadEngine)) {
                usingDownloadEngine = true;
                if(DebugLog.DEBUG) {
                    DebugLog.log(TAG, "start Download with old DownloadEngine");
                }
                new DownloadThread2(context, task, listener).run();

            } else {
                usingDownloadEngine = false;
                if (DebugLog.DEBUG) {
                    Log.i(TAG, "start Download with new DownloadEngine, tfw=" + task.useTfw);
                }
                new DownloadThread3(context, task, listener, engineType, retryLimit, enableCurrentFileResume).run();
            }
            int errorCode = task.getStatusCode();
            // Status -405 restarts the download without the TFW mode.
            if (errorCode == -405) {
                task.useTfw = false;
                continue;
            }

            // Another pass in TFW mode happens only when resuming is enabled and
            // shouldFallbackEngine agrees.
            boolean useFreshGetMode = enableCurrentFileResume && shouldFallbackEngine(usingDownloadEngine);
            if (useFreshGetMode) {
                task.useTfw = true;
                continue;
            }
            break;
        }


        // Each listener call has its own try, so a throwing onVerified still lets onFinish run.
        try {
            listener.onVerified(task, true);
        } catch (Exception e) {
            if(DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }

        try {
            listener.onFinish(task);
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }

        // Checked again inside the thread, and cleared after running, so the callback runs at most
        // once per set.
        if (task.completionCallback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        if (task.completionCallback != null) {
                            task.completionCallback.run();
                        }
                    } catch (Exception e) {
                        if(DebugLog.DEBUG) {
                            e.printStackTrace();
                        }
                    } finally {
                        task.completionCallback = null;
                    }
                }
            }).start();
        }
    }

    private boolean canResume() {
        return false;
    }


    /**
     * The checks run in order and the first match decides. The result is true only for a failed
     * download that no earlier check excludes, or for a small completed file that fails the APK
     * check. Already in TFW mode, a 490, 193 or permanent code, no connection, or the old engine
     * with more than 1048576 bytes all give false.
     */
    private boolean shouldFallbackEngine(boolean usingDownloadEngine) {
        boolean usingTFWModel = false;
        int errorCode = task.getStatusCode();
        if(task.useTfw) {
            if(DebugLog.DEBUG) {
                DebugLog.log(TAG, "use tfw? usingTFWModel");
            }
        } else if (DownloadCodes.isUnauthorized(errorCode) || DownloadCodes.isPausedCode(errorCode) || DownloadCodes.isPermanentError(errorCode)) {
            if(DebugLog.DEBUG) {
                DebugLog.log(TAG, "use tfw? isStatusCancel | isStatusPaused | isDiskError");
            }
        } else if (!NetworkUtils.isConnected(context)) {
            if(DebugLog.DEBUG) {
                DebugLog.log(TAG, "use tfw? network is not Connected");
            }
        } else if(usingDownloadEngine && task.getContentLength() >  1024 *1024) {
            if(DebugLog.DEBUG) {
                DebugLog.log(TAG, "use tfw? download too many size");
            }
        } else if(DownloadCodes.isSuccessCode(task.getStatusCode())) {
            // For example, a completed 500000-byte file that ApkUtils.isValidApk rejects is
            // deleted and its path, byte count and completed bit are reset, so the next pass
            // downloads it again.
            if (task.info.isCompleted() && task.getContentLength() < 1024*1024 && !ApkUtils.isValidApk(task.info.getFilePath(), context)) {
                if (DebugLog.DEBUG) {
                    DebugLog.log(TAG, "apk is not integrity, use tfw redownload");
                }
                task.info.deleteFile();
                task.info.setFilePath("");
                task.info.setDownloadedBytes(0);
                task.info.clearCompleted();
                usingTFWModel =true;
            } else {
                if (DebugLog.DEBUG) {
                    Log.d(TAG, "use tfw? download is success");
                }
            }
        } else {
            if(DebugLog.DEBUG) {
                Log.d(TAG, "use tfw? download is failed");
            }
            usingTFWModel = true;
        }
        return usingTFWModel;
    }
}
