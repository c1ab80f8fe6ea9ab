/*
 * Checks with PackageUtils whether one fixed external package is installed. If it is, the
 * package's launch intent is started in a new task with a "mode" extra; otherwise an
 * InstallConfirmDialog with cooling-specific title and message is shown. A null activity does
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

// Opens the benchmark app in cooling mode, or shows a dialog when it is not installed
public class CoolingHelper {
	public static void startCooling(Activity activity) {
		if (activity != null) {
			boolean isInstalled = PackageUtils.isPackageInstalled(BatteryDoctorApplication.getInstance(), "com.ludashi.benchmark");
			if (isInstalled) {
				launchBenchmark(activity);
			} else {
				try {
					new InstallConfirmDialog(activity, R.string.lds_dialog_title, R.string.lds_dialog_cooling_msg).show();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void launchBenchmark(Activity activity) {
		// Any exception while looking up, filling or starting the launch intent is printed and
		// swallowed, so the caller never sees a failure.
		try {
			PackageManager packageManager = activity.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage("com.ludashi.benchmark");
			intent.putExtra("mode", "jw_clear");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
