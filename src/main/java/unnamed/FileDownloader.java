/*
 * Downloads a URL into the file at savePath on a background thread, while a progress dialog on the
 * UI thread shows the percentage and lets the user cancel. The worker thread and the UI thread
 * share the progress and cancelled fields. The worker only posts message codes, and the handler
 * reads progress and updates or closes the dialog. On success with openOnSuccess set, the saved
 * file is passed to PackageUtils.installApk. The handler uses progressDialog and progressBar,
 * which showProgressDialog assigns inside start() right after the thread is launched.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taotao.powersave.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件并显示进度的类
 */
@SuppressLint("HandlerLeak")
public class FileDownloader {
    private Context context;
    private String url;
    private String fileName;
    private int progress;
    /**
     * These three constants are the msg.what codes sent from the worker thread; the handler
     * switches on them.
     */
    private final int progressMsg = 0;
    private final int doneMsg = 1;
    private final int errorMsg = -1;
    /**
     * This field is volatile because the UI thread sets it from the cancel button or the back key,
     * while the worker re-reads it after writing each chunk.
     */
    private volatile boolean cancelled = false;
    private DownloadProgressDialog progressDialog = null;
    private ProgressBar progressBar = null;
    private boolean overwrite = true;// 是否覆盖已存在的文件
    private String savePath = "";
    private String dialogTitle = null;
    private DownloadListener listener;
    private boolean openOnSuccess = false;  //下载成功之后是否打开下载的文件

    public interface DownloadListener {
        void onError();
    }

    public void setDialogTitle(String title) {
        dialogTitle = title;
    }

    public FileDownloader(Context context, String url, String fileName, boolean overwrite, boolean openOnSuccess, String savePath) {
        this.context = context;
        this.url = url;
        this.overwrite = overwrite;
        this.openOnSuccess = openOnSuccess;
        this.savePath = savePath;
        this.fileName = fileName;
    }

    public void start() {
        startDownload();
        showProgressDialog(0);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs this object. So a
     * FileDownloader must be created on a looper thread, normally the UI thread, for the dialog
     * updates to run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case errorMsg:
                    progressDialog.dismiss();
                    // The error toast is shown only if the user has not cancelled. The listener is
                    // still told about the error in both cases.
                    if (!cancelled) {
                        Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                    }

                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                case progressMsg:
                    progressBar.setProgress(progress);
                    progressDialog.setProgress(progress);
                    break;
                case doneMsg:
                    progressDialog.dismiss();
                    // This path is also reached when an existing file was kept because overwrite
                    // is false. In that case the old file is what gets installed and reported.
                    if (openOnSuccess && !cancelled) {
                        PackageUtils.installApk(context, savePath);
                        StubReporter.reportEvent(context, "function5.0", "down_lds_succ");
                    }
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            long lastUpdate = 0;
            File apkFile = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // The flag is reset at the start of each run, so a cancel from an earlier run does
                // not stop this one.
                cancelled = false;
                // The URL passes through ServerHosts.route before it is opened.
                URL dlUrl = new URL(ServerHosts.route(url));
                conn = (HttpURLConnection) dlUrl.openConnection();
                conn.connect();
                // getContentLength returns -1 when the length is unknown. The progress formula
                // below turns that into a constant 0%.
                int total = conn.getContentLength();
                is = conn.getInputStream();
                int downloadSize = 0;
                byte[] buf = new byte[1024];
                int temp = 0;
                apkFile = new File(savePath);
                // Missing parent directories are created first, so the FileOutputStream can be
                // opened.
                File dir = apkFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (apkFile.exists()) {
                    if (!overwrite) {
                        // the file already there is kept and taken as the download
                        handler.sendEmptyMessage(doneMsg);
                        return;
                    }
                    apkFile.delete();
                }

                fos = new FileOutputStream(apkFile);
                lastUpdate = System.currentTimeMillis();
                do {
                    temp = is.read(buf);
                    downloadSize += temp;
                    // Percent completed, truncated. For example, 51200 of 204800 bytes gives 0.25
                    // * 100 = 25.
                    int newPro = total > 0 ? (int) (((float) downloadSize / total) * 100) : 0;
                    progress = newPro;
                    long curTime = System.currentTimeMillis();
                    // Handler发送消息给UI线程，UI线程从消息队列进行消息处理
                    // handler发送太多的消息，就有可能会导致刷新太快，反而造成一种不流畅的感觉。
                    // 采用睡眠去刷新ui线程，会更加耗时，使进度更新迟钝，并不能解决根本问题
                    // 可以隔指定时间或者指定下载长度才更新一次进度
                    if (curTime - lastUpdate >= 500) {// 隔500ms再向handler发送消息
                        lastUpdate = curTime;
                        handler.sendEmptyMessage(progressMsg);
                    }
                    // 读取结束，通知下载完成并跳出循环
                    if (temp <= 0) {
                        handler.sendEmptyMessage(doneMsg);
                        break;
                    }
                    fos.write(buf, 0, temp);
                } while (!cancelled);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(errorMsg);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(errorMsg);
            } finally {
                FileUtils2.closeQuietly(fos);
                FileUtils2.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
                // 下载被取消
                if (cancelled && apkFile != null && apkFile.exists()) {
                    apkFile.delete();
                }
            }
        }
    };

    private void startDownload() {
        // Each call starts a new thread that runs the same downloadTask instance.
        Thread downLoadThread = new Thread(downloadTask);
        downLoadThread.start();
    }

    private void showProgressDialog(int downloadType) {
        progressDialog = new DownloadProgressDialog(context, 9);
        if (dialogTitle != null) {
            progressDialog.setMessage(dialogTitle);
        }
        progressBar = progressDialog.getProgressBar();
        // The left button only sets the flag and closes the dialog. The worker stops at its next
        // loop check, and the finally block then deletes the partial file.
        progressDialog.setButtonListener(R.id.btn_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                progressDialog.cancel();
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelled = true;
                    dialog.cancel();
                }
                // Returning false leaves the key event unconsumed, so the dialog still handles it
                // normally.
                return false;
            }
        });
        // Outside taps are blocked, so the left button and the back key are the only ways to set
        // cancelled.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 进度条是否可见
     */
    public boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }
}
