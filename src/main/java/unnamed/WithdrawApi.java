/*
 * Client for the activity and withdraw endpoints. fetchOnlineActivity posts device details and
 * parses the current activity. The nested request modules describe the withdraw, money-query and
 * AlipayBindRequest calls that RemoteConfig sends, each handing the response to a Converter
 * callback. OnlineActivityInfo is Parcelable so it can travel between components, and MoneyInfo
 * with WithdrawRecord holds parsed wallet data and formats records for display.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawApi {

    public static OnlineActivityInfo loadActivity(final Context context) {
        return fetchOnlineActivity();
    }

    public static OnlineActivityInfo fetchOnlineActivity() {
        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("appver", AppBuildInfo.getVersionName());
            params.put("channel", AppBuildInfo.getChannel());
            params.put("mid", Utils.getDeviceUniqueId(BatteryDoctorApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The params JSON is Base64-encoded. The same bytes are signed into the token query
        // parameter and sent as the POST body.
        byte[] secreatKey = CodecUtils.base64Encode(params.toString().getBytes()).getBytes();
        String url = String.format("https://api.example/hongbaosdw/index.php?action=%s&token=%s", "onlineHuodong", RemoteConfig.signPayload(secreatKey));
        // Connect and read timeouts are both 10000 ms. Empty response text makes parseFromJson
        // return null.
        String result = FileUtils2.readStreamText(HttpUtil.postBytes(HttpUtil.createClient(null, 10000, 10000), new HttpPost(url), RemoteConfig.MEDIA_TYPE_MARKDOWN.toString(), secreatKey));
        OnlineActivityInfo info = OnlineActivityInfo.parseFromJson(result);
        // Yields null for unparseable responses, for invalid ones (empty id or non-positive end
        // time) and for activities already ended at fetch time.
        if (info == null || !info.isValid()) {
            return null;
        }
        if (info.isExpired()) {
            return null;
        }
        return info;
    }

    public static class MoneyInfo {
        int type = -1;
        public double balance = 0.0;
        public List<WithdrawRecord> records = new ArrayList<WithdrawRecord>();
        public String alipayAccount = "";
        public double withdrawable = 0.0;
        public String avatar = "";
        public String phone = "";
        public String alipayName = "";
        public String nickname = "";
        public DownloadInfo zone;
    }

    public static class OnlineActivityInfo implements Parcelable {
        public String activityId;
        public String name;
        public String bgImageUrl;
        public long endTime;
        public String descUrl;
        /**
         * Must read in the exact order writeToParcel writes: activityId, name, bgImageUrl,
         * endTime, descUrl. Changing one side alone scrambles the fields.
         */
        public static final Parcelable.Creator<OnlineActivityInfo> CREATOR = new Parcelable.Creator<OnlineActivityInfo>() {
            @Override
            public OnlineActivityInfo createFromParcel(Parcel parcel) {
                OnlineActivityInfo info = new OnlineActivityInfo();
                info.activityId = parcel.readString();
                info.name = parcel.readString();
                info.bgImageUrl = parcel.readString();
                info.endTime = parcel.readLong();
                info.descUrl = parcel.readString();
                return info;
            }

            @Override
            public OnlineActivityInfo[] newArray(int size) {
                return new OnlineActivityInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(activityId);
            parcel.writeString(name);
            parcel.writeString(bgImageUrl);
            parcel.writeLong(endTime);
            parcel.writeString(descUrl);
        }

        /**
         * Returns null unless errno is 0 and both data and huodong objects exist; malformed JSON
         * is logged and also yields null.
         */
        public static OnlineActivityInfo parseFromJson(String jsonData) {
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }
            OnlineActivityInfo info = null;
            try {
                JSONObject obj = new JSONObject(jsonData);
                OnlineActivityInfo parsed = new OnlineActivityInfo();
                if (obj.optInt("errno", -1) == 0) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        JSONObject huodong = data.optJSONObject("huodong");
                        if (huodong != null) {
                            // optString gives an empty string, never null, for a missing key.
                            parsed.activityId = huodong.optString("hdId");
                            parsed.name = huodong.optString("hdName");
                            parsed.bgImageUrl = huodong.optString("bgImg");
                            // Seconds are scaled to milliseconds, so an endTime of 1000 becomes
                            // 1000000. A missing value stays 0, which isValid rejects.
                            parsed.endTime = huodong.optLong("endTime", 0) * 1000;
                            parsed.descUrl = huodong.optString("hdDescUrl");
                            info = parsed;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(activityId) && endTime > 0;
        }

        public boolean isExpired() {
            // A time equal to endTime counts as not expired here, whereas ActivityIntentChecker
            // treats it as ended.
            return System.currentTimeMillis() > endTime;
        }
    }

    public static class WithdrawRecord {
        public long time;
        public String remark;
        public double amount;
        boolean isWithdraw;

        public Spanned getDisplayAmount() {
            // Replaces amount with its absolute value, so the sign shown comes only from
            // isWithdraw. For example, -5 with isWithdraw false displays "+" and 5.00.
            amount = Math.abs(amount);
            Spanned moneyText;
            if (isWithdraw) {
                // The formatted resource string is parsed as HTML, so the resources may carry
                // markup.
                moneyText = Html.fromHtml(BatteryDoctorApplication.getInstance().getString(R.string.my_money_list_item_text_withdraw, "-", String.format("%.2f", amount)));
            } else {
                moneyText = Html.fromHtml(BatteryDoctorApplication.getInstance().getString(R.string.my_money_list_item_text_money, "+", String.format("%.2f", amount)));
            }
            return moneyText;
        }

        public String getDateText() {
            // Zero or negative time gives an empty string rather than a date near the epoch.
            if (time <= 0) {
                return "";
            }
            // Built per call and uses the default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            return dateFormat.format(new Date(time));
        }
    }

    public static class WithdrawRequest extends AbstractRankModule {
        private String account = "";
        private String name = "";
        private String amount = "";
        public final String apiName = "sdwTixianV2";
        private Converter<JSONObject, Void> callback;

        public WithdrawRequest(String account, String name, String amount, Converter<JSONObject, Void> callback) {
            this.account = account;
            this.name = name;
            this.amount = amount;
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return apiName;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Values go out exactly as the caller passed them; amount stays a string with no
                // parsing.
                json.put("account", account);
                json.put("name", name);
                json.put("amount", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public boolean handleResponse(boolean isCache, JSONObject data) {
            if (callback != null) {
                callback.convert(data);
            }
            return true;
        }
    }

    /**
     * The user's money (balance, withdrawable amount, bound Alipay account, records) for
     * MyMoneyActivity. The callback gets null when the request or its module fails.
     */
    public static class MoneyRequest extends AbstractRankModule {
        private Converter<MoneyInfo, Void> callback;

        public MoneyRequest(Converter<MoneyInfo, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return "sdwMyMoney";
        }

        /**
         * The boolean argument is ignored. The return value tells RemoteConfig whether errno was 0
         * and info was built.
         */
        @Override
        public boolean handleResponse(boolean success, JSONObject data) {
            MoneyInfo info = null;
            if (data != null && data.optInt("errno", -1) == 0) {
                info = new MoneyInfo();
                info.type = data.optInt("type", -1);
                info.balance = data.optDouble("balance", 0.0);
                info.withdrawable = data.optDouble("withdrawable", 0.0);
                info.alipayAccount = data.optString("alipay_account");
                info.alipayName = data.optString("alipay_name");
                info.nickname = data.optString("nickname");
                JSONArray records = data.optJSONArray("records");
                // Re-checking records for null lets a missing array yield an empty list;
                // non-object entries are skipped.
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject obj = records.optJSONObject(i);
                    if (obj != null) {
                        WithdrawRecord record = new WithdrawRecord();
                        // Seconds become milliseconds, so 60 becomes 60000. optBoolean reads a
                        // missing withdraw flag as false, which makes the record a credit.
                        record.time = obj.optLong("time") * 1000;
                        record.remark = obj.optString("remark");
                        record.amount = obj.optDouble("amount", 0.0);
                        record.isWithdraw = obj.optBoolean("withdraw");
                        info.records.add(record);
                    }
                }
            }
            if (callback != null) {
                callback.convert(info);
            }
            return info != null;
        }
    }

    /**
     * Sends an empty JSON body under its module name and forwards the response to the callback
     * unchanged, returning true as WithdrawRequest does.
     */
    public static class AlipayBindRequest extends AbstractRankModule {
        public final String apiName = "sdwZfbJiebang";
        private Converter<JSONObject, Void> callback;

        public AlipayBindRequest(Converter<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return apiName;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean handleResponse(boolean isCache, JSONObject data) {
            if (callback != null) {
                callback.convert(data);
            }
            return true;
        }
    }


}
