package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Main-page promotions from the remote config: the pop page ("mainPagePop") and the entry icon
 * ("mainPagePopView").
 */
public class PopConfig {

    /**
     * The pop page. MainFragment downloads its three images and hands it to TaobaoPopActivity as
     * the "Data" extra; id is the key stored once the page has been shown.
     */
    public static class PopPageConfig implements Parcelable {
        public String id;
        /** background image */
        public String imageUrl;
        public String iconUrl;
        /** shortcut icon */
        public String buttonUrl;
        public String tips;
        public String buttonText;
        public String activityUrl;
        public String zoneId;
        public String shortcutName;

        public static PopPageConfig parse(JSONObject obj) {
            PopPageConfig config = new PopPageConfig();
            config.id = obj.optString("id");
            config.imageUrl = obj.optString("imageUrl");
            config.iconUrl = obj.optString("iconUrl");
            config.buttonUrl = obj.optString("buttonUrl");
            config.tips = obj.optString("tips");
            config.buttonText = obj.optString("buttonText");
            config.activityUrl = obj.optString("activityUrl");
            config.zoneId = obj.optString("zoneId");
            config.shortcutName = obj.optString("shortcutName");
            return config;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(iconUrl)
                    && !TextUtils.isEmpty(buttonUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{id, imageUrl, iconUrl, buttonUrl, tips, buttonText, activityUrl,
                    zoneId, shortcutName});
        }

        public static final Creator<PopPageConfig> CREATOR = new Creator<PopPageConfig>() {
            @Override
            public PopPageConfig createFromParcel(Parcel source) {
                String[] v = source.createStringArray();
                PopPageConfig config = new PopPageConfig();
                config.id = v[0];
                config.imageUrl = v[1];
                config.iconUrl = v[2];
                config.buttonUrl = v[3];
                config.tips = v[4];
                config.buttonText = v[5];
                config.activityUrl = v[6];
                config.zoneId = v[7];
                config.shortcutName = v[8];
                return config;
            }

            @Override
            public PopPageConfig[] newArray(int size) {
                return new PopPageConfig[size];
            }
        };
    }

    /**
     * The entry icon on the main page; showType 1 is an image.
     */
    public static class EntryConfig {
        public String targetUrl;
        public String title;
        public int showType;
        public String imageUrl;

        public static EntryConfig parse(JSONObject obj) {
            EntryConfig config = new EntryConfig();
            config.targetUrl = obj.optString("targetUrl");
            config.title = obj.optString("title");
            config.showType = obj.optInt("showType");
            config.imageUrl = obj.optString("imageUrl");
            return config;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(imageUrl);
        }
    }
}
