/*
 * A background task that loads ScanResult records for each DayStamp through ChargeDao, merges them
 * into one list and hands that list to the callback on the main thread, unless the task was
 * cancelled.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScanTask extends AsyncTask<Void, Void, Void> {
    /**
     * The context is held weakly so a running scan doesn't keep it alive. If it has been
     * collected, remaining days are skipped and the delivered list is partial.
     */
    private WeakReference<Context> contextRef;
    private ChargeCallbacks.DetailsCallback listener;
    private ArrayList<DayStamp> items;
    private ArrayList<ScanResult> results;

    public ScanTask(Context context, ChargeCallbacks.DetailsCallback callback, ArrayList<DayStamp> stampList) {
        listener = callback;
        contextRef = new WeakReference<Context>(context);
        items = stampList;
        results = new ArrayList<ScanResult>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cancellation is checked before each day, so a cancel stops the scan between queries, not
        // in the middle of one.
        for (DayStamp item : items) {
            if (isCancelled()) {
                break;
            }
            scanItem(item);
        }

        return null;
    }

    private void scanItem(DayStamp timestamp) {
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                ChargeDao dao = new ChargeDao(context);
                ArrayList<ScanResult> dayResults = dao.getChargeDetails(timestamp);
                if (dayResults != null) {
                    results.addAll(dayResults);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (!isCancelled() && listener != null) {
            listener.onLoaded(results);
        }
    }
}
