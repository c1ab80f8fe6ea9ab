/*
 * Two-button dialog built from login_tips_dialog. Callers set the first button's text and both
 * click listeners. show catches exceptions from Dialog.show and logs them instead of letting them
 * reach the caller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.taotao.powersave.R;

public class LoginTipsDialog extends Dialog {
    public Button firstButton, secondButton;

    public LoginTipsDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.login_tips_dialog);
        firstButton = (Button) findViewById(R.id.login_tips_first);
        secondButton = (Button) findViewById(R.id.login_tips_second);
    }

    /**
     * textId is a string resource id, not literal text.
     */
    public void setFirstText(int textId) {
        firstButton.setText(textId);
    }

    public void setFirstClickListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    /**
     * Nothing dismisses the dialog automatically; the listener must do it if needed.
     */
    public void setSecondClickListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Log.e("LoginTipsDialog", "", e);
        }
    }
}
