package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens a pay page for a pay app: the page is loaded, with the headers it asks for, in a WebView
 * off screen, and the app link it leads to (a scheme other than http/https) goes to the app.
 */
public class PackageWebLoader {
    private final Context context;
    private final String packageName;
    private final String notInstalledMessage;
    private WebView webView;

    public PackageWebLoader(Context context, String packageName, String notInstalledMessage) {
        this.context = context;
        this.packageName = packageName;
        this.notInstalledMessage = notInstalledMessage;
    }

    public boolean isAppInstalled() {
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    /**
     * headersJson is a JSON object of header names to values; an unreadable one sends none.
     */
    public void loadPageWithHeaders(String url, String headersJson) {
        Map<String, String> headers = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(headersJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, json.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            headers.clear();
        }
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast();
                }
                return true;
            }
        });
        webView.loadUrl(ServerHosts.route(url), headers);
    }

    public void showToast() {
        Toast.makeText(context, notInstalledMessage, Toast.LENGTH_SHORT).show();
    }
}
