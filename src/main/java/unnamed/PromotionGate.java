package unnamed;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

/**
 * Whether a result-page app card asks before it downloads: asking is on unless the setting
 * "sp_key_result_promot_confirm" is off, and is skipped once "sp_key_result_promot_shown" is set.
 */
public class PromotionGate {

    public static boolean isEnabled() {
        return DefaultPrefs2.getBooleanPref(BatteryDoctorApplication.getContext(), "sp_key_result_promot_confirm", true);
    }

    public static boolean isShown() {
        return DefaultPrefs2.getBooleanPref(BatteryDoctorApplication.getContext(), "sp_key_result_promot_shown", false);
    }
}
