package unnamed;

import java.net.URI;

/**
 * Where the app's requests go. The one setting is the JVM system property "standin.server" (for
 * example http://127.0.0.1:8123), read here and nowhere else. Set, every http(s) URL the code names
 * goes to that stand-in server (stubs/unnamed/StandInServer) as <standin.server>/<host><path>?<query>;
 * unset, URLs pass unchanged and the code's own hosts stand.
 */
public class ServerHosts {
    public static final String SETTING = "standin.server";

    public static String route(String url) {
        String server = System.getProperty(SETTING);
        if (server == null || server.length() == 0 || url == null || url.startsWith(server)) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (uri.getHost() == null
                    || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return url;
            }
            String rest = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            return stripSlash(server) + "/" + uri.getHost() + rest;
        } catch (Exception e) {
            return url;
        }
    }

    private static String stripSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
