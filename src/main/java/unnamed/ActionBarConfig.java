package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.appcompat.R;
import android.view.ViewConfiguration;

/**
 * Per-instance configuration and decisions informed by an
 * {@link android.app.ActionBar ActionBar} object and associated UI policy.
 */
public class ActionBarConfig {
	private Context context;

	public static ActionBarConfig create(Context context) {
		return new ActionBarConfig(context);
	}

	private ActionBarConfig(Context context) {
		this.context = context;
	}

	/**
	 * @return Maximum number of action buttons to show given available space
	 */
	public int getMaxActionButtons() {
		return this.context.getResources().getInteger(
				R.integer.abc_max_action_buttons);
	}

	/**
	 * Action Bar should show an overflow menu button when no hardware menu
	 * button is present. Return whether we should show the overflow button
	 * here.
	 *
	 * @return true if an overflow button should be shown given current
	 *         environment configuration.
	 */
	public boolean shouldShowOverflow() {
		boolean flag = false;
		// On SDK 19 and later, overflow always shows. Older releases show it only without a
		// permanent menu key.
		if (Build.VERSION.SDK_INT >= 19) {
			flag = true;
		} else {
			ViewConfiguration config = ViewConfiguration.get(this.context);
			if (!ViewConfigurationCompat.hasPermanentMenuKey(config)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns half of the screen width.
	 *
	 * @return available width in pixels
	 */
	public int getHalfScreenWidth() {
		// Integer division truncates: a width of 1081 gives 540.
		return (int) (this.context.getResources().getDisplayMetrics().widthPixels / 2);
	}

	/**
	 * Whether action bar tabs are embedded, read from the resource that
	 * matches the target SDK.
	 *
	 * @return true if tabs should be embedded in the action bar.
	 */
	public boolean isEmbedTabs() {

		// Keyed on the app's targetSdkVersion, not the device SDK, so two apps on one device can
		// differ.
		if (context.getApplicationInfo().targetSdkVersion >= 16) {
			return this.context.getResources().getBoolean(
					R.bool.abc_action_bar_embed_tabs);
		} else {
			return this.context.getResources().getBoolean(
					R.bool.abc_action_bar_embed_tabs_pre_jb);
		}
	}

	/**
	 * @return Height of the action bar, capped to the stacked max height when
	 *         tabs are not embedded.
	 */
	public int getStackedHeight() {
		// With a null AttributeSet, values come only from the theme's actionBarStyle.
		TypedArray a = this.context
				.obtainStyledAttributes(null,
						R.styleable.ActionBar,
						R.attr.actionBarStyle,
						0);
		// 0 when the style sets no height.
		int stackedHeight = a.getLayoutDimension(
				R.styleable.ActionBar_height, 0);
		Resources r = this.context.getResources();
		if (!isEmbedTabs()) {
			stackedHeight = Math
					.min(stackedHeight, r
							.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
		}
		// Recycled only after every read; the TypedArray must not be used afterward.
		a.recycle();
		return stackedHeight;
	}

	/**
	 * A target of exactly 14 returns false.
	 */
	public boolean targetsPreIcs() {
		return this.context.getApplicationInfo().targetSdkVersion < 14;
	}

	public int getStackedTabMaxWidth() {
		return this.context.getResources().getDimensionPixelSize(
				R.dimen.abc_action_bar_stacked_tab_max_width);
	}

}
