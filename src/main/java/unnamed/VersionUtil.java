/*
 * Reports whether the device runs API level 21 or newer.
 */
package unnamed;

import android.os.Build;

public class VersionUtil {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
