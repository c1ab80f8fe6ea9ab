/*
 * Binds download rows. Subclasses map each role (normal layout, progress layout, action button,
 * progress bar, status, size, total size and percent text) to a view inside a row, and this class
 * fills those views. bindTask labels the button from the install registry when no task exists,
 * hands off to updateView when one does, and wires the click. updateView switches on the status
 * code and may animate the size text through the shared main handler. startDownload gates
 * downloads on the network type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.tool.AnimatingProgressBar;
import com.taotao.powersave.R;

public abstract class BaseDownloadAdapter extends BaseAdapter {

    private static final String TAG = BaseDownloadAdapter.class.getSimpleName();
    /**
     * Set by subclasses. startDownload uses this field, not the activity passed to bindTask, for
     * network checks, toasts and the mobile-net dialog.
     */
    protected Activity activity;

    /**
     * Subclasses supply the row view; this base version returns null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Tags the row with the record's content type and its size text with that value plus "tv",
     * which updateView's delayed steps check. The content type is the key into DownloadTaskManager
     * and InstalledAppRegistry, and getRetryCount is the version compared with the installed
     * version code.
     */
    protected void bindTask(final Activity activity, View collaspedView, final DownloadRecord record) {
        final String packageName = record.getContentType();
        final int version = record.getRetryCount();
        collaspedView.setTag(record.getContentType());

        final View progressLayout = getProgressLayout(collaspedView);
        final View normalLayout = getNormalLayout(collaspedView);
        final Button actionButton = getActionButton(collaspedView);
        final TextView sizeText = getSizeText(collaspedView);
        sizeText.setTag(record.getContentType() + "tv");
        final AnimatingProgressBar progressBar = getProgressBar(collaspedView);
        progressBar.setAnimate(false);

        // The action button and both layouts must be found inside the given view; a null means a
        // subclass getter points outside it.
        if (progressLayout == null || normalLayout == null || actionButton == null) {
            throw new IllegalArgumentException("Download Layout error");
        }

        // With no live task the label comes from the registry. A record version above the
        // installed one gives update, an equal or lower one gives open, and a missing app gives
        // the normal label. For example, record 12 against installed 10 shows update.
        DownloadTask newTask = DownloadTaskManager.getTask(packageName);
        if (newTask == null) {
            if (InstalledAppRegistry.containsApp(packageName)) {
                int oldVersion = InstalledAppRegistry.getAppVersionCode(packageName);
                if (version > oldVersion) {
                    actionButton.setText(activity.getString(R.string.update));
                } else {
                    actionButton.setText(activity.getString(R.string.open));
                }
            } else {
                actionButton.setText(activity.getString(R.string.btn_status_normal));
            }

            progressLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        } else {
            updateView(activity, collaspedView, newTask, false);
        }

        // The task is looked up again at click time because it may have been created or removed
        // since binding. The branches mirror the labels above: update or not installed starts a
        // download, and an equal or older version launches the app.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadTask task = DownloadTaskManager.getTask(packageName);
                if (task == null) {
                    if (InstalledAppRegistry.containsApp(packageName)) {
                        int oldVersion = InstalledAppRegistry.getAppVersionCode(packageName);
                        if (oldVersion < version) {
                            startDownload(record);
                        } else {
                            //打开(启动）应用
                            DownloadStatusHelper.launchApp(activity, record.getContentType());
                        }
                    } else {
                        startDownload(record);
                    }
                } else {
                    DownloadStatusHelper.handleClick(activity, task);
                }
            }
        });
    }

    /**
     * With no network only a toast is shown. On a non-wifi network the download waits for the
     * user's choice in the mobile-net dialog, and on wifi it starts at once. Declining in the
     * dialog does nothing.
     */
    protected void startDownload(final DownloadRecord record) {
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.network_not_avaiable, Toast.LENGTH_SHORT).show();
        } else if (!DeviceUtils.isWifiConnected(activity)) {
            String description = activity.getString(R.string.mobile_net_desc);
            DialogHelper.showMobileNetDialog(activity, description, new MobileNetDialog.MobileNetListener() {

                @Override
                public void onNotDownload() {
                }

                @Override
                public void onContinue() {
                    // The continue path marks the record paused before starting; the wifi path
                    // does not.
                    record.setPaused(true);
                    DownloadTaskManager.startDownload(record, true, true);
                }
            });
        } else {
            DownloadTaskManager.startDownload(record, true, true);
        }
    }

    /**
     * @param showAnimation if show animation, we should show the percent animation from current to a target percent.
     */
    public void updateView(Context context, View collaspedView, final DownloadTask task, boolean showAnimation) {
        final View progressLayout = getProgressLayout(collaspedView);
        final View normalLayout = getNormalLayout(collaspedView);
        final Button actionButton = getActionButton(collaspedView);
        actionButton.setEnabled(true);

        if (progressLayout == null || normalLayout == null || actionButton == null) {
            throw new IllegalArgumentException("Download Layout error");
        }

        final AnimatingProgressBar progressBar = getProgressBar(collaspedView);
        TextView statusOrSpeedtext = getStatusText(collaspedView);
        TextView percentText = getPercentText(collaspedView);
        final TextView sizeText = getSizeText(collaspedView);
        // Cancels size-text steps still pending from an earlier animated update, which were posted
        // with sizeText as their token. Without this, an old animation could overwrite the text
        // set below.
        BatteryDoctorApplication.mainHandler.removeCallbacksAndMessages(sizeText);

        TextView totalSizeText = getTotalSizeText(collaspedView);
        // The total-size label shows getCurrentBytes(), which is also the divisor in every
        // progress value below.
        totalSizeText.setText(context.getString(R.string.download_size, FileSizeUtils.formatSize(task.getCurrentBytes(), false)));

        // Default sits before 200, 196, 197 and 490, yet those codes still reach their own
        // branches, and only unlisted codes fall to default. Codes 196 and 197 leave the progress
        // bar untouched, and 196 also keeps the layout visibility from before.
        switch (task.getStatusCode()) {
        case 190:
            // 排队中...
            normalLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setAnimate(false);
            statusOrSpeedtext.setText(context.getString(R.string.download_processing) + "：");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.normal_progressbar_bg));
            }
            // Progress is getContentLength() * 100 / getCurrentBytes(), cut to an int. For
            // example, 512 and 1024 give 50. A zero divisor gives 0 instead of dividing. The
            // percent text uses the same ratio as a float, "50.0%".
            int doneProgress1 = task.getCurrentBytes() > 0 ? (int) (task.getContentLength() * 100 / task.getCurrentBytes()) : 0;
            progressBar.setProgress(doneProgress1);
            percentText.setText(String.format("%.1f%%", task.getCurrentBytes() > 0 ? (float) (task.getContentLength() * 100) / task.getCurrentBytes() : 0));
            sizeText.setText(FileSizeUtils.formatSize(task.getContentLength(), false));
            actionButton.setText(context.getString(R.string.download_waitting));
            break;
        case 192:
            // 下载中...
            normalLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(R.string.download_paused));
            int doneProgress2 = task.getCurrentBytes() > 0 ? (int) (task.getContentLength() * 100 / task.getCurrentBytes()) : 0;
            statusOrSpeedtext.setText(context.getString(R.string.downloading) + "：");
            // With showAnimation the bar is switched to animating mode and given the target
            // through setCustomeProgress. Otherwise it jumps straight to the value and the normal
            // drawable is restored.
            if (showAnimation) {
                if (!progressBar.isAnimate()) {
                    progressBar.setAnimate(true);
                }
                progressBar.setCustomeProgress(doneProgress2);
            } else {
                progressBar.setAnimate(false);
                progressBar.setProgress(doneProgress2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.normal_progressbar_bg));
                }
            }
            String percent = String.format("%.1f%%", task.getCurrentBytes() > 0 ? (float) (task.getContentLength() * 100) / task.getCurrentBytes() : 0);
            percentText.setText(percent);

            // Parses the shown size text back into bytes as the animation start by dropping the
            // last character as the unit and scaling the number. For example, "1.5M" becomes 1.5 *
            // 1048576 = 1572864 and "0.00B" becomes 0. Text without a unit letter is read as a
            // plain number.
            long current = 0;
            String oldSize = sizeText.getText().toString();
            if (oldSize.contains("B")) {
                current = (long) (1 * Float.valueOf(oldSize.substring(0, oldSize.length() - 1)));
            } else if (oldSize.contains("K")) {
                current = (long) (1024 * Float.valueOf(oldSize.substring(0, oldSize.length() - 1)));
            } else if (oldSize.contains("M")) {
                current = (long) (1024 * 1024 * Float.valueOf(oldSize.substring(0, oldSize.length() - 1)));
            } else if (oldSize.contains("G")) {
                current = (long) (1024 * 1024 * 1024 * Float.valueOf(oldSize.substring(0, oldSize.length() - 1)));
            } else if (oldSize.contains("B")) {
                current = (long) (1 * Float.valueOf(oldSize.substring(0, oldSize.length() - 1)));
            } else {
                current = Float.valueOf(oldSize).longValue();
            }
            // Growth runs in 20 steps of 50 ms, where step i shows current + i * delta. From
            // 1,000,000 to 2,000,000 each step adds 50,000 and lands on the target after one
            // second. A gap under 20 gives delta 0, so nothing is posted and the old text stays.
            if (current < task.getContentLength() && showAnimation) {
                final long delta = (task.getContentLength() - current) / 20;
                if (delta > 0) {
                    for (int i = 1; i <= 20; i++) {
                        final long base = current;
                        final int j = i;
                        BatteryDoctorApplication.mainHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                // A step writes only while the view's tag still equals getUrl()
                                // plus "tv". bindTask retags the view from its record on every
                                // bind, so a recycled row bound to a non-matching key is left
                                // alone.
                                if (sizeText.getTag().equals(task.getUrl() + "tv")) {
                                    String add = FileSizeUtils.formatSize((base + (j * delta)), false);
                                    sizeText.setText(add);
                                }
                            }
                        }, sizeText, SystemClock.uptimeMillis() + i * 50);
                    }
                }
            } else {
                // Without animation, or when the old value already reaches the target, the size is
                // set directly.
                sizeText.setText(FileSizeUtils.formatSize(task.getContentLength(), false));
            }
            break;
        case 193:
            // 暂停
            normalLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(R.string.download_continue));
            sizeText.setText(FileSizeUtils.formatSize(task.getContentLength(), false));
            statusOrSpeedtext.setText(context.getString(R.string.download_already_paused) + "：");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.pause_progressbar_bg));
            }
            int doneProgress3 = task.getCurrentBytes() > 0 ? (int) (task.getContentLength() * 100 / task.getCurrentBytes()) : 0;
            progressBar.setAnimate(false);
            progressBar.setProgress(doneProgress3);
            percentText.setText(String.format("%.1f%%", task.getCurrentBytes() > 0 ? (float) (task.getContentLength() * 100) / task.getCurrentBytes() : 0));
            break;
        default:
            // 下载失败
            normalLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // Any unlisted code is shown as an error, with DownloadStatusHelper's message and the
            // retry label.
            statusOrSpeedtext.setText(DownloadStatusHelper.getErrorMessage(context, task) + "：");
            actionButton.setText(context.getString(R.string.download_retry));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.error_progressbar_bg));
            }
            int doneProgress = task.getCurrentBytes() > 0 ? (int) (task.getContentLength() * 100 / task.getCurrentBytes()) : 0;
            progressBar.setProgress(doneProgress);
            sizeText.setText(FileSizeUtils.formatSize(task.getContentLength(), false));
            percentText.setText(String.format("%.1f%%", task.getCurrentBytes() > 0 ? (float) (task.getContentLength() * 100) / task.getCurrentBytes() : 0));
            break;
        case 200:
            // 下载成功
            normalLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // This branch and the 490 branch pick the same label. With the app installed, a higher
            // record version gives install if the file at getEtag() exists, update if not, and
            // open otherwise. Without the app, an existing file gives install and a missing one
            // the normal label.
            if (InstalledAppRegistry.containsApp(task.getUrl())) {
                if (task.info.getRetryCount() > InstalledAppRegistry.getAppVersionCode(task.getUrl())) {
                    if (DeviceUtils.pathExists(task.getEtag())) {
                        actionButton.setText(context.getString(R.string.install));
                    } else {
                        actionButton.setText(context.getString(R.string.update));
                    }
                } else {
                    actionButton.setText(context.getString(R.string.open));
                }
            } else {
                if (DeviceUtils.pathExists(task.getEtag())) {
                    actionButton.setText(context.getString(R.string.install));
                } else {
                    actionButton.setText(context.getString(R.string.btn_status_normal));
                }
            }
            break;
        case 196:
            // 暂停中
            actionButton.setText(context.getString(R.string.download_pausing));
            statusOrSpeedtext.setText(context.getString(R.string.download_pausing) + "：");
            sizeText.setText(FileSizeUtils.formatSize(task.getContentLength(), false));
            break;
        case 197:
            normalLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            statusOrSpeedtext.setText(context.getString(R.string.processing));
            break;
        case 490:
            progressLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            progressBar.setAnimate(false);
            if (InstalledAppRegistry.containsApp(task.getUrl())) {
                if (task.info.getRetryCount() > InstalledAppRegistry.getAppVersionCode(task.getUrl())) {
                    if (DeviceUtils.pathExists(task.getEtag())) {
                        actionButton.setText(context.getString(R.string.install));
                    } else {
                        actionButton.setText(context.getString(R.string.update));
                    }
                } else {
                    actionButton.setText(context.getString(R.string.open));
                }
            } else {
                if (DeviceUtils.pathExists(task.getEtag())) {
                    actionButton.setText(context.getString(R.string.install));
                } else {
                    actionButton.setText(context.getString(R.string.btn_status_normal));
                }
            }
            break;
        }
    }

    /**
     * Each getter returns one role's view inside the given row, or null if absent. bindTask and
     * updateView throw when the normal layout, progress layout or action button is null.
     */
    public abstract View getNormalLayout(View collaspedView);

    public abstract View getProgressLayout(View collaspedView);

    public abstract Button getActionButton(View collaspedView);

    public abstract AnimatingProgressBar getProgressBar(View collaspedView);

    public abstract TextView getStatusText(View collaspedView);

    public abstract TextView getSizeText(View collaspedView);

    public abstract TextView getTotalSizeText(View collaspedView);

    public abstract TextView getPercentText(View collaspedView);

}
