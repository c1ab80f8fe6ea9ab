/*
 * Loads all stored charge days through ChargeDayDao on a background thread and passes them to a
 * ChargeDaysCallback on the main thread. The context is held weakly, so the task does not keep it
 * alive.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ChargeCallbacks.ChargeDaysCallback;

/**
 * 加载充电天数的异步任务
 */
public class LoadDaysTask extends AsyncTask<Void, Void, Void> {
	private ChargeDaysCallback callback;
	private WeakReference<Context> contextRef;
	private ArrayList<DayStamp> days;

	public LoadDaysTask(Context context, ChargeDaysCallback callback) {
		this.callback = callback;
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (contextRef != null) {
			Context context = contextRef.get();
			if (context != null) {
				ChargeDayDao dao = new ChargeDayDao(context);
				// days stays null if the context was already collected, and the callback then
				// receives null.
				days = dao.getChargeDays();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	protected void deliverResult(Void result) {
		// A cancelled task delivers nothing.
		if (!isCancelled() && callback != null) {
			this.callback.onLoaded(days);
		}
	}
}
