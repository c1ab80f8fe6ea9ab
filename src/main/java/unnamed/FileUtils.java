package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

/**
 * File and address helpers of the download code.
 */
public class FileUtils {

    /**
     * Lets other processes (the package installer) read a downloaded file, or enter a directory.
     */
    public static void setPermissions(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        file.setReadable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
        }
    }

    /**
     * Creates the file, with its parent directories, when it is missing.
     */
    public static void ensureFileExists(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }

    public static String getHostAddress(String url) throws IOException {
        return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
    }

    /**
     * The first address of an interface that is up and not the loopback, or null.
     */
    public static String getLocalIpAddress() throws IOException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }
}
