package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Ad slots from the remote config.
 */
public class AdConfig {

    /**
     * One slot. style 2: imageUrl is the banner of the running lucky-money activity; any other
     * style: imageUrl is shown and a tap opens url (titled title) in the in-app browser.
     */
    public static class AdInfo {
        public String id;
        public int style;
        public String imageUrl;
        public String url;
        public String title;

        public static AdInfo parse(JSONObject obj) {
            AdInfo info = new AdInfo();
            info.id = obj.optString("id");
            info.style = obj.optInt("style");
            info.imageUrl = obj.optString("imageUrl");
            info.url = obj.optString("url");
            info.title = obj.optString("title");
            return info;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(url);
        }
    }
}
