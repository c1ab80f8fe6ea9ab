package unnamed;

/**
 * Address of the news feed.
 */
public class NewsUrls {
    public static String getBaseUrl() {
        return "http://www.cms.example/cms/powerctl/news.php";
    }
}
