/*
 * Accepts an intent only when it names a non-empty ACTIVITY_ID whose ACTIVITY_END_TIME is still in
 * the future. When that id differs from the one in RedPacketStore, ignoring case, it wipes the
 * store before recording the new id.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

public class ActivityIntentChecker {

    public static boolean handleActivityIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // A missing end time reads as 0, so the time check below rejects the intent.
        long activityEndTime = intent.getLongExtra("ACTIVITY_END_TIME", 0);
        String activityId = intent.getStringExtra("ACTIVITY_ID");

        if (TextUtils.isEmpty(activityId) || System.currentTimeMillis() >= activityEndTime) {
            return false;
        }
        if (!activityId.equalsIgnoreCase(RedPacketStore.getActivityId(BatteryDoctorApplication.getInstance()))) {
            RedPacketStore.clearAll(BatteryDoctorApplication.getInstance());
            RedPacketStore.setActivityId(BatteryDoctorApplication.getInstance(), activityId);
        }
        return true;
    }
}
