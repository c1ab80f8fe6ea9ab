/*
 * Loads the charge records of one day through ChargeDao on a background thread. It hands them,
 * with that day, to a DayDetailsCallback on the main thread, holding the context weakly.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ChargeCallbacks.DayDetailsCallback;

/**
 * 加载充电详情的异步任务
 */
public class LoadDetailsTask extends AsyncTask<Void, Void, Void> {
	private DayDetailsCallback callback;
	private WeakReference<Context> contextRef;
	private DayStamp day;
	private ArrayList<ScanResult> details;

	public LoadDetailsTask(Context context, DayDetailsCallback callback, DayStamp day) {
		this.callback = callback;
		contextRef = new WeakReference<Context>(context);
		this.day = day;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (contextRef != null) {
			Context context = contextRef.get();
			if (context != null) {
				ChargeDao dao = new ChargeDao(context);
				// A fresh ChargeDao is needed for each load, since it closes its helpers after
				// this call.
				details = dao.getChargeDetails(day);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	protected void deliverResult(Void result) {
		// Delivery also stops once the context has been collected, so the callback never receives
		// the null list left by a skipped load.
		if (!isCancelled() && contextRef.get() != null && callback != null) {
			this.callback.onLoaded(day, details);
		}
	}
}
