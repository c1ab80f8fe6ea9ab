/*
 * Turns download status codes into categories, user-facing messages and click actions. The is*
 * predicates classify an int code by fixed values and ranges. getErrorMessage and
 * getErrorMessageForCode pick a string resource from the code and, for non-negative codes, from
 * text in the task's lastError. handleClick decides what a tap on a task does from its status
 * code, checks the network type before starting or resuming, and passes the work to
 * DownloadTaskManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.taotao.powersave.R;

import java.io.File;

public class DownloadStatusHelper {

  /**
   * Error codes are 400 to 599, 10495, 10501 to 11000, and every negative code except -2. So -2,
   * 10500 and 11001 are not errors, while -1 and 10501 are.
   */
  public static boolean isErrorCode(int code) {
    return ((code >= 400 && code < 600) || // 来自 HTTP
        (code == 10495) || (code > 10500 && code <= 11000) || (code < 0 && code != -2));
  }

  /**
   * Success codes are 200 to 299 and 1000 to 2000, with the second range inclusive at both ends.
   */
  public static boolean isSuccessCode(int code) {
    return (code >= 200 && code < 300)
        || (code >= 1000 && code <= 2000);
  }

  public static boolean isInstallPending(int code) {
    return code == 193;
  }

  /**
   * loadTasks applies this to the stored code to decide whether to re-measure bytes from disk.
   */
  public static boolean isStopped(int code) {
    return code == 192 || code == 197
        || code == 198 || code == 199;
  }

  /**
   * Negative codes go to the code table. Other codes are matched first against specific codes and
   * then against substrings of lastError, in order, and the first match wins. A null or empty
   * lastError is set to "" first, so the contains calls cannot throw. With no match, the result is
   * merge_error for 493 and status_error for anything else.
   */
  public static String getErrorMessage(Context context, DownloadTask job) {
    int code = job.getStatusCode();
    String descAfterSpace = null;
    if (code < 0) {
      descAfterSpace = getErrorMessageForCode(context, code);
    }
    else {
      String desc = null;
      if (TextUtils.isEmpty(job.lastError)) {
        job.lastError = "";
      }

      if (code == 488) {
        desc = context.getString(R.string.store_space_not_enough);
      }
      else if (code == 492) {
        desc = context.getString(R.string.write_file_excetion);
      }
      else if (code == 491) {
        // For 491, a message is set only when the text matches and space is also short. Otherwise
        // desc stays null and the default text is used, because the else-if chain skips the
        // lastError checks for this code.
        if (job.lastError.contains("Cannot+determine+filesystem")) {
          if (DeviceUtils.isSpaceShort(context, 1000000L)) {
            desc = context.getString(R.string.store_space_not_enough);
          }
        }
      }
      else if (code == 10495) {
        desc = context.getString(R.string.new_dl_network_error);
      }
      else if (job.lastError.contains("UnknownHostException")) {
        desc = context.getString(R.string.domain_cannt_analysis);
      }
      else if (job.lastError.contains("SocketException")) {
        desc = context
            .getString(R.string.cannt_connect_2_server);
        if (!job.lastError.contains("No route") && job.lastError.contains("ECONNRESET")) {
        }
      }
      else if (job.lastError.contains("refused")) {
        desc = context.getString(R.string.server_access_denied);
      }
      else if (job.lastError.contains("ConnectTimeoutException")) {
        desc = context.getString(R.string.connect_time_out);
      }
      else if (job.lastError.contains("SocketTimeoutException")) {
        desc = context.getString(R.string.down_time_out);
      }
      else if (job.lastError.contains("NoHttpResponseException")) {
        desc = context.getString(R.string.server_no_response);
      }
      else if (job.lastError.contains("httperrorcode")) {
        desc = context.getString(R.string.http_request_error);
      }
      if (job.info.isCompleted()) {
        int afterSpaceCode = job.info.attempts + 21000;
      }
      if (TextUtils.isEmpty(desc)) {
        desc = (493 == job.getStatusCode()) ? context
            .getString(R.string.merge_error) : context.getString(R.string.status_error);
      }
      descAfterSpace = desc;
    }
    return descAfterSpace;
  }

  /**
   * Maps negative codes to messages. For -404, -408 and -409 it first asks DeviceUtils whether
   * space is short for 1000000L and, if so, reports low storage instead. Codes not listed fall to
   * the range checks in default: -20203 lies in -20205..-20201 and gives the socket message,
   * -20505 gives the HTTP message, and -300 gives the unknown-error message.
   */
  private static String getErrorMessageForCode(Context context, int statusCode) {
    String errorCodeDesc = null;
    switch (statusCode) {
      case -407:
      case -406:
        errorCodeDesc = context.getString(R.string.new_dl_unknown_error);
        break;
      case -401:
        errorCodeDesc = context.getString(R.string.new_dl_create_file_error);
        break;
      case -403:
        errorCodeDesc = context.getString(R.string.new_dl_read_file_error);
        break;
      case -404:
        if (DeviceUtils.isSpaceShort(context, 1000000L)) {
          errorCodeDesc = context.getString(R.string.store_space_not_enough);
        } else {
          errorCodeDesc = context.getString(R.string.new_dl_write_file_error);
        }
        break;
      case -405:
        errorCodeDesc = context.getString(R.string.new_dl_rename_file_error);
        break;
      case -411:
        errorCodeDesc = context.getString(R.string.store_space_not_enough);
        break;
      case -409:
      case -408:
        if (DeviceUtils.isSpaceShort(context, 1000000L)) {
          errorCodeDesc = context.getString(R.string.store_space_not_enough);
        } else {
          errorCodeDesc = context.getString(R.string.new_dl_io_error);
        }
        break;
      case -10000:
      case -502:
      case -501:
      case -402:
        errorCodeDesc = context.getString(R.string.new_dl_init_task_error);
        break;
      case -512:
      case -511:
      case -510:
      case -509:
      case -508:
      case -506:
      case -505:
      case -504:
      case -500:
        errorCodeDesc = context.getString(R.string.new_dl_network_error);
        break;
      case -503:
        errorCodeDesc = context.getString(R.string.new_dl_oom);
        break;
      default:
        if (statusCode <= -20201 && statusCode >= -20205) {
          errorCodeDesc = context.getString(R.string.new_dl_socket_error);
        } else if (statusCode <= -20301 && statusCode >= -20305) {
          errorCodeDesc = context.getString(R.string.new_dl_socket_error);
        } else if (statusCode <= -20501 && statusCode >= -20507) {
          errorCodeDesc = context.getString(R.string.new_dl_http_error);
        } else if (statusCode <= -20601 && statusCode >= -20603) {
          errorCodeDesc = context.getString(R.string.new_dl_http_error);
        } else if (statusCode == -20101) {
          errorCodeDesc = context.getString(R.string.new_dl_url_error);
        } else {
          errorCodeDesc = context.getString(R.string.new_dl_unknown_error);
        }
        break;
    }

    return errorCodeDesc;
  }

  /**
   * Shows a toast rather than throwing when the package has no launch intent.
   */
  public static void launchApp(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    Intent appInt = pm.getLaunchIntentForPackage(packageName);
    if (appInt == null) {
      Toast.makeText(context, R.string.open_prompt, Toast.LENGTH_SHORT).show();
    }
    else {
      context.startActivity(appInt);
    }
  }

  /**
   * For 200, the task's getUrl() value serves as the package key. An installed package whose
   * version code is below info.getRetryCount() is downloaded again, an installed package at that
   * version or newer is launched, and a missing one is downloaded. 190 and 192 pause the task,
   * while 196, 197 and 201 do nothing. Any other code checks the network first: no network gives a
   * toast, Wi-Fi goes straight on, and a mobile network asks through a dialog.
   */
  public static void handleClick(final Activity activity, final DownloadTask task) {
    switch (task.getStatusCode()) {
      case 200: {
        if (InstalledAppRegistry.containsApp(task.getUrl())) {
          if (InstalledAppRegistry.getAppVersionCode(task.getUrl()) < task.info.getRetryCount()) {
            startDownloadWithNetworkCheck(activity, task);
          }
          else {
            launchApp(activity, task.getUrl());
          }
        }
        else {
          startDownloadWithNetworkCheck(activity, task);
        }
        break;
      }
      case 190:
      case 192: {
        DownloadTaskManager.pauseTask(task.getUrl());
        break;
      }
      case 196:
      case 197:
      case 201: {
        break;
      }
      default: {
        if (!DeviceUtils.isNetworkAvailable(activity)) {
          Toast.makeText(activity, R.string.network_not_avaiable, Toast.LENGTH_SHORT).show();
        }
        else if (DeviceUtils.isWifiConnected(activity)) {
          handleDownloadWithPause(task);
        }
        else {
          MobileNetDialog.MobileNetListener listener = new MobileNetDialog.MobileNetListener() {
            @Override
            public void onNotDownload() {
            }

            @Override
            public void onContinue() {
              // Agreeing in the dialog marks the info paused before handing off.
              task.info.setPaused(true);
              handleDownloadWithPause(task);
            }
          };
          DialogHelper.showMobileNetDialog(activity, activity
              .getString(R.string.mobile_net_desc), listener);
        }
        break;
      }
    }
  }

  /**
   * If the file at getEtag() (the info's file path) already exists, it goes to installation
   * instead of downloading. Otherwise, on Wi-Fi the download starts with paused set to true. Off
   * Wi-Fi a dialog asks, and both answers start the download, differing only in the paused flag.
   */
  private static void startDownloadWithNetworkCheck(final Activity activity,
      final DownloadTask task) {
    File file = new File(task.getEtag());
    if (!file.exists()) {
      if (!DeviceUtils.isWifiConnected(activity)) {
        MobileNetDialog.MobileNetListener listener = new MobileNetDialog.MobileNetListener() {
          @Override
          public void onNotDownload() {
            startTask(task, false);
          }

          @Override
          public void onContinue() {
            startTask(task, true);
          }
        };

        DialogHelper.showMobileNetDialog(activity, activity
            .getString(R.string.mobile_net_desc), listener);

      }
      else {
        startTask(task, true);
      }
    } else {
      DownloadTaskManager.installCompletedTask(task, true);
    }
  }

  /**
   * The paused flag is set before starting, so the start call sees it. DownloadResDatabase stores
   * it in allowDownloadUnderMoblieNet.
   */
  private static void startTask(final DownloadTask task, boolean isPaused) {
    task.info.setPaused(isPaused);
    DownloadTaskManager.startDownload(task.info, false, false);
  }

  /**
   * Only code -10000 restarts the download, with the third argument true. Any other code cancels
   * the task by its getUrl() key.
   */
  private static void handleDownloadWithPause(DownloadTask task) {
    if (task.getStatusCode() == -10000) {
      DownloadTaskManager.startDownload(task.info, false, true);
    } else {
      DownloadTaskManager.cancelTask(task.getUrl());
    }
  }
}
