/*
 * Runs an AppScanner scan off the main thread with the application-wide context. It stores the
 * result in a field and hands it to the callback on the main thread when the task finishes.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.ArrayList;

public class AppListTask extends AsyncTask<Void, Void, Void> {

    public interface LoadCallback {
        public void onLoaded(ArrayList<AppScanner.AppEntry> list);
    }

    private LoadCallback callback;
    private ArrayList<AppScanner.AppEntry> list;

    public AppListTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = BatteryDoctorApplication.getInstance();
        AppScanner scanner = new AppScanner(context);
        list = scanner.scan();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The callback is skipped when the task was cancelled or no callback was given, so a null
        // callback is allowed.
        if (!isCancelled() && callback != null) {
            callback.onLoaded(list);
        }
    }

}
