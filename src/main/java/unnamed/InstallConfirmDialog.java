/*
 * An install prompt built on CommonDialog: the middle button cancels, and the left button
 * dismisses the dialog and starts the download service at once when Wi-Fi is connected. Without
 * Wi-Fi it opens a second CommonDialog as a warning, which lets the user cancel or start the
 * download anyway.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.service.DownloadService;
import com.taotao.powersave.R;

public class InstallConfirmDialog extends CommonDialog {
	
	public InstallConfirmDialog(Context context, int titleId, int msgId) {
		super(context, titleId, msgId);
		
		setupButtons();
	}
	
	private void setupButtons() {
		setButtonText(R.id.btn_middle, R.string.lds_dialog_cancel);
		setButtonText(R.id.btn_left, R.string.lds_dialog_install);
		setButtonListener(R.id.btn_middle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setButtonListener(R.id.btn_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
				// The service is started with the application context rather than the dialog's
				// own, since the dialog is already dismissed at this point.
				Context context = BatteryDoctorApplication.getContext();
				
				if (PowerUtils.isWifiConnected(context)) {
					DownloadService.start(context);
				} else {
					showWifiWarning();
				}
			}
		});
	}
	
	/**
	 * Uses the context field inherited from CommonDialog. Any Throwable raised while building or
	 * showing the warning is printed, and the warning is skipped.
	 */
	private void showWifiWarning() {
		try {
			final CommonDialog dialog = new CommonDialog(context, R.string.friendly_tip, R.string.not_wifi_download);
			dialog.setButtonText(R.id.btn_middle, R.string.lds_dialog_cancel2);
			dialog.setButtonText(R.id.btn_left, R.string.lds_dialog_install2);
			dialog.setButtonListener(R.id.btn_middle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setButtonListener(R.id.btn_left, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					DownloadService.start(BatteryDoctorApplication.getContext());
				}
			});
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
