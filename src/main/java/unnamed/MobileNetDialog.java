/*
 * Warns before downloading on a mobile network and reports whether the user continues or declines
 * through an optional listener. The content string is kept until onCreate, where it is parsed as
 * HTML so its markup is rendered. Each button calls its listener method and then dismisses, and
 * outside touches are ignored.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taotao.powersave.R;

public class MobileNetDialog extends Dialog {

    private String content;

    private MobileNetListener listener;

    private TextView contentText;

    private Button notDownloadButton;

    private Button continueButton;

    /**
     * Called only from the two buttons, so closing the dialog another way calls neither. For
     * startDownload that has the same effect as declining, since its decline handler is empty.
     */
    public interface MobileNetListener {

        public void onContinue();

        public void onNotDownload();

    }

    public MobileNetDialog(Context context, String content, MobileNetListener listener) {
        super(context, R.style.custome_dialog);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mobile_net);
        setCanceledOnTouchOutside(false);
        contentText = (TextView)findViewById(R.id.dialog_content);
        notDownloadButton = (Button)findViewById(R.id.temporary_not_download);
        notDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotDownload();
                }
                dismiss();
            }
        });
        continueButton = (Button)findViewById(R.id.continue_download);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
                dismiss();
            }
        });

        contentText.setText(Html.fromHtml(content));
    }

}
