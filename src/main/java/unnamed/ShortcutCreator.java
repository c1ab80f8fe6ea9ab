/*
 * Creates home-screen shortcuts on a background task, and skips any shortcut id it has already
 * scheduled. The task downloads the icon, creates the shortcut even if the icon could not be
 * fetched, and shows a prompt on Android versions below 26.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

import java.util.HashMap;

public class ShortcutCreator {

	public static class ShortcutTask extends AsyncTask<ShortcutInfo2, Void, String> {

		@Override
		protected String doInBackground(ShortcutInfo2... shortcuts) {
			return createShortcutIcon(shortcuts);
		}

		@Override
		protected void onPostExecute(String shortcutId) {
			showResultToast(shortcutId);
		}

		protected String createShortcutIcon(ShortcutInfo2... shortcuts) {
			ShortcutInfo2 shortcut = shortcuts[0];
			if (shortcut != null) {
				Bitmap bitmap = null;
				// Tries the download up to three times and stops at the first non-null bitmap; a
				// null bitmap is still passed on.
				for (int i = 0; i < 3; i++) {
					bitmap = Utils.downloadBitmap(ServerHosts.route(shortcut.getIconUrl()));
					if (bitmap != null)
						break;
				}
				Utils.createGameShortcut(BatteryDoctorApplication.getInstance(), shortcut, bitmap);
			}
			return shortcut.getShortcutId();
		}

		protected void showResultToast(String shortcutId) {
			// No prompt is shown on API 26 or later.
			if (shortcutId != null && Build.VERSION.SDK_INT < 26) {
				Toast.makeText(BatteryDoctorApplication.getInstance(), R.string.short_cut_create_prompt, Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * The id is recorded before the task starts, and the shown code never removes entries, so each
	 * id is scheduled at most once while the map lives.
	 */
	public static void createShortcut(ShortcutInfo2 info) {
		if (!pendingShortcuts.containsKey(info.getShortcutId())) {
			pendingShortcuts.put(info.getShortcutId(), info);
			new ShortcutTask().execute(info);
		}
	}

	private static HashMap<String, ShortcutInfo2> pendingShortcuts = new HashMap<String, ShortcutInfo2>();
}
