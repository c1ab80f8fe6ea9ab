/*
 * Shows a permission explanation dialog whose settings button runs a listener supplied by the
 * caller. A type of 1 or 2 selects the message text; any other type keeps the layout's default.
 * show and dismiss are guarded and swallow any Throwable. A back press also finishes the host
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taotao.powersave.R;

/**
 * 权限说明框
 */
public class PermissionRequestDialog extends Dialog {

    private TextView titleView;
    private Context context;


    public PermissionRequestDialog(Context context, int type) {
        // This constructor uses the common_dialog theme.
        this(context, R.style.common_dialog, type);
    }

    public PermissionRequestDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.permission_req_dialog);
        // Touching outside dismisses the dialog without calling onBackPressed, so the host
        // activity is not finished.
        setCanceledOnTouchOutside(true);

        settingButton = (Button) findViewById(R.id.setting_btn);
        titleView = (TextView) findViewById(R.id.permission_request_title);

        if (type == 1) {
            titleView.setText(R.string.permission_request_dialog_content2);
        } else if (type == 2) {
            titleView.setText(R.string.permission_request_dialog_content3);
        }
    }

    private Button settingButton;

    public void setSettingClickListener(View.OnClickListener listener) {
        settingButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        try {
            // Showing is skipped while the host activity is finishing, because its window can no
            // longer take a dialog.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            // The isShowing check keeps repeated show calls from showing the dialog twice.
            if (!isShowing()) {
                super.show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling closes the dialog, an Activity context is finished too.
        super.onBackPressed();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
