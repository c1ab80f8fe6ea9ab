/*
 * A general-purpose modal dialog built from one layout with a title, a message, a content area and
 * up to three buttons. The base constructor looks up its views once and stores them in public
 * fields, and the other constructors and setters write into those fields. Callers pick a button by
 * passing its layout id to setButtonText or setButtonListener. show and dismiss wrap the framework
 * calls so that an Exception from them does not reach the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.powersave.R;

public class CommonDialog extends Dialog {

    public TextView title;
    public TextView message;
    public LinearLayout content;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public View spaceView;
    public View divider;
    public LinearLayout buttonBar;
    public Context context;
    public View closeView;
    public View rightButtonView;
    public LayoutInflater inflater;

    private int[] checkboxIds = { R.id.update_checkbox, R.id.upload_checkbox };

    public CommonDialog(Context context) {
        super(context, R.style.dialog);

        setContentView(R.layout.dialog_factory);

        this.context = context;
        this.inflater = getLayoutInflater();
        title = (TextView) findViewById(R.id.dialog_factory_title);
        message = (TextView) findViewById(R.id.dialog_factory_msg);
        content = (LinearLayout) findViewById(R.id.dialog_factory_content);
        leftButton = (Button) findViewById(R.id.btn_left);
        middleButton = (Button) findViewById(R.id.btn_middle);
        rightButton = (Button) findViewById(R.id.btn_right);
        // Both views are inflated with no parent, so they stay out of the dialog until a caller
        // adds them to a container.
        spaceView = inflater.inflate(R.layout.dialog_space, null);
        divider = inflater.inflate(R.layout.divider, null);
        buttonBar = (LinearLayout) findViewById(R.id.btns_bar);
        closeView = findViewById(R.id.dialog_close);
        // Tapping the close view dismisses the dialog, and setCanceledOnTouchOutside(false) below
        // means taps outside the window do nothing.
        closeView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        rightButtonView = findViewById(R.id.btn_right_view);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Resource ids are applied only when positive, so passing 0 for either one keeps whatever text
     * the layout defines.
     */
    public CommonDialog(Context context, int title, int message) {
        this(context);
        if (title > 0) {
            setTitle(title);
        }
        if (message > 0) {
            setMessage(message);
        }
    }

    public CommonDialog(Context context, CharSequence title, CharSequence message) {
        this(context);

        this.setTitle(title);
        this.setMessage(message);
    }

    /**
     * Call this at most once, because after inflating, the stub leaves the view tree and a later
     * findViewById for its id returns null.
     */
    public void inflateProgressBar() {
        ViewStub progressbarStub = (ViewStub) findViewById(R.id.dialog_factory_progressbar);
        progressbarStub.inflate();
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }

    /**
     * A buttonId that matches none of the three button ids is ignored, so passing R.id.btns_bar,
     * for example, changes nothing; setButtonListener below follows the same rule.
     */
    public void setButtonText(int buttonId, int resId) {
        if (buttonId == R.id.btn_left) {
            leftButton.setText(resId);
        } else if (buttonId == R.id.btn_middle) {
            middleButton.setText(resId);
        } else if (buttonId == R.id.btn_right) {
            rightButton.setText(resId);
        }
    }

    public void setButtonListener(int buttonId, View.OnClickListener listener) {
        if (buttonId == R.id.btn_left) {
            leftButton.setOnClickListener(listener);
        } else if (buttonId == R.id.btn_middle) {
            middleButton.setOnClickListener(listener);
        } else if (buttonId == R.id.btn_right) {
            rightButton.setOnClickListener(listener);
        }
    }

    /**
     * An Exception from the framework show is caught and dropped, so callers need no try block;
     * dismiss below does the same.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
