/*
 * Adapts a DownloadJob onto its info record: most overrides read or write a field of info, often
 * under a different name. For example, getUrl() returns the content type and getLocalPath()
 * returns the URL. The database and the status helper rely on these same pairings, so a change
 * here changes the keys they use.
 */
package unnamed;

import android.content.Context;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class DownloadTask extends DownloadJob {

  public Runnable queuedStartTask;
  private String speedText;
  private boolean resumable = true;

  /**
   * retryCount starts at 1 when external storage is not mounted, and at 0 otherwise.
   */
  public DownloadTask() {
    if (!DeviceUtils.isExternalStorageMounted()) {
      this.retryCount = 1;
    }
    else {
      this.retryCount = 0;
    }
  }

  public void setResumable(boolean resumable) {
    this.resumable = resumable;
  }

  @Override
  public String getUrl() {
    return info.getContentType();
  }

  @Override
  public void setStatusCode(int code) {
    info.setResultCode(code);
  }

  @Override
  public int getStatusCode() {
    return info.getResultCode();
  }

  @Override
  public String getLocalPath() {
    return info.getUrl();
  }

  /**
   * Stores the length as downloaded bytes and recomputes the speed text from it.
   */
  @Override
  public void setContentLength(long contentLength) {
    info.setDownloadedBytes(contentLength);
    updateSpeed(BatteryDoctorApplication.getInstance(), contentLength);
  }

  @Override
  public long getContentLength() {
    return info.getDownloadedBytes();
  }

  @Override
  public void setCurrentBytes(long currentBytes) {
    info.setTotalSize(currentBytes);
  }

  public void setSpeedText(String speedText) {
    this.speedText = speedText;
  }

  /**
   * Falls back to the info's size while the total size is still 0.
   */
  @Override
  public long getCurrentBytes() {
    return (info.getTotalSize() == 0 ? info.getSize() : info.getTotalSize());
  }

  /**
   * The superclass call fills speed, so the formatting has to come after it.
   */
  @Override
  protected void updateSpeed(Context context, long currentBytes) {
    super.updateSpeed(context, currentBytes);
    this.speedText =
        DeviceUtils.formatFileSize((long) this.speed, false) + "/s";
  }

  public String getName() {
    return info.getMd5();
  }

  public String getIconPath() {
    return info.getFileName();
  }

  @Override
  public String getEtag() {
    return info.getFilePath();
  }

  @Override
  public void setEtag(String etag) {
    info.setFilePath(etag);
  }

  /**
   * Writes the info's verified byte count and leaves its downloaded bytes as they are.
   */
  public void setDownloadedBytes(long downloadedBytes) {
    info.setVerifiedBytes(downloadedBytes);
  }
  public boolean silent = false;
  /** Id from DownloadTaskManager.nextTaskId; also the database key (state). */
  public int taskId;
  /** Directory slot of the native engine, -1 for none. */
  public int dirIndex = -1;
  /** Set when a running task is deleted: its files go too. */
  public boolean removeFiles;

  /**
   * Run state as the engines read it from the failure count: 0 runs, 1 pauses (193), 2 cancels
   * (490) and deletes the partial file.
   */
  public void setState(int runState) {
    setFailureCount(runState);
  }
}
