/*
 * Builds an OkHttp POST that reports device details and per-module JSON to a rank endpoint.
 * getDeviceInfo assembles the device fields once into a static string, createPayload copies them
 * and adds a timestamp, and EncryptedRankRequest.buildRequest adds the modules, DES-encrypts and
 * Base64-encodes the JSON, signs the encoded text and puts the signature into the URL. Any failure
 * along that path gives a null Request. The private constructor means only the nested classes can
 * extend it, and they fix the URL, key and signing affixes.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

public abstract class RankRequest {
    /**
     * Serialized device JSON built on first use and reused for every later request.
     */
    private static String deviceInfoCache;
    String url;

    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Private, so only classes nested in this one can subclass it.
     */
    private RankRequest(String url) {
        this.url = url;
    }

    public String getModulesKey() {
        return "modules";
    }

    abstract public Request buildRequest(List<RankModule> modules);

    /**
     * 按协议制定类组装json通用的body部分
     *
     * @return json对象
     */
    private static JSONObject createPayload() {
        JSONObject jsonObj = null;
        try {
            jsonObj = getDeviceInfo();
            if (jsonObj != null) {
                // Added to a fresh copy, so the cached device string never gains the timestamp.
                jsonObj.put("t", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObj = null;
        }
        return jsonObj;
    }

    public static JSONObject getDeviceInfo() {
        JSONObject bodyObj = null;
        try {
            // Built only while the cache is empty; later calls skip every device query.
            if (TextUtils.isEmpty(deviceInfoCache)) {
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("model", Build.MODEL);
                deviceObj.put("brand", Build.BRAND);
                deviceObj.put("appVer", AppBuildInfo.getVersionCode());
                deviceObj.put("channel", AppBuildInfo.getChannel());
                deviceObj.put("mid", AppBuildInfo.getUniqueId());
                deviceObj.put("cpu_id", CpuInfo.getCpuSignature());
                deviceObj.put("ram_size", MemInfo.getTotalMemoryMb());
                deviceObj.put("rom_size", FileSizeUtils.toWholeMegabytes(StorageInfo.getExternalStorageSize()));

                deviceInfoCache = deviceObj.toString();
            }
            // Parsing the cached string gives each caller its own object to modify.
            bodyObj = new JSONObject(deviceInfoCache);
        } catch (JSONException e) {
            e.printStackTrace();
            bodyObj = null;
        }
        return bodyObj;
    }

    public abstract static class EncryptedRankRequest extends RankRequest {
        String prefix;
        String suffix;
        String key;

        EncryptedRankRequest(String url, String key, String prefix, String suffix) {
            super(url);
            this.key = key;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public boolean isValid() {
            // Also requires key, prefix and suffix to be non-empty.
            return super.isValid() && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix);
        }

        @Override
        public Request buildRequest(List<RankModule> modules) {
            JSONObject jsonObj = createPayload();
            if (jsonObj == null) {
                return null;
            }

            try {
                JSONObject moduleObj = new JSONObject();
                // The modules list must not be null. Modules with an empty name or a null toJson
                // are skipped; a repeated name overwrites the earlier entry.
                for (RankModule module : modules) {
                    if (!TextUtils.isEmpty(module.getModuleName())) {
                        JSONObject json = module.toJson();
                        if (null != json) {
                            moduleObj.put(module.getModuleName(), json);
                        }
                    }
                }
                jsonObj.put("modules", moduleObj);
            } catch (JSONException e) {
                return null;
            }

            // The encrypted text is the whole payload, i.e. device fields, timestamp and modules;
            // a null result from encryption aborts the request.
            final byte[] encrypted = DesUtils.encryptDes(jsonObj.toString(), this.key);
            if (encrypted == null) {
                return null;
            }
            // base64编码
            String base64Str = CodecUtils.base64Encode(encrypted);
            // 加签
            String sign = sign(base64Str, this.prefix, this.suffix);
            FormBody body = new FormBody.Builder().add("data", base64Str).build();
            // The signature replaces the single %s in the URL, and ServerHosts.route gets the
            // final address.
            String signUrl = ServerHosts.route(String.format(url, sign));
            return new Request.Builder().url(signUrl).post(body).build();
        }

        /**
         * 签名：将 prefix、内容编码结果与 suffix 拼接后再编码
         *
         * @return 签名内容
         */
        private String sign(String content, String prefix, String suffix) {
            // The content is hex-encoded, wrapped between prefix and suffix, and the whole string
            // is hex-encoded again.
            return CodecUtils.toHexString((prefix + CodecUtils.toHexString(content.getBytes()) + suffix).getBytes());
        }
    }

    public static class HttpRankRequest extends EncryptedRankRequest {
        HttpRankRequest() {
            // Plain-HTTP endpoint with the token slot, DES key and signing affixes fixed in place.
            super("http://rank.example/rank_v5/index.php?action=postEncrypt&token=%s", "DES_KEY_PLACEHOLDER", "SIGN_PREFIX_PLACEHOLDER", "SIGN_SUFFIX_PLACEHOLDER");
        }
    }

    static class HttpsRankRequest extends EncryptedRankRequest {
        HttpsRankRequest() {
            // HTTPS endpoint, package-private, with the same key and signing affixes.
            super("https://rank.example/rank_v5/index.php?action=postEncrypt&token=%s", "DES_KEY_PLACEHOLDER", "SIGN_PREFIX_PLACEHOLDER", "SIGN_SUFFIX_PLACEHOLDER");
        }
    }
}
