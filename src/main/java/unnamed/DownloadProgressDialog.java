/*
 * A dialog that shows a message, one left button and download progress, and that does not close on
 * outside taps. The constructor stores the mode before init runs, so init can decide whether to
 * look up the progress bar. Progress appears as text through setProgress, and in mode 9 also
 * through the bar that getProgressBar returns.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taotao.powersave.R;

public class DownloadProgressDialog extends Dialog {
	public TextView messageView;
	public Button leftButton;
	public ProgressBar progressBar;
	public Context context;

	private BackPressListener callback;
	/**
	 * Defaults to 9, but the only constructor overwrites it before init reads it.
	 */
	private int progressMode = 9;
	private TextView progressDesc;

	public DownloadProgressDialog(Context context, int progressMode) {
		super(context, R.style.dialog);
		this.progressMode = progressMode;

	    init(context);
	}
	

    private void init(Context context) {
		setContentView(R.layout.dialog_with_progressbar);
		progressDesc = (TextView)findViewById(R.id.progress_desc);

		this.context = context;
		
	    messageView = (TextView) findViewById(R.id.dialog_factory_msg);
	    leftButton = (Button) findViewById(R.id.btn_left);
	    
	    // 只有模式 9 使用下载进度条
	    if(progressMode == 9) {
		    progressBar = (ProgressBar) findViewById(R.id.downloadprogress);
		    progressBar.setProgress(0);
		}
	    
	    setCanceledOnTouchOutside(false);
	}

    /**
     * Writes the value as a percent label, so 45 becomes 45%. The bar itself is not touched here,
     * so callers in mode 9 set it through getProgressBar.
     */
    public void setProgress(int progress) {
    	if(progressDesc != null) {
    		String progressStr = String.format("%d", progress) + "%";
    		progressDesc.setText(progressStr);
    	}
    }
    
    /**
     * Makes the message view visible before setting its text, whatever visibility the layout gave
     * it.
     */
    public void setMessage(CharSequence text) {
    	messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
    }
    
    public void setButtonListener(int buttonId, View.OnClickListener listener) {
        if (buttonId == R.id.btn_left) {
            leftButton.setOnClickListener(listener);
        }
    }
    
    @Override
    public void show() {
    	try {
            super.show();
        } catch (Exception e) {
        	Log.e("DialogFactory", "", e);
        }
    }
    
    /**
     * Returns null unless the dialog was built with mode 9, because only then does init look up
     * the bar.
     */
    public ProgressBar getProgressBar() {
    	return progressBar;
    }
    
    /**
     * 返回键回调
     */
    public interface BackPressListener {
    	void onBack();
    }

    /**
     * The listener runs first, then the default handling, which cancels the dialog when it is
     * cancelable.
     */
    @Override 
    public void onBackPressed() {
    	if(callback != null) {
    		callback.onBack();
    	}
    	
    	super.onBackPressed();
    }
}
