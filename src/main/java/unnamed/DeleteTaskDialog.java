/*
 * Asks whether to delete a download task, with a checkbox deciding whether the file goes too, and
 * reports the answer to an optional listener. The content text is held until onCreate binds it.
 * Each button calls its listener method and then dismisses, and outside touches are ignored.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taotao.powersave.R;

public class DeleteTaskDialog extends Dialog {

    private String content;

    private DeleteTaskListener listener;

    private TextView contentText;

    private Button cancelButton;

    private Button confirmButton;

    private CheckBox checkBox;

    public interface DeleteTaskListener {

        public void onConfirm(boolean isDeleteFile);

        public void onCancel();

    }

    public DeleteTaskDialog(Context context, String content, DeleteTaskListener listener) {
        super(context, R.style.custome_dialog);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_task);
        setCanceledOnTouchOutside(false);
        contentText = (TextView)findViewById(R.id.delete_content);
        cancelButton = (Button)findViewById(R.id.dialog_cancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs only from the cancel button, not when the dialog closes another
                // way.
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
                    // The checkbox is read at click time. It is looked up at the end of onCreate,
                    // which finishes before any click can arrive.
                    listener.onConfirm(checkBox.isChecked());
                }
                dismiss();
            }
        });

        contentText.setText(content);
        checkBox = (CheckBox)findViewById(R.id.delete_checkbox);
    }

}
