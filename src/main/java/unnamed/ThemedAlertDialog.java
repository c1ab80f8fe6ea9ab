/*
 * An AppCompat dialog whose content, title and key handling are delegated to an AlertController.
 * The Builder collects settings in AlertController.AlertParams, bound to a themed context, and
 * create() builds the dialog, applies the params to its controller and copies over the cancel,
 * dismiss and key listeners. Theme ids below 0x1000000 are swapped for the current theme's
 * alertDialogTheme both in the Builder and in the dialog constructor.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class ThemedAlertDialog extends AppCompatDialog implements DialogInterface {
    private AlertController controller;

    /**
     * The controller is built after super so that getContext and getWindow carry the resolved
     * theme; it must exist before onCreate and setTitle use it.
     */
    ThemedAlertDialog(Context context, int theme, boolean createContextThemeWrapper) {
        super(context, resolveThemeResId(context, theme));
        controller = new AlertController(getContext(), this, getWindow());
    }

    // Values below 0x1000000 are not resource ids, so the theme's alertDialogTheme is used.
    static int resolveThemeResId(Context context, int resid) {

        if (resid < 0x1000000) {
            TypedValue outValue = new TypedValue();
            // With resolveRefs true, outValue.resourceId holds the final style id; for example,
            // passing 0 yields the alertDialogTheme style of the context's theme.
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            resid = outValue.resourceId;
        }
        return resid;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sets both the window title and the title the controller draws.
        controller.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller builds the layout only after the dialog's own onCreate.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees the key first, and the dialog's default handling runs only if the
        // controller returns false.
        return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        private final AlertController.AlertParams params;
        private int theme;

        public Builder(Context context) {
            // The id passed on is already resolved, so the second constructor's resolveThemeResId
            // returns it unchanged, since real resource ids are at least 0x1000000.
            this(context, resolveThemeResId(context, 0));
        }

        public Builder(Context context, int theme) {
            params = new AlertController.AlertParams(new ContextThemeWrapper(context, resolveThemeResId(context, theme)));
            // The unresolved theme is kept here, and the dialog constructor resolves it again in
            // create().
            this.theme = theme;
        }

        public Context getContext2() {
            // Returns the themed wrapper context that views for this dialog should inflate with.
            return params.context;
        }

        public Builder setTitle2(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        public ThemedAlertDialog create() {
            final ThemedAlertDialog dialog = new ThemedAlertDialog(params.context, theme, false);
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also cancels on a touch outside; a non-cancelable one keeps the
            // platform default for that.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // The cancel and dismiss listeners are set even when null, but the key listener only
            // when one was given.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }
    }
}
