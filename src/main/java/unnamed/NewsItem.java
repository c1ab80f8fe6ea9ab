package unnamed;

import org.json.JSONObject;

/**
 * One news entry: id, title, summary and the page it opens.
 */
public class NewsItem {
    private final String id;
    private final String title;
    private final String summary;
    private final String url;

    NewsItem(JSONObject obj) {
        id = obj.optString("id");
        title = obj.optString("title");
        summary = obj.optString("summary");
        url = obj.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }
}
