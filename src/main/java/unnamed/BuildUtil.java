/*
 * Answers device identity questions from Build fields and system properties. Each property read
 * swallows exceptions, and a failed read then counts as not matching.
 */
package unnamed;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

public class BuildUtil {
    /**
     * Returns the consumer friendly device brand name.
     */
    public static String getBrand() {
        // Lowercased with the default locale.
        return Build.BRAND.toLowerCase();
    }

    public static String getModel() {
        return Build.MODEL.toLowerCase();
    }

    public static boolean isSamsung() {
        String manufacturer = Build.MANUFACTURER.toLowerCase().toLowerCase();
        // Substring match, so any manufacturer string containing samsung counts.
        boolean isSamsung = manufacturer.contains("samsung");
        return isSamsung;
    }

    public static boolean isDualSim() {
        boolean isSim = false;

        try {
            // SystemProperties is a hidden platform class. A non-empty value means dual SIM, and
            // any failure means false.
            String dual = SystemProperties.get("gsm.sim.cardname.dual");
            isSim = !TextUtils.isEmpty(dual);
        } catch (Exception e) {

        }

        return isSim;
    }

    public static boolean isEmotionUi16() {
        String androidRuntime = "";
        try {
            androidRuntime = SystemProperties.get("ro.build.version.emui");
        } catch (Exception e) {

        }
        // Exact case-insensitive match. The three EMUI checks expect different separators: an
        // underscore here and a space in the other two.
        return androidRuntime.equalsIgnoreCase("EmotionUI_1.6");
    }

    public static boolean isEmotionUi20() {
        String androidRuntime = "";
        try {
            androidRuntime = SystemProperties.get("ro.build.version.emui");
        } catch (Exception e) {

        }
        return androidRuntime.equalsIgnoreCase("EmotionUI 2.0");
    }

    public static boolean isEmui23() {
        String androidRuntime = "";
        try {
            androidRuntime = SystemProperties.get("ro.build.version.emui");
        } catch (Exception e) {

        }
        return androidRuntime.equalsIgnoreCase("EMUI 2.3");
    }



}
