/*
 * AsyncTask that runs checkUpdate in the background and forwards progress pairs to the callback at
 * most about once every two seconds. A non-null result goes to onDownloadFinished. A null result
 * reports errorMessage through onError, or calls UpdateService.cancel if the task was cancelled.
 */
package unnamed;

import android.os.AsyncTask;

import com.taotao.antivirus.update.UpdateService;

public class UpdateTask extends AsyncTask<String, Long, UpdateResult> {

	private static final String TAG = UpdateTask.class.getSimpleName();

	public final UpdateCallback callback;

	private String errorMessage;
	private long lastProgressTime = 0;
	private final String url;
	private final String savePath;
	private final String fileName;
	private final long sizeLimit;
	private final boolean forceUpdate;
	private boolean cancelled;

	public UpdateTask(UpdateCallback callback, String url, String savePath, String fileName, long sizeLimit, boolean forceUpdate) {
		this.callback = callback;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.sizeLimit = sizeLimit;
		this.forceUpdate = forceUpdate;
		this.cancelled = false;
	}

	protected UpdateResult checkUpdate(String... params) {
		UpdateResult ret = null;
		return ret;
	}

	@Override
	protected UpdateResult doInBackground(String... params) {
		return checkUpdate(params);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		reportProgress(values);
	}

	protected void reportProgress(Long... vals) {
		final long now = System.currentTimeMillis();
		// The first update always passes, because lastProgressTime starts at 0. After that,
		// updates at 0.5 s and 1.5 s are dropped and one at 2.1 s goes through. The final progress
		// value can be dropped too.
		if (now - lastProgressTime > 2000) {
			callback.onProgress(vals[0], vals[1]);
			lastProgressTime = now;
		}
	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		reportResult(result);
	}

	@Override
	protected void onCancelled(UpdateResult result) {
		// Set before reportResult so the null result is treated as a cancellation, not an error.
		cancelled = true;
		reportResult(null);
	}

	protected void reportResult(UpdateResult result) {
		if (result == null) {
			if (!cancelled) {
				callback.onError(errorMessage);
			} else {
				UpdateService.cancel(callback.getContext(), 1);
			}
		} else {
			callback.onDownloadFinished(result);
		}
	}
}
