/*
 * Modal loading dialog with a fixed layout. It keeps references to its title text and loading
 * animation view, and lets callers set either text from a string or a resource id.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.taotao.antivirus.shield.ui.QihooLoadingAnimView;

public class LoadingDialog extends Dialog {

    private QihooLoadingAnimView mLoadingView;
    public TextView mTitleView;

    public LoadingDialog(Context context) {
        super(context, com.taotao.powersave.R.style.av_dialog);
        setContentView(com.taotao.powersave.R.layout.av_shield_loading_dialog);
        mLoadingView = (QihooLoadingAnimView) findViewById(com.taotao.powersave.R.id.loading);
        mTitleView = (TextView) findViewById(com.taotao.powersave.R.id.dialog_factory_title);
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int id) {
        mTitleView.setText(id);
    }

    public void setLoadingText(CharSequence title) {
        // Converted to String because the view's setter takes one, so a null title throws here.
        mLoadingView.setText(title.toString());
    }

    public void setLoadingTextRes(int id) {
        mLoadingView.setText(id);
    }
}
