/*
 * Works out at construction time whether network traffic should go through a proxy, and which host
 * and port to use. loadNetworkInfo marks Wi-Fi as needing no proxy and sends every other active
 * network type to queryPreferredApn. That method reads the first row of the preferred-APN
 * provider, and falls back to fixed values or to detectWapProxy when the row gives no proxy or the
 * query fails. The results stay in fields that the getters return.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class ApnManager {
    /**
     * Queried for the apn, proxy and port columns of the preferred APN row.
     */
    public static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    private String proxy;
    private int apnType;
    private String logTag = "APNManager";
    private String port;
    private String apnName;
    private boolean useProxy;


    public ApnManager(Context context) {
        loadNetworkInfo(context);
    }

    private void queryPreferredApn(Context context) {
        Cursor moblieAPN = null;
        try {
            moblieAPN = context.getContentResolver().query(preferApnUri, new String[]{"apn", "proxy", "port"}, null, null, null);
            if (moblieAPN != null) {
                // Every path in the body ends in break, so at most the first row is read.
                while (moblieAPN.moveToFirst()) {
                    apnName = moblieAPN.getString(moblieAPN.getColumnIndex("apn"));
                    proxy = moblieAPN.getString(moblieAPN.getColumnIndex("proxy"));
                    port = moblieAPN.getString(moblieAPN.getColumnIndex("port"));
                    if (DebugLog.DEBUG) {
                        DebugLog.log(logTag, "Apn: " + apnName + " , Proxy: " + proxy + " , Port: " + port);
                    }
                    if (proxy == null || proxy.length() <= 0) {
                        String httpId = apnName.toUpperCase();
                        if (httpId.equals("CMWAP") || httpId.equals("UNIWAP") || httpId.equals("3GWAP")) {
                            useProxy = true;
                            proxy = "0.0.0.0";
                            port = "80";
                            apnType = 2;
                            break;
                        } else if (httpId.equals("CTWAP")) {
                            useProxy = true;
                            proxy = "0.0.0.0";
                            port = "80";
                            apnType = 2;
                            break;
                        }
                    }

                    if (proxy != null && proxy.length() > 0 && port != null && port.length() > 0) {
                        detectWapProxy(context);
                        useProxy = true;
                    } else {
                        useProxy = false;
                        apnType =  3;
                    }
                    break;
                }
            } else {
                useProxy = false;
                apnType =  3;
            }
        } catch (Exception e) {
            // Any exception while querying or reading columns falls back to the active network's
            // extra info.
            useProxy = detectWapProxy(context);
        } finally {
            try {
                if (moblieAPN != null) moblieAPN.close();
            } catch (Exception e) {
            }
        }
    }

    private boolean detectWapProxy(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ("mobile".equalsIgnoreCase(networkInfo.getTypeName())) {
            String extra = networkInfo.getExtraInfo();
            if ("cmwap".equalsIgnoreCase(extra) || "3gwap".equalsIgnoreCase(extra) || "uniwap".equalsIgnoreCase(extra)) {
                apnType = 2;
                proxy = "0.0.0.0";
                port = "80";
                return true;
            } else if ("ctwap".equalsIgnoreCase(extra)) {
                apnType = 2;
                proxy = "0.0.0.0";
                port = "80";
                return true;
            } else {
                apnType =  3;
            }
        }

        return false;
    }

    /**
     * The type name is compared in lower case, so "WIFI" also counts as Wi-Fi; a null active
     * network leaves every field at its default.
     */
    private void loadNetworkInfo(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(activeNetworkInfo != null) {
            String typeName = activeNetworkInfo.getTypeName();
            if("wifi".equals(typeName.toLowerCase())) {
                apnType = 1;
                useProxy = false;
            } else {
                queryPreferredApn(context);
            }
        }
    }


    public String getProxy() {return proxy;}

    public String getPort() {return port;}

    public boolean isUseProxy() { return useProxy;  }



}
