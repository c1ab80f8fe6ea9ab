/*
 * Full-width dialog pinned to the bottom of the screen that ShareHelper fills one target at a
 * time. For each SHARE_ constant it receives, setShareOption makes that target's button visible
 * and attaches the listener. init stretches the window to the display width, applies the
 * dialogBottomWindowAnim animation and turns off dismissal by touching outside, so closing it is
 * left to the cancel listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.taotao.powersave.R;

/**
 * 分享框
 *
 */
public class ShareDialog extends Dialog {
	private static final String TAG = ShareDialog.class.getSimpleName();
	/**
	 * 分享到腾讯QQ朋友。
	 */
	public static final int SHARE_QQ_FRIEND = 6;
	/**
	 * 分享到腾讯QQ空间。
	 */
	public static final int SHARE_QZONE = 7;
	/**
	 * 分享取消按钮。
	 */
	public static final int SHARE_CANCEL = 1;
	/**
	 * 分享到微信朋友。
	 */
	public static final int SHARE_WEIXIN_FRIEND = 3;
	/**
	 * 分享到微信朋友圈。
	 */
	public static final int SHARE_WEIXIN_MOMENT = 5;
	/**
	 * 分享到微博。
	 */
	public static final int SHARE_WEIBO = 4;

	/**
	 * 右侧按钮（一般用作“取消”按钮）。
	 */
	public Button rightButton;
	public ShareDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	/**
	 * 初始化对话框的分享按钮。
	 * @param context 传入用户分享的上下文
	 * */
	private void init(Context context) {
		setContentView(R.layout.dialog_share);
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		// Pixel width of the default display, copied into the window attributes so the dialog
		// spans the screen.
		int width = wm.getDefaultDisplay().getWidth();
		wl.width = width;
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogBottomWindowAnim);
		rightButton = (Button) findViewById(R.id.btn_right);

		setCanceledOnTouchOutside(false);
	}

	/**
	 * 对外的设置分享选项事件。
	 * @param shareOption，分享的选项。
	 * @param onClickListener，点击分享选项的监听器。
	 * */
	public void setShareOption(int shareOption, View.OnClickListener onClickListener) {
		// Values that match no case change nothing. SHARE_CANCEL sets only the listener on
		// rightButton, leaving its visibility as the layout has it.
		switch (shareOption) {
			case SHARE_WEIXIN_FRIEND:
				findViewById(R.id.wechat_friends).setVisibility(View.VISIBLE);
				findViewById(R.id.wechat_friends).setOnClickListener(onClickListener);
				break;
			case SHARE_WEIBO:
				findViewById(R.id.weibo_button).setVisibility(View.VISIBLE);
				findViewById(R.id.weibo_button).setOnClickListener(onClickListener);
				break;
			case SHARE_WEIXIN_MOMENT:
				findViewById(R.id.wechat_moment).setVisibility(View.VISIBLE);
				findViewById(R.id.wechat_moment).setOnClickListener(onClickListener);
				break;
			case SHARE_CANCEL:
				rightButton.setOnClickListener(onClickListener);
				break;
			case SHARE_QQ_FRIEND: {
				// Both QQ options show the shared qq_share_wrapper, so adding either one reveals
				// the container, while the other button stays as the layout defines it.
				findViewById(R.id.qq_share_wrapper).setVisibility(View.VISIBLE);
				findViewById(R.id.qq_friends_button).setVisibility(View.VISIBLE);
				findViewById(R.id.qq_friends_button).setOnClickListener(onClickListener);
				break;
			}
			case SHARE_QZONE: {
				findViewById(R.id.qq_share_wrapper).setVisibility(View.VISIBLE);
				findViewById(R.id.qq_zone_button).setVisibility(View.VISIBLE);
				findViewById(R.id.qq_zone_button).setOnClickListener(onClickListener);
				break;
			}
		}
	}

	/**
	 * 显示该分享视图。
	 * */
	@Override
	public void show() {
		// Dialog.show can throw when the owning window is no longer usable; the stack trace is
		// printed instead.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
