/*
 * Process-wide holder for one loaded CardInfo, created lazily. A LoadTask's onPostExecute copies
 * the task's result into the loader unless the task was cancelled. getResult returns null until
 * such a delivery.
 */
package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import android.os.AsyncTask;

public class CardLoader {
    private static CardLoader instance = null;

    public static CardLoader getInstance() {
        CardLoader loader = instance;
        if (loader == null) {
            synchronized (CardLoader.class) {
                loader = instance;
                if (loader == null) {
                    // The second read inside the lock stops two threads that both saw null from
                    // creating two instances.
                    instance = loader = new CardLoader();
                }
            }
        }
        return loader;
    }

    public static class CardInfo {
        public String title;
        public String description;
        public String buttonText;
        public String imageUrl;
        public String link;
        public String tag;
        public boolean shown;
    }

    class LoadTask extends AsyncTask<Void, Void, Void> {
        CardLoader owner;
        private CardInfo result;

        @Override
        protected Void doInBackground(Void... params) {
            return runLoad(params);
        }

        protected Void runLoad(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            if (isCancelled()) {
                return;
            }
            // Writes the outer loader's field, so owner must be set before the task finishes.
            owner.result = result;
        }
    }

    private LoadTask task;
    private CardInfo result;

    public void cancelTask() {
        if (task != null) {
            // cancel(true) allows the running thread to be interrupted; clearing task makes a
            // repeat call do nothing.
            task.cancel(true);
            task = null;
        }
    }

    public CardInfo getResult() {
        return result;
    }

    public void markShown(String tag) {
        // The tag itself is the preference key, stored as true.
        DefaultPrefs2.putBooleanPref(BatteryDoctorApplication.getContext(), tag, true);
    }
}
