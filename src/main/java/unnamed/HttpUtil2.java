/*
 * Blocking HTTP GET helpers built on OkHttp. Each URL is first passed through ServerHosts.route,
 * and failures come back as null instead of exceptions. execute() blocks the calling thread.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil2 {
    private static final String tag = HttpUtil2.class.getSimpleName();

    public static Response request(String url) {
        // A new client is built for every call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(ServerHosts.route(url)).build();
        Response response = null;
        try {
            Call call = client.newCall(request);
            response = call.execute();
        } catch (IOException e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
        return response;
    }

    public static String requestBody(String url) {
        Response response = request(url);
        String body = null;
        if (response != null && response.isSuccessful()) {
            try {
                // string() reads the whole body and closes the response. An unsuccessful response
                // is closed without being read, and every path except a successful read returns
                // null.
                body = response.body().string();
            } catch (IOException e) {
                Log.e(tag, Log.getStackTraceString(e));
            }
        } else if (response != null) {
            response.close();
        }
        return body;
    }
}
