/*
 * Checks a server for a newer app version on a background AsyncTask and hands the parsed
 * StatusInfo to one registered callback on the main thread. Before going online, fetchUpdate looks
 * for a bind-app JSON stored through DefaultPrefs2 by parseResponse. When a matching own-package
 * download task exists, it starts that download instead and skips the check. parseResponse fills a
 * StatusInfo from the server JSON and then saves or clears the stored bind-app JSON, which the
 * preference helpers at the bottom read and write.
 */
package unnamed;

import android.os.AsyncTask;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Ten seconds in milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private final int timeout = 10 * 1000;
    private UpdateCallback listener;

    /**
     * The first placeholder takes the integer version code and the second takes the channel
     * string.
     */
    private String updateUrl = "http://www.baidu.com/cms/powerctl/update/update_config.php?appver=%1$d&channel=%2$s";

    /**
     * 更新结果回调接口
     */
    public interface UpdateCallback {
        void onUpdateResult(StatusInfo statusinfo);
    }

    /**
     * doInBackground runs the fetch off the main thread, and onPostExecute then delivers the
     * result on the main thread, so the callback may touch views.
     */
    class UpdateTask extends AsyncTask<Void, Void, StatusInfo> {

        @Override
        protected StatusInfo doInBackground(Void... params) {
            return fetchUpdate(params);
        }

        @Override
        protected void onPostExecute(StatusInfo result) {
            deliverResult(result);
        }

        /**
         * 联网检测更新
         */
        protected StatusInfo fetchUpdate(Void... params) {

            StatusInfo statusinfo = null;

            // 本应用的下载任务与当前版本相同时，改为下载绑定的应用，不再联网检查更新
            DownloadTask task = DownloadTaskManager.getTask(BatteryDoctorApplication.getContext().getPackageName());
            // The shortcut applies only when a download task for this app's own package exists and
            // its info's getRetryCount() equals the current version code; otherwise control goes
            // straight to the network check.
            if (task != null && AppBuildInfo.getVersionCode() == task.info.getRetryCount()) {

                String json = getBindAppInfo();
                // Both the stored JSON and the switch must be set. On success the JSON becomes a
                // download, the own-package task is removed, and the JSON and switch are cleared
                // so this runs once. Then null is returned without any network call, so the
                // callback receives null.
                if (json != null && isBindAppSwitch()) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        DownloadInfo downloadinfo = new DownloadInfo();
                        downloadinfo.setPackageName(obj.optString("lds_packagename"));
                        downloadinfo.setSignature(obj.optString("lds_md5"));
                        downloadinfo.setMd5(obj.optString("lds_app_name"));
                        downloadinfo.setUrl(obj.optString("lds_download_url"));
                        downloadinfo.setFileName(obj.optString("lds_app_icon"));
                        downloadinfo.setExpectedSize(obj.optLong("lds_apk_size"));
                        downloadinfo.setApkName(obj.optString("lds_show_text"));
                        DownloadTaskManager.startDownload(downloadinfo, true, true);
                        DownloadTaskManager.removeTask(BatteryDoctorApplication.getContext().getPackageName(), true);
                        saveBindAppInfo(null);
                        setBindAppSwitch(false);
                        return statusinfo;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                String url =
                    String.format(updateUrl, AppBuildInfo.getVersionCode(), AppBuildInfo.getChannel());

                // The formatted URL is passed through ServerHosts.route before the request is
                // built.
                HttpGet get = new HttpGet(ServerHosts.route(url));
                get.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
                get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(get);

                    // Any status other than 200 leaves statusinfo null, and so does any exception,
                    // which is printed; the callback therefore gets null for every failure.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String content = EntityUtils.toString(response.getEntity());
                        statusinfo = parseResponse(content);
                    }
                } finally {
                    // Shutting down the connection manager in finally releases the connection
                    // whether or not execute or reading the body threw.
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return statusinfo;



        }

        /**
         * 向监听者发送结果
         */
        protected void deliverResult(StatusInfo result) {
            // With no listener set, the result is dropped.
            if (listener != null) {
                listener.onUpdateResult(result);
            }
        }

    }

    private UpdateTask task;

    public UpdateChecker() {

    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    /**
     * 检查更新
     */
    public void check() {

        // A new task starts only when none exists or the last one has finished, so a call made
        // while one is pending or running does nothing; an AsyncTask can execute only once.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new UpdateTask();
            task.execute();
        }
    }

    /**
     * 解析网络检测更新后的返回数据
     */
    public StatusInfo parseResponse(String content) {
        // Always returns a non-null StatusInfo; on malformed JSON or a non-zero errno, it comes
        // back with its defaults unchanged.
        StatusInfo info = new StatusInfo();
        try {
            JSONObject obj = new JSONObject(content);
            // A missing errno reads as -1, so only an explicit 0 counts as success.
            int errno = obj.optInt("errno", -1);
            if (errno == 0) {
                info.setEnabled(obj.optBoolean("update"));

                if (info.getEnabled()) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        int newAppVer = data.optInt("new_appver");
                        String newAppVerStr = data.optString("new_appver_str");
                        String updateDate = data.optString("update_date");
                        JSONArray infoArray = data.optJSONArray("info");
                        int level = data.optInt("must_update");
                        String downUrl = data.optString("down_url");
                        long apkSize = data.optLong("apk_size");
                        // The bind flag defaults to false when the key is absent.
                        boolean ldsBind = data.optBoolean("bind_ludashi", false);

                        info.setTemperature(newAppVer);
                        info.setModel(newAppVerStr);
                        info.setBrand(updateDate);
                        // Each array element is added in order via toString, so a number such as 3
                        // is stored as the string 3.
                        if (infoArray != null) {
                            for (int i = 0; i < infoArray.length(); i++) {
                                String item = infoArray.get(i).toString();
                                info.getItems().add(item);
                            }
                        }
                        info.setLevel(level);
                        info.setVersion(downUrl);
                        info.setTimestamp(apkSize);
                        info.setCharging(ldsBind);
                        
                        JSONObject ldsObj = data.optJSONObject("ludashi_info");
                        // The nested object's fields are copied only when the bind flag is set and
                        // the object exists.
                        if (info.isCharging() && ldsObj != null) {
                            info.setSerial(ldsObj.optString("lds_app_icon"));
                            info.setLabel(ldsObj.optString("lds_packagename"));
                            info.setPath(ldsObj.optString("lds_md5"));
                            info.setKind(ldsObj.optString("lds_download_url"));
                            info.setDuration(ldsObj.optLong("lds_apk_size"));
                            info.setNote(ldsObj.optString("lds_show_text"));
                            info.setName(ldsObj.optString("lds_app_name"));
                        }
                        // If the package named by getLabel() is already installed, the bind flag
                        // is cleared. For example, a true flag with that package installed ends
                        // with the stored JSON cleared below.
                        if (InstalledAppRegistry.containsApp(info.getLabel())) {
                            info.setCharging(false);
                        }
                        
                        // The stored JSON is rewritten only when errno is 0, update is true and
                        // data is present; any other response leaves the previous value in place.
                        if (info.isCharging() && ldsObj != null) {
                            saveBindAppInfo(ldsObj.toString());
                        } else {
                            saveBindAppInfo(null);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * fetchUpdate and parseResponse pass null here to clear the stored bind-app JSON.
     */
    public void saveBindAppInfo(String json) {
        DefaultPrefs2.putStringPref(BatteryDoctorApplication.getContext(), "BindAppInfo", json);
    }

    public String getBindAppInfo() {
        return DefaultPrefs2.getStringPref(BatteryDoctorApplication.getContext(), "BindAppInfo");
    }

    public int getNoShowDialogVerCode() {
        return DefaultPrefs2.getIntPref(BatteryDoctorApplication.getContext(), "NoShowDialogVerCode", 0);
    }

    public void setBindAppSwitch(boolean onoff) {
        DefaultPrefs2.putBooleanPref(BatteryDoctorApplication.getContext(), "BindAppSwitch", onoff);
    }

    /**
     * Passes false as the default, so fetchUpdate's bind-app shortcut stays off until the switch
     * has been stored as true.
     */
    public boolean isBindAppSwitch() {
        return DefaultPrefs2.getBooleanPref(BatteryDoctorApplication.getContext(), "BindAppSwitch", false);
    }

}
