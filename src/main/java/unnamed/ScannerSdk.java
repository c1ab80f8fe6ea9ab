package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan options shared by every TrashCleaner. "scan_file_cache" and "scan_system_trash" are on
 * unless set to "0".
 */
public class ScannerSdk {

    private static ScannerSdk instance;
    private final Map<String, String> options = new HashMap<String, String>();

    private ScannerSdk() {
    }

    public static synchronized ScannerSdk getInstance(Context context) {
        if (instance == null) {
            instance = new ScannerSdk();
        }
        return instance;
    }

    public synchronized void setOption(String name, String value) throws ScannerException {
        if (!"scan_file_cache".equals(name) && !"scan_system_trash".equals(name)) {
            throw new ScannerException("unknown option: " + name);
        }
        options.put(name, value);
    }

    synchronized boolean isEnabled(String name) {
        return !"0".equals(options.get(name));
    }
}
