package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HTTP client for one download run (the role of the platform's old AndroidHttpClient): a
 * user agent, parameters the caller adjusts, execute, shutdown. Requests leave through
 * ServerHosts.route.
 */
public class HttpSession {
    private final DefaultHttpClient client;

    private HttpSession(String userAgent) {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        client = new DefaultHttpClient(params);
    }

    public static HttpSession create(String userAgent, Context context) {
        return new HttpSession(userAgent);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        request.setURI(URI.create(ServerHosts.route(request.getURI().toString())));
        return client.execute(request);
    }

    public void shutdown() {
        client.getConnectionManager().shutdown();
    }
}
