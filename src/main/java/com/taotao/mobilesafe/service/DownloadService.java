package com.taotao.mobilesafe.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taotao.powersave.R;

import unnamed.DownloadInfo;
import unnamed.DownloadTaskManager;

/**
 * Fetches the cooling tool the install dialog offers: hands its download to DownloadTaskManager,
 * which shows it in the download manager and opens the installer when the file is complete.
 */
public class DownloadService extends Service {
    public static final String TOOL_PACKAGE = "com.ludashi.benchmark";
    public static final String TOOL_URL = "http://dl.ludashi.com/ludashi/ludashi_360sdw.apk";

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadInfo info = new DownloadInfo();
        info.setMd5(getString(R.string.lds_dialog_title));
        info.setPackageName(TOOL_PACKAGE);
        info.setUrl(TOOL_URL);
        DownloadTaskManager.startDownload(info, true, true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
