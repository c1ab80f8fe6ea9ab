package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

/**
 * Base of ThemedAlertDialog: an AppCompat dialog with the given theme.
 */
public class BaseAlertDialog extends AppCompatDialog {
    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }
}
