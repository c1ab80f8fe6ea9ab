/*
 * Shows a dialog that sends the user to the system accessibility settings and then briefly shows a
 * guide popup over them. The dialog does not close on an outside touch. The confirm button opens
 * the settings and dismisses the dialog. Unless the popup is already shown, it also schedules the
 * popup to appear after 800 ms and hide at 5000 ms, both on the same handler. The cancel button
 * only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.automatic.ui.PopGuideWindow;
import com.taotao.powersave.R;

public class AccessibilityGuideDialog extends Dialog {
    private Button confirmButton;
    private Button cancelButton;
    private PopGuideWindow guideWindow;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The whole view is built here, so the buttons and popup exist before show(). The no-argument
     * Handler is bound to the looper of the constructing thread.
     */
    public AccessibilityGuideDialog(final Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.layout_app_disable_guide);
        setCanceledOnTouchOutside(false);
        guideWindow = new PopGuideWindow(activity);
        this.confirmButton = (Button) this.findViewById(R.id.auto_stop_guide_confirm);
        handler = new Handler();
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccessibilitySettings(activity);
                dismiss();
                // Both delays count from this click, so the popup is visible for about 4.2 seconds
                // (5000 minus 800 ms). If the popup is already shown, no new show/hide pair is
                // queued.
                if (!guideWindow.isShown()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideWindow.show();
                        }
                    }, 800);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideWindow.hide();
                        }
                    }, 5000);
                }
            }
        });
        this.cancelButton = (Button) this.findViewById(R.id.auto_stop_guide_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void openAccessibilitySettings(Activity activity) {
        // If no activity handles the settings intent, a short toast is shown instead of an
        // exception escaping. The click handler still dismisses the dialog afterwards.
        try {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.not_open_accessibility_service, Toast.LENGTH_SHORT).show();
        }
    }
}
