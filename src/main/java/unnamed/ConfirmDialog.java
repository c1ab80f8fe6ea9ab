/*
 * Shows a title, content and two buttons in a custom-styled dialog and reports the choice to an
 * optional listener. Texts are held from the constructor until onCreate inflates the layout and
 * binds them. Each button calls its listener method before dismissing, and touches outside the
 * dialog do not close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taotao.powersave.R;

public class ConfirmDialog extends Dialog {

    private String content;

    private String title;

    private String cancelLabel; // 取消按钮文本

    private String confirmLabel;// 确定按钮文本

    private ConfirmListener listener;

    private TextView titleText;

    private TextView contentText;

    private Button cancelButton;

    private Button confirmButton;

    /**
     * Called only from the two buttons, so closing the dialog any other way reports neither.
     */
    public interface ConfirmListener {

        public void onConfirm();

        public void onCancel();

    }

    public ConfirmDialog(Context context,
                         String title,
                         String content,
                         String confirmLabel,
                         String cancelLabel,
                         ConfirmListener listener) {
        super(context, R.style.custome_dialog);
        this.content = content;
        this.title = title;
        this.cancelLabel = cancelLabel;
        this.confirmLabel = confirmLabel;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_dialog);
        setCanceledOnTouchOutside(false);
        titleText = (TextView)findViewById(R.id.dialog_title);
        contentText = (TextView)findViewById(R.id.dialog_content);
        cancelButton = (Button)findViewById(R.id.dialog_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still dismisses.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton = (Button)findViewById(R.id.dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        contentText.setText(content);
        titleText.setText(title);

        // Labels replace the layout's button text only when non-empty, so null keeps the layout
        // default, as showUnbundleDialog does for cancel.
        if (!TextUtils.isEmpty(cancelLabel)) {
            cancelButton.setText(cancelLabel);
        }
        if (!TextUtils.isEmpty(confirmLabel)) {
            confirmButton.setText(confirmLabel);
        }
    }

}
