package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taotao.powersave.R;

public class LoginTipsDialog extends Dialog {
    /**
     * Neither button is assigned in this class. Callers must set both before using the setters
     * below, which dereference them.
     */
    public Button firstButton, secondButton;

    public LoginTipsDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    private void init(Context context) {
    }

    public void setFirstText(int textId) {
        firstButton.setText(textId);
    }

    public void setFirstClickListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    public void setSecondClickListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

    /**
     * An exception from super.show is logged and swallowed, and the dialog stays unshown.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Log.e("LoginTipsDialog", "", e);
        }
    }
}
