package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * White lists for the sleep pass: the system packages never put to sleep, and the optimizer data's
 * lists by type ("uid" or "package").
 */
public class WhiteListHelper {
    private static final String[] DEFAULT_WHITE_LIST = {
            "android", "system", "com.android.phone", "com.android.systemui", "com.android.settings",
            "com.android.providers.telephony", "com.android.providers.settings", "com.android.inputmethod.latin",
            "com.android.launcher", "com.android.launcher3", "com.android.bluetooth", "com.android.nfc",
            "com.android.server.telecom", "com.android.keychain", "com.android.externalstorage"};

    public static List<String> getDefaultWhiteList() {
        return new ArrayList<String>(Arrays.asList(DEFAULT_WHITE_LIST));
    }

    public static List<String> getWhiteListByType(OptimizerDataFetcher fetcher, String type) {
        List<String> result = new ArrayList<String>();
        if (fetcher == null) {
            return result;
        }
        try {
            List list = fetcher.getList(type);
            if (list != null) {
                for (Object o : list) {
                    result.add(String.valueOf(o));
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
