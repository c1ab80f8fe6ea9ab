/*
 * Picks a ToggleController by platform version and returns it as a PowerConfig.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class ToggleControllerFactory {
    public static PowerConfig create(SystemStateMonitor reporter,
            Context context, ToggleController.ToggleListener listener) {
        // API 14 to 20 gets the legacy controller, 21 and above the Lollipop controller, and
        // anything older the base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new LegacyToggleController(context, reporter, listener);
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopToggleController(context, reporter, listener);
        }else {
            return new ToggleController(context, reporter, listener);
        }
    }
}
