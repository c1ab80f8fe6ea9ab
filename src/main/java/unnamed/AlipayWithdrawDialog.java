/*
 * Dialog built from alipay_withdraw_dialog with the dialog style; callers attach the btn_known
 * click handler themselves, including any dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.taotao.powersave.R;

public class AlipayWithdrawDialog extends Dialog {
    public Button knownButton;
    public Context context;

    public AlipayWithdrawDialog(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setContentView(R.layout.alipay_withdraw_dialog);
        knownButton = (Button) findViewById(R.id.btn_known);
    }

    /**
     * Works only after construction, because init looks up the button.
     */
    public void setKnownClickListener(View.OnClickListener listener) {
        knownButton.setOnClickListener(listener);
    }

}
