/*
 * Callbacks made to the owner of a DownloadJob while it downloads; in this code, DownloadThread
 * calls onVerified with true and then onFinish once its engine loop ends.
 */
package unnamed;

public interface DownloadCallback {
    int onProgress(DownloadJob thread, long bytes, long size);

    void onFinish(DownloadJob thread);

    void onUrlChanged(DownloadJob thread, String url);

    void onVerified(DownloadJob thread, boolean success);

    boolean shouldRetry(DownloadJob thread, int errorCode);

    boolean checkFile(DownloadJob thread, String filePath, long fileSize);

    String getUserAgent(DownloadJob thread, String url);

    void onPause(DownloadJob thread);

    String prepareDownload(DownloadJob thread) throws DownloadException;

    void onCancel(DownloadJob thread);

    String getErrorMessage(DownloadJob thread);
}
