package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Opens a link a game page follows that the WebView cannot load itself: the pay apps' own schemes
 * go to the app that owns them.
 */
public abstract class UrlHandler {

    /**
     * True when the link was taken care of and the WebView must not load it.
     */
    public abstract boolean handleUrl(WebView view, Uri uri);

    /**
     * A handler for one URL scheme; it hands the link to the app registered for that scheme.
     */
    public abstract static class SchemeProvider extends UrlHandler {
        public abstract String getScheme();

        @Override
        public boolean handleUrl(WebView view, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app for the scheme: the page stays as it is.
            }
            return true;
        }
    }

    public static class WeixinSchemeHandler extends SchemeProvider {
        @Override
        public String getScheme() {
            return "weixin";
        }
    }

    public static class AlipayQrSchemeHandler extends SchemeProvider {
        @Override
        public String getScheme() {
            return "alipayqr";
        }
    }

    public static class AlipaysSchemeHandler extends SchemeProvider {
        @Override
        public String getScheme() {
            return "alipays";
        }
    }

    public static class AlipaySchemeHandler extends SchemeProvider {
        @Override
        public String getScheme() {
            return "alipay";
        }
    }
}
