// Stand-in for the ak ad engine (not served): the listener for the downloads and installs of
// advertised apps. This stand-in serves no ads, so nothing is ever downloaded through it.
package com.ak.android.engine.download;

public interface ApkListener {
    void onApkDownloadStart(String key);

    void onApkDownloadProgress(String key, int progress);

    void onApkDownloadCompleted(String key);

    void onApkDownloadFailed(String key);

    void onApkDownloadCanceled(String key);

    void onApkDownloadPaused(String key);

    void onApkDownloadContinued(String key);

    void onApkInstallCompleted(String key, String packagename);
}
