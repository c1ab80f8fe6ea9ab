/*
 * Shows a full-screen dialog built from dlg_reveal_lucky_money, with an unrevealed layer, a
 * revealed layer and failure text. The constructor looks up every view once through initViews.
 * showReveal then resets them to the unrevealed state and shows the dialog, with the caller's
 * click listener on the reveal button. The context is kept only through a WeakReference, and the
 * PackageManager comes from the application instance.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;

public class LuckyMoneyDialog extends Dialog {
    private static final String TAG = LuckyMoneyDialog.class.getSimpleName();

    WeakReference<Context> contextRef;

    RelativeLayout rootLayout;
    ImageView closeButton;

    // reveal layer
    RelativeLayout unrevealedLayer;
    RelativeLayout iconWrapper;
    ImageView openAppIcon;
    ImageView revealTipsArrow;
    TextView retrieveTips;
    TextView revealButton;
    ProgressBar revealProgress;

    // revealed layer
    RelativeLayout revealedLayer;

    // failed layer
    TextView failedDesc;

    PackageManager packageManager;


    public LuckyMoneyDialog(Context context) {
        // The dialog uses the R.style.dialog theme for its window.
        super(context, R.style.dialog);

        contextRef = new WeakReference<Context>(context);
        initViews();

        // The PackageManager comes from the application singleton rather than from the weakly held
        // context.
        packageManager = BatteryDoctorApplication.getInstance().getPackageManager();
    }

    private void initViews() {
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.dlg_reveal_lucky_money);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window win = getWindow();
        // copyFrom keeps the window attributes the theme set. Only width and height are then
        // overridden, so the dialog fills the screen.
        lp.copyFrom(win.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        // The back key can dismiss the dialog, in addition to the close button.
        setCancelable(true);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        failedDesc = (TextView) findViewById(R.id.tv_failed_desc);

        // reveal layer
        unrevealedLayer = (RelativeLayout) findViewById(R.id.rl_unrevealed_layer);
        iconWrapper = (RelativeLayout) findViewById(R.id.rl_icon_wrapper);
        openAppIcon = (ImageView) findViewById(R.id.iv_open_app_icon);
        revealTipsArrow = (ImageView) findViewById(R.id.iv_reveal_tips_arrow);
        retrieveTips = (TextView) findViewById(R.id.tv_lucky_money_retrieve_tips);
        revealButton = (TextView) findViewById(R.id.tv_reveal_lucky_money);
        revealProgress = (ProgressBar) findViewById(R.id.progress_revealing);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);

        // revealed layer
        revealedLayer = (RelativeLayout) findViewById(R.id.rl_revealed_layer);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Every view is reset on each call, so a dialog that was left in another state starts from the
     * unrevealed layout again. Only revealButton gets the caller's listener, and the listener on
     * retrieveTips is cleared.
     */
    public void showReveal(View.OnClickListener clickListener) {
        // 0. init views before show
        revealedLayer.setVisibility(View.GONE);
        unrevealedLayer.setVisibility(View.VISIBLE);

        openAppIcon.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, hides the arrow but keeps its space in the layout.
        revealTipsArrow.setVisibility(View.INVISIBLE);
        retrieveTips.setText(R.string.reveal_lucky_money_tips1);
        retrieveTips.setOnClickListener(null);
        revealButton.setVisibility(View.VISIBLE);
        revealButton.setOnClickListener(clickListener);
        revealProgress.setVisibility(View.GONE);

        rootLayout.setBackgroundResource(R.drawable.s_lucky_money_pocket_background);

        // 1. show dialog
        show();
    }

}
