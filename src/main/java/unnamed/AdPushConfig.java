/*
 * Lazily created singleton that fetches a push configuration over HTTP, keeps the data object of
 * the response and hands out its string fields by name. refresh must run before getString can
 * return anything. It clears the previous data first, so a failed or rejected fetch leaves every
 * key returning null.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUSH配置信息，仅保存一个实例
 *
 */
public class AdPushConfig {
    private static AdPushConfig instance = null;

    private AdPushConfig() {

    }

    public static AdPushConfig getInstance() {
        if (instance == null) {
            instance = new AdPushConfig();
        }
        return instance;
    }

    /**
     * Null until a response parses with errno 0 and a data object.
     */
    JSONObject data = null;

    public void refresh() {
        data = null;
        int appver = PackageUtils2.getAppVersionCode();
        String strUrl = "https://www.baidu.com/cms/android/ad_push.php?appname=3&appver=" + appver;
        String strConf = HttpUtil2.requestBody(strUrl);
        if (strConf != null) {
            parseResponse(strConf);
        }
    }

    public String getString(String name) {
        String ret = null;
        if (data != null) {
            try {
                // getString throws for an absent key, so a missing key logs a stack trace and
                // yields null.
                ret = data.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private boolean parseResponse(String strConf) {
        boolean ret = false;
        if (!TextUtils.isEmpty(strConf)) {
            try {
                JSONObject dataObj = new JSONObject(strConf);
                if (dataObj != null) {
                    // optInt yields 0 when errno is absent, which counts as success. A missing
                    // data object then throws, the catch swallows it, and data stays null.
                    int errno = dataObj.optInt("errno");
                    if (errno == 0) {
                        data = dataObj.getJSONObject("data");
                        ret = true;
                    }

                }
            } catch (Exception e) {

            }
        }
        return ret;
    }
}
