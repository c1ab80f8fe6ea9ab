package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

public class PackageUtils2 {
	/**
	 * Captured once at class load, so the application context must already be set when this class
	 * is first used.
	 */
	public static Context context = BatteryDoctorApplication.getContext();

	/**
	 * 获取当前app的版本号
	 */
	public static int getAppVersionCode() {
		// Stays 0 if this app's own package cannot be found.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;

		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	public static Drawable getAppIcon(String packageName) {
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			icon = ai.loadIcon(pm);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Uses the default icon when the package is not installed.
			icon = context.getResources().getDrawable(R.drawable.icon_default);
		}
		return icon;
	}

	public static String getAppLabel(String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			return ai.loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to the package name when no label can be loaded.
		return packageName;
	}
}
