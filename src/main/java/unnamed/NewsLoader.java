package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the news feed in the background: {"errno":0,"data":[{id,title,summary,url},...]}. Entries
 * without a url are skipped. isLoaded() turns true once a feed with entries has arrived; then
 * onLoaded() runs on the main thread.
 */
public class NewsLoader {
    private final String url;
    private volatile List<NewsItem> news;

    public NewsLoader(String url) {
        this.url = url;
    }

    public void load() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<NewsItem> items = parse(HttpUtil2.requestBody(url));
                if (!items.isEmpty()) {
                    news = items;
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded();
                        }
                    });
                }
            }
        });
    }

    protected void onLoaded() {
    }

    public boolean isLoaded() {
        return news != null;
    }

    public List<NewsItem> getNews() {
        return news;
    }

    static List<NewsItem> parse(String body) {
        List<NewsItem> items = new ArrayList<NewsItem>();
        try {
            JSONObject obj = new JSONObject(body);
            JSONArray data = obj.optInt("errno", -1) == 0 ? obj.optJSONArray("data") : null;
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject entry = data.optJSONObject(i);
                if (entry != null && !TextUtils.isEmpty(entry.optString("url"))) {
                    items.add(new NewsItem(entry));
                }
            }
        } catch (Exception e) {
            // no feed
        }
        return items;
    }
}
