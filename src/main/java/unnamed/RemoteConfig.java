/*
 * Sends module data requests to a remote server with OkHttp and hands each module its part of the
 * JSON reply. The async methods run the blocking fetch through ThreadUtils.runInBackground, then
 * use ThreadUtils.post to call handleResponse on every module. Success means the whole reply
 * parsed and had errno 0, and each module gets the sub-object under its own name, or null. Two
 * lazily built OkHttpClient instances and a cached string of device parameters are static and
 * shared by all callers, and none of them is built until first use.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {

    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; "
                                                                            + "charset=utf-8");

    /**
     * Request builder used by requestNormal; one instance serves every call.
     */
    private static RankRequest.HttpRankRequest normalRequest = new RankRequest.HttpRankRequest();

    /**
     * Request builder used by requestAlternate, shared in the same way.
     */
    private static RankRequest.HttpsRankRequest alternateRequest =
            new RankRequest.HttpsRankRequest();

    /**
     * Created by getClient on first use and reused for every call that does not take the secure
     * client.
     */
    private static OkHttpClient client = null;

    private static OkHttpClient secureClient = null;

    /**
     * JSON text of the device parameters, filled by the first successful buildCommonParams call
     * and parsed again on later calls.
     */
    private static String cachedCommonParams;

    public static void requestNormal(final RankModule module) {
        requestWith(normalRequest, module);
    }

    /**
     * Wraps one module in a single-item list so it goes through the same batch path as
     * requestAsync; a null module sends nothing and no callback runs.
     */
    public static void requestWith(RankRequest rq, final RankModule module) {
        if (module == null) {
            return;
        }
        List<RankModule> pendingList = new ArrayList<>(1);
        pendingList.add(module);
        requestAsync(rq, pendingList);
    }

    public static void requestAlternate(RankModule module) {
        requestWith(alternateRequest, module);
    }

    /**
     * Runs requestSync off the calling thread, then posts one pass over the modules. A null data
     * result still calls handleResponse on each module, with false and a null response, so each
     * module hears back once per call.
     */
    public static void requestAsync(final RankRequest rq, final List<RankModule> modules) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = requestSync(rq, modules);
                if (modules != null) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            for (RankModule module : modules) {
                                JSONObject response = null;
                                if (data != null) {
                                    response = data.optJSONObject(module.getModuleName());
                                }
                                module.handleResponse(data != null, response);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking call that returns the object under rq.getModulesKey() from a reply with errno 0. It
     * returns null for an empty list, a null or invalid request, a null built request, a network
     * error, a non-2xx status, an empty body or bad JSON.
     */
    public static JSONObject requestSync(RankRequest rq, List<RankModule> modules) {
        if (modules.isEmpty()) {
            return null;
        }

        if (rq == null || !rq.isValid()) {
            return null;
        }

        Request r = rq.buildRequest(modules);
        if (r == null) {
            return null;
        }
        try {
            Response resp;
            // Only the first module's name picks the client, so a batch starting with sdwTixianV2
            // sends every module over the secure client.
            if (TextUtils.equals(modules.get(0).getModuleName(), "sdwTixianV2")) {
                // If getSecureClient returned null after a setup failure, this call throws and the
                // catch below turns it into a null result.
                resp = getSecureClient().newCall(r).execute();
            }
            else {
                resp = getClient().newCall(r).execute();
            }

            String respBody = resp.body().string();
            if (resp.isSuccessful() && !TextUtils.isEmpty(respBody)) {
                try {
                    JSONObject json = new JSONObject(respBody);
                    // A missing errno reads as -1, so only an explicit 0 counts as success; a
                    // reply of {errno: 0} with no modules key still yields null.
                    boolean errno = json.optInt("errno", -1) == 0;
                    if (errno) {
                        return json.optJSONObject(rq.getModulesKey());
                    }
                }
                catch (Throwable ignore) {
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Client that checks certificates and host names against the platform defaults.
    public static OkHttpClient getSecureClient() {
        // Built once on first call and cached; if any setup step throws, secureClient stays null
        // and the next call tries again.
        if (secureClient == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                tmf.init((KeyStore) null);
                // Takes the first manager the factory returns and casts it to X509TrustManager;
                // each check below is delegated to it.
                final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
                final X509TrustManager[] trustManagers = new X509TrustManager[]{
                        new X509TrustManager() {

                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authType)
                                    throws CertificateException {
                                defaultTm.checkClientTrusted(chain, authType);
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType)
                                    throws CertificateException {
                                defaultTm.checkServerTrusted(chain, authType);
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return defaultTm.getAcceptedIssuers();
                            }
                        }
                };

                final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Delegates to the default verifier of HttpsURLConnection, looked up again
                        // on each verification.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // No key managers and the default SecureRandom; only the wrapped trust manager is
                // supplied.
                sslContext.init(null, trustManagers, null);
                secureClient = new OkHttpClient
                        .Builder()
                        .hostnameVerifier(hostnameVerifier)
                        .sslSocketFactory(sslContext.getSocketFactory()).build();
            }
            catch (Exception e) {
            }

        }
        return secureClient;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Returns a fresh JSONObject each time, parsed from the cached text, so callers such as
     * fetchModuleData can add keys without changing the cache. The cache is written only after all
     * five puts succeed; on a JSONException the result is null and nothing is cached.
     */
    public static JSONObject buildCommonParams() {
        JSONObject params = null;
        try {
            if (TextUtils.isEmpty(cachedCommonParams)) {
                params = new JSONObject();
                params.put("model", Build.MODEL);
                params.put("brand", Build.BRAND);
                params.put("appver", AppBuildInfo.getVersionName());
                params.put("channel", AppBuildInfo.getChannel());
                params.put("mid", Utils.getDeviceUniqueId(BatteryDoctorApplication.getContext()));
                cachedCommonParams = params.toString();
            }
            else {
                params = new JSONObject(cachedCommonParams);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Encodes twice: the raw bytes are base64-encoded as B, the string 360_B_mobile is built, and
     * its default-charset bytes are base64-encoded again to give the result.
     */
    public static String signPayload(byte[] data) {
        String base64 = CodecUtils.base64Encode(data);
        base64 = "360_" + base64 + "_mobile";
        String sign = CodecUtils.base64Encode(base64.getBytes());
        return sign;
    }

    public static String computeSignature(String url, byte[] data) {
        return null;
    }

    /**
     * Same background-then-post flow as requestAsync, but the fetch goes through fetchModuleData
     * with the shared device parameters.
     */
    public static void requestCommonParams(final List<RankModule> modules) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = fetchModuleData(modules);
                if (modules != null) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            for (RankModule module : modules) {
                                boolean success = data != null;
                                module.handleResponse(success, data != null ? data.optJSONObject(
                                        module.getModuleName()) : null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the device parameters plus a modules array of the non-empty module names as one form
     * field named data. It returns the data object of a reply with errno 0, and every failure path
     * gives null.
     */
    private static JSONObject fetchModuleData(List<RankModule> modules) {
        if (modules == null || modules.isEmpty()) {
            return null;
        }

        JSONObject commonParams = buildCommonParams();
        if (commonParams == null) {
            return null;
        }

        JSONObject data = null;
        try {
            JSONArray moduleArray = new JSONArray();
            for (RankModule module : modules) {
                if (!TextUtils.isEmpty(module.getModuleName())) {
                    moduleArray.put(module.getModuleName());
                }
            }
            commonParams.put("modules", moduleArray);
            commonParams.put("model_type", "android");
        }
        catch (Throwable ignore) {
            // data is still null here, so a failure while building the payload returns null.
            return data;
        }

        String str = commonParams.toString();
        FormBody formBody = new FormBody.Builder().add("data", str).build();
        // The fixed URL is passed through ServerHosts.route before use; this path always uses the
        // plain client.
        Request request = new Request.Builder().url(ServerHosts.route("http://www.baidu.com")).post(
                formBody).build();
        try {
            Response resp = getClient().newCall(request).execute();
            String respBody = resp.body().string();
            if (resp.isSuccessful() && !TextUtils.isEmpty(respBody)) {
                JSONObject json = new JSONObject(respBody);
                boolean errno = json.optInt("errno", -1) == 0;
                if (errno) {
                    return json.optJSONObject("data");
                }
            }
        }
        catch (Throwable ignore) {
        }
        return null;
    }
}
