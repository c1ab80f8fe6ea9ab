/*
 * Runs one download through the shared DirectorySizeUtil engine, whose task id is kept in
 * resource.networkType, with -1 meaning no task. run counts the thread in runningCount and calls
 * doDownload. doDownload gets the save path from the listener, starts or reuses the engine task,
 * and polls it every half second to second, reporting progress and etag and reacting to the job's
 * failure count. handleStatus turns a stopped task into completion, a final failure, or a restart
 * after a phone call. finishTask then cancels and clears the task unless the job ended in a paused
 * status, so a later thread can reuse the same task id.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThread3 implements Runnable {
	private String url;
	private String savePath;
	
	private final DownloadJob resource;
	private final Context context;
	private final DownloadCallback listener;
	private final DirectorySizeUtil downloader;
	private final boolean tfwEnabled;

	private boolean stopped;
	private boolean lengthResolved = false;
	private int connectionLimit = 1;
	private int activeSnapshot;
	int retryCount = 0;
	private long lastStatusTime;
	private long baseOffset = 0;
	private String errorMessage;
	
	private boolean pendingDelete = false;

	/**
	 * Number of runs in progress across all instances; updateMaxConnect divides four connections
	 * among them.
	 */
	private static final AtomicInteger runningCount = new AtomicInteger();

	/**
	 * Keeps the application context rather than the caller's, sets a 60 second timeout on the
	 * shared engine, and takes the URL from resource.getLocalPath(). Calls listener.onPause before
	 * anything runs.
	 */
	public DownloadThread3(Context context, DownloadJob resource,
			DownloadCallback listener, int connectionLimit, int retryLimit, boolean tfwEnabled) {

		this.context = context.getApplicationContext();
		this.resource = resource;
		this.resource.lastActiveTime = System.currentTimeMillis();
		this.url = resource.getLocalPath();
		this.listener = listener;
		this.tfwEnabled = tfwEnabled;
		this.connectionLimit = connectionLimit;
		downloader = DirectorySizeUtil.getInstance();
		downloader.setOption("timeout", "60");
		if (null != this.listener) {
			this.listener.onPause(this.resource);
		}
	}

	/**
	 * A positive DownloadThread.defaultEngine overrides everything. Otherwise the limit is
	 * connectionLimit capped at 4 divided by the running count, never below 1: limit 3 with two
	 * runs gives 4/2 = 2, and with three runs 4/3 = 1. Call only after run has counted this
	 * thread, since a zero count would divide by zero.
	 */
	private void updateMaxConnect() {
		int max_connect = 1;
		if (DownloadThread.defaultEngine > 0) {
			max_connect = DownloadThread.defaultEngine;
		} else {
			max_connect = connectionLimit;
			if (connectionLimit > 4 / runningCount.get()) {
				max_connect = 4 / runningCount.get();
			}
			if (max_connect <= 1) {
				max_connect = 1;
			}
		}
		downloader.setOption(resource.networkType, "maxconnect", "" + max_connect);

	}

	/**
	 * With autoVtp, any existing task is cancelled and a fresh one created; without it, an
	 * existing task id is reused by pointing its http option at url. A new task records baseOffset
	 * from the job's start offset and gets the listener's user agent and the connection limit. It
	 * also sets nat_model to 4 on mobile networks or 2 otherwise. Returns false if createTask
	 * gives id 0 or startTask fails.
	 */
	private boolean startTask(boolean autoVtp) {
		boolean result = false;
		if (autoVtp && resource.networkType > 0) {
			downloader.cancelTask(resource.networkType, false);
			resource.networkType = -1;
		}
		if (resource.networkType == -1) {
			baseOffset = resource.info.getStartOffset();
			Log.i("NewDownloadThread", "url =" + url + " savePath ="
					+ savePath);
			resource.networkType = downloader.createTask(url, savePath);
			Log.i("NewDownloadThread", "taskId = " + resource.networkType);
			if (resource.networkType == 0) {
				return result;
			}

			retryCount = 0;
			String userAgent = listener.getUserAgent(resource, url);
			downloader.setOption(resource.networkType, "agent", userAgent);
			updateMaxConnect();
			if (NetworkUtils.isMobileNetwork(context)) {
				downloader.setOption("nat_model", 4);
			} else {
				downloader.setOption("nat_model", 2);
			}

		} else {
			downloader.setOption(resource.networkType, "http", url);
		}
		// The tfw mode is 0 when disabled for this thread, 1 when the job asks for it, and 2
		// otherwise.
		String mode = "0";
		if (tfwEnabled) {
			if (resource.useTfw) {

				mode = "1";

			} else {
				mode = "2";
			}
		}
		downloader.setOption(resource.networkType, "tfw", mode);
		if (DebugLog.enabled) {
			DebugLog.debug("NewDownloadThread", "tfw mode = " + mode);
		}
		result = downloader.startTask(resource.networkType);

		return result;
	}

	/**
	 * Returns false at once if the call state is idle. Otherwise it blocks, rechecking every 4
	 * seconds until idle, and then returns true. Any exception returns false.
	 */
	private boolean isCallActive() {
		boolean isActive = false;
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int currentState = manager.getCallState();
			if (currentState == TelephonyManager.CALL_STATE_IDLE) {
				return isActive;
			}
			do {
				try {
					Thread.sleep(4000);
				} catch (Exception ex) {
				}
				currentState = manager.getCallState();
			} while (currentState != TelephonyManager.CALL_STATE_IDLE);
			isActive = true;
		} catch (Exception ex) {
		}
		return isActive;
	}

	/**
	 * Turns the engine's error code into a negative status, so 7 becomes -7, and uses -500 when
	 * the engine reports 0. Then it stores the message and releases the engine's error.
	 */
	private void reportFailure() {
		final String[] errorMsg = new String[1];
		int code = downloader.getErrorCode(resource.networkType, errorMsg ) * -1;

		if (code == 0) {
			code = -500;
		}

		if (DebugLog.enabled) {
			DebugLog.debug("NewDownloadThread", "Download Failed: " + code
					+ " , " + errorMsg[0]);
		}
		resource.setStatusCode(code);
		this.errorMessage = errorMsg[0];
		final String[] str = new String[1];
		downloader.releaseError(resource.networkType, str);

	}

	/**
	 * Keeps the engine's error text and releases it without changing the status code.
	 */
	private void loadAndReleaseError() {
		final String[] errorMsg = new String[1];
		downloader.getErrorCode(resource.networkType, errorMsg);
		errorMessage = errorMsg[0];
		final String[] str = new String[1];
		downloader.releaseError(resource.networkType, str);
	}

	/**
	 * Reads the error text without releasing it; used when the task has completed.
	 */
	private void loadError() {
		final String[] errorMsg = new String[1];
		downloader.getErrorCode(resource.networkType, errorMsg);
		errorMessage = errorMsg[0];
	}

	private void failWith(int statusCode, String message) {
		resource.setStatusCode(statusCode);
		this.errorMessage = message; 
	}

	/**
	 * Cancels the engine task and resets networkType to -1, unless the status is a paused code for
	 * a job that is neither cancelled nor of zero length; a kept task is reused by the next
	 * startTask. The cancel flag is true when checkFile rejected the file, and otherwise follows
	 * the job's cancelled flag.
	 */
	private void finishTask() {

		if (!DownloadCodes.isPausedCode(resource.getStatusCode())
				|| (resource.cancelled || resource.getContentLength() == 0)) {

			if (pendingDelete) {
				downloader.cancelTask(resource.networkType, true);
			} else {
				downloader.cancelTask(resource.networkType, resource.cancelled);
			}
			pendingDelete = false;
			resource.networkType = -1;
		}
	}

	/**
	 * Any Throwable from doDownload becomes status 491 with its text. The running count is
	 * decremented and any stored error message is logged before finishTask runs.
	 */
	@Override
	public void run() {
		
		try {
			activeSnapshot = runningCount.addAndGet(1);
			doDownload();
		} catch (Throwable error) {
			failWith(491, error.toString());
		} finally {
			runningCount.decrementAndGet();
			if (errorMessage != null) {
				DebugLog.logError(errorMessage);
			}
		}
		finishTask();
		
	}

	/** Main download flow: initialize task, poll status, handle outcomes */
	private void doDownload() throws Exception {
		
		// 1. Prepare the local file path
		try {
			prepareSavePath();
			if (DebugLog.enabled) {
				DebugLog.debug("NewDownloadThread", "SavedPath:"
						+ resource.getEtag());
			}
		} catch (DownloadException ex) {
			failWith(ex.errorCode, ex.toString());
			return;
		}

		listener.onCancel(resource);

		// 2. Create and start the download task
		boolean success = startTask(false);
		if (success) {

			TaskStatus info = new TaskStatus();
			// Set once: a separate pdown URL is requested only for ranged downloads whose local
			// path does not start with pdown, without tfw, on SDK levels above 10.
			boolean needPdown = !resource.getLocalPath().startsWith("pdown")
					&& resource.info.supportsRange() && !resource.useTfw
					&& Build.VERSION.SDK_INT > 10;
			
			boolean isPaused = false;
			boolean hasEtag = false;
			boolean polled = false;
			
			while (success) {
				
				try {
					// First poll, or failure count 1, waits 500ms; later polls wait 1s
					synchronized (resource) {
						if (!polled	|| resource.getFailureCount() == 1) {
							// Waiting on the resource monitor lets a notify on it end the pause
							// early.
							resource.wait(500);
						} else {
							resource.wait(1000);
						}
					}
				} catch (Exception ex) {
				}

				// 3. Query download status from the network library
				if (downloader.queryStatus(resource.networkType, info)) {
					
					if (!hasEtag && !TextUtils.isEmpty(info.etag)) {
						hasEtag = true;
						resource.setEtag(info.etag);
					}
					
					// checkFile runs once, when the engine first reports a positive length; a
					// false answer marks the thread stopped, so the file is deleted when
					// finishTask cancels the task.
					if (!lengthResolved && info.contentLength > 0) {
						stopped = !listener.checkFile(resource, info.filePath,	info.contentLength);
						lengthResolved = true;
					}
					
					if (stopped) {
						pendingDelete = true;
						downloader.pauseTask(resource.networkType);
					}
					
					if ((info.state != TaskState.DOWNLOADING)
							|| (info.errorState == TaskState.FAILED)) {
						
						if (!isPaused) { // report progress only while not paused
							
							listener.onProgress(resource, info.downloaded,	baseOffset + info.offset);
							
						}
						if (stopped) {
							return;
						}
						// handleStatus returns 2 for completion, 0 for a final failure, and 1 when
						// a fresh task was started after a call.
						int handled = handleStatus(info);
						if (handled == 2) {
							break; // download completed
						} else if (handled == 0) {
							return; // failed permanently
						} else if (handled == 1) {
							polled = true;
							continue; // retry new task
						}
					} else {
						throttleStatusUpdate();
					}
					
					// Failure count 2 pauses and leaves at once. Count 1 pauses once; on a later
					// poll showing the task not downloading, handleStatus sets 193 and the loop
					// ends.
					if (resource.getFailureCount() == 2) {
						downloader.pauseTask(resource.networkType);
						stopped = false;
						return;
					} else if (resource.getFailureCount() == 1) {
						if (!isPaused) {
							isPaused = downloader
									.pauseTask(resource.networkType);
							stopped = false;
							polled = true;
							continue;
						}
					} else if (!isPaused) {
						listener.onProgress(resource, info.downloaded,
								baseOffset + info.offset);
						// When another thread starts or ends, this task's connection share is
						// recomputed.
						if (activeSnapshot != runningCount.get()) {
							activeSnapshot = runningCount.get();
							updateMaxConnect();
						}

						if (needPdown) {
							needPdown = false;
							// Fetches the pdown URL off this thread and stores it on the job. It
							// is passed to the engine only if no pause or stop (failure count 1 or
							// 2) has begun meanwhile.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										final String tempUrl = listener
												.getErrorMessage(resource);
										if (!TextUtils.isEmpty(tempUrl)) {
											resource.info.setTempUrl(tempUrl);
											if (!(resource.getFailureCount() == 2 || resource.getFailureCount() == 1)) {
												if (!TextUtils
														.isEmpty(tempUrl)) {
													downloader.setOption(
															resource.networkType,
															"pdown",
															tempUrl);
												}
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
							}).start();

						}
					}
					polled = true;

				} else {
					// A failed query with no valid task id ends the run. Otherwise 11 failures are
					// tolerated and the 12th throws. retryCount is reset only when a task is
					// created, so failures add up over the task's life. Thrown exceptions become
					// status 491 in run.
					if (resource.networkType <= 0) {
						throw new Exception("init_task_failed1_"
								+ resource.networkType);
					} else if (retryCount++ > 10) {
						throw new Exception("init_task_failed2_"
								+ resource.networkType);
					} else {
						continue;
					}
				}
			}
			// 4. Commit the saved file path on success
			commitSavePath();
			resource.setStatusCode(200);

		} else {
			// -10000 marks a task that could not be created or started.
			resource.setStatusCode(-10000);
		}

	}

	/**
	 * Reports the network type to listener.shouldRetry at most once per 2 seconds, and not at all
	 * while a pause or stop (failure count 1 or 2) is pending. The value is 4 on mobile, 2 on
	 * other connections and 0 when disconnected, matching the nat_model values.
	 */
	public void throttleStatusUpdate() {
		if (resource.getFailureCount() == 1 || resource.getFailureCount() == 2) {
			return;
		}

		long elapsed = SystemClock.elapsedRealtime();
		// A clock reading earlier than lastStatusTime is not throttled.
		if (elapsed >= lastStatusTime && (elapsed - lastStatusTime) <= 2000) {
			return;
		}

		lastStatusTime = elapsed;
		int networkType = NetworkUtils.isConnected(context) ? 
				NetworkUtils.isMobileNetwork(context) ? 
				4 : 2 : 0;
		listener.shouldRetry(resource,	networkType);

	}

	/**
	 * A failed engine state or a pending pause gives status 193 and returns 0; completion gives
	 * 200 and returns 2. Any other stop restarts the task only if a call was in progress, after
	 * waiting for it to end. Otherwise the engine error is reported and 0 returned.
	 */
	private int handleStatus(TaskStatus info) {
		if (info.errorState == TaskState.FAILED
				|| resource.getFailureCount() == 1) {
			loadAndReleaseError();
			resource.setStatusCode(193);
			return 0;
		}

		if (info.state == TaskState.COMPLETED) {
			loadError();
			resource.setStatusCode(200);
			return 2;
		}

		if (isCallActive() && startTask(true)) {
			return 1;
		} else {
			reportFailure();
			return 0;
		}
	}

	/**
	 * The listener supplies the target path, and its parent directory is created before the engine
	 * writes there.
	 */
	private void prepareSavePath() throws DownloadException {
		savePath = listener.prepareDownload(resource);
		if (DebugLog.enabled) {
			Log.i("NewDownloadThread", "SavePath: " + savePath);
		}
		Utils.ensureDirectory(new File(savePath).getParentFile());
	}

	/**
	 * Hands the final path to listener.onUrlChanged after a completed download.
	 */
	private void commitSavePath() {
		listener.onUrlChanged(resource, savePath);
	}

}
