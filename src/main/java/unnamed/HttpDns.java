package unnamed;

import java.net.InetAddress;

/**
 * Looks a host up again after a lookup or connect failure, so the download can retry on the
 * address with the host name sent as the Host header. Returns "" when the lookup fails.
 */
public class HttpDns {

    public static String resolve(String host, HttpSession session) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
