/*
 * Works out, when constructed, whether connections on the active network must go through a proxy,
 * and with which host and port. On Wi-Fi the connection is marked direct. On any other network
 * type the preferred APN is read from the telephony content provider. When that query fails, or
 * the APN has its own proxy and port, the network's extra info is matched against known WAP
 * gateway names. The getters return the values settled at construction; nothing updates them
 * afterwards.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

class ApnConfig {

    public static final Uri PREFERRED_APN_URI =
            Uri.parse("content://telephony/carriers/preferapn");

    private boolean useProxy;
    private String apn;
    private String proxy;
    private String port;
    // 1 = wifi, 2 = wap gateway, 3 = direct mobile
    private int connType;

    public ApnConfig(Context context) {
        // With no active network no field is set, so useProxy stays false and proxy and port stay
        // null.
        checkNetwork(context);
    }

    private void loadApn(Context context) {
        Cursor cr = null;
        try {
            // Read the preferred APN with its proxy settings
            cr = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{
                    "apn", "proxy", "port"}, null, null, null);

            if (cr != null) {
                if (cr.moveToFirst()) {
                    apn = cr.getString(cr.getColumnIndex("apn"));
                    proxy = cr.getString(cr.getColumnIndex("proxy"));
                    port = cr.getString(cr.getColumnIndex("port"));

                    if (DebugLog.DEBUG) DebugLog.log("ApnConfig", ("Apn: " + apn + " , Proxy: " + proxy + " , Port: " + port));

                    apnCheck:
                    {
                        if (proxy == null || proxy.length() <= 0) {
                            String s = apn.toUpperCase();
                            if (s.equals("CMWAP") || s.equals("UNIWAP") || s.equals("3GWAP")) {
                                useProxy = true;
                                connType = 2;
                                proxy = "0.0.0.0";
                                port = "80";
                                // Leaving the labelled block skips the completeness check below,
                                // which would otherwise see the filled-in proxy and call
                                // detectWap.
                                break apnCheck;
                            }

                            if (s.equals("CTWAP")) {
                                useProxy = true;
                                connType = 2;
                                proxy = "0.0.0.0";
                                port = "80";
                                break apnCheck;
                            }
                        }

                        // A proxy without a port counts as direct mobile.
                        if (proxy == null || proxy.length() <= 0 || port == null || port.length() <= 0) {
                            useProxy = false;
                            connType = 3;
                        } else {
                            // detectWap may overwrite connType, proxy and port, but its result is
                            // ignored because an APN proxy always enables proxying.
                            detectWap(context);
                            useProxy = true;
                        }
                    }
                }
            } else {
                useProxy = false;
                connType = 3;
            }
        } catch (Exception e) {
            // If the query throws, the extra-info match decides.
            useProxy = detectWap(context);
        } finally {
            if (cr != null) try {
                cr.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only for a mobile network whose extra info names a known gateway, ignoring
     * case; other network types change no field.
     */
    private boolean detectWap(Context context) {
        boolean useProxy = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if ("mobile".equalsIgnoreCase(ni.getTypeName())) {
            final String extra = ni.getExtraInfo();
            if ("cmwap".equalsIgnoreCase(extra) || "3gwap".equalsIgnoreCase(extra) || "uniwap".equalsIgnoreCase(extra)) {
                useProxy = true;
                connType = 2;
                proxy = "0.0.0.0";
                port = "80";
            } else if ("ctwap".equalsIgnoreCase(extra)) {
                useProxy = true;
                connType = 2;
                proxy = "0.0.0.0";
                port = "80";
            } else {
                useProxy = false;
                connType = 3;
            }
        }

        return useProxy;
    }

    private void checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // Comparing in lower case lets "WIFI" match too.
            final String netType = ni.getTypeName().toLowerCase();
            if ("wifi".equals(netType)) {
                connType = 1;
                useProxy = false;
            } else {
                loadApn(context);
            }
        }
    }

    public String getProxy() {
        return proxy;
    }

    public String getPort() {
        return port;
    }

    public boolean isProxyEnabled() {
        return useProxy;
    }
}
