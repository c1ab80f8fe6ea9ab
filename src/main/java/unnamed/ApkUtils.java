/*
 * Reports whether the file at a path parses as an Android package archive; a null package info or
 * any thrown error both yield false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtils {
	public static boolean isValidApk(String filePath, Context context) {
		boolean isApk = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filePath, 16384);
			if (null != info) {
				isApk = true;
			}
		} catch (Throwable e) {
		}
		return isApk;
	}
}
