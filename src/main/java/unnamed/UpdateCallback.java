package unnamed;

import android.content.Context;

/**
 * Receives the self-update check (ProgressTask) and download (UpdateTask) results on the UI thread.
 */
public interface UpdateCallback {
    void onCheckFailed();

    void onCheckFinished(UpdateResult result);

    void onProgress(long done, long total);

    void onError(String message);

    void onDownloadFinished(UpdateResult result);

    Context getContext();
}
