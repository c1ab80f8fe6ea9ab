/*
 * AsyncTask that runs runTask in the background and passes the result to the callback on the UI
 * thread. A null result calls onCheckFailed, and anything else calls onCheckFinished. Unless
 * overridden, runTask returns null and reportProgress ignores its values.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressTask extends AsyncTask<Void, Integer, UpdateResult> {

	private static final String TAG = ProgressTask.class.getSimpleName();

	private final UpdateCallback callback;

	public ProgressTask(UpdateCallback callback) {
		this.callback = callback;
	}

	protected UpdateResult runTask(Void... params) {
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected UpdateResult doInBackground(Void... params) {
		return runTask(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	protected void reportProgress(Integer... values) {

	}

	@Override
	protected void onPostExecute(UpdateResult result) {
		reportResult(result);
	}

	protected void reportResult(UpdateResult result) {
		if (result == null) {
			callback.onCheckFailed();
		} else {
			callback.onCheckFinished(result);
		}
	}
}
