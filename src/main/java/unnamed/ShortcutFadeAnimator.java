/*
 * Item animator that fades RecyclerView items. Removals animate the item view's alpha to 0 and
 * additions animate it to 1. Both use the base class durations, per-holder start delays and the
 * interpolator field, and each attaches a default listener for its holder before starting at once.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

import com.taotao.mobilesafe.opti.powerctl.newui.anim.BaseItemAnimator;

public class ShortcutFadeAnimator extends BaseItemAnimator {
    /**
     * Leaves the interpolator field as BaseItemAnimator initializes it.
     */
    public ShortcutFadeAnimator() {
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }

    /**
     * Creates the animator with a custom {@code Interpolator} for the fade animations.
     * @param interpolator custom {@code Interpolator} for the default animation
     */
    public ShortcutFadeAnimator(Interpolator interpolator) {
        super();
        // Sets the interpolator used by both the add fade and the remove fade.
        this.interpolator = interpolator;
    }
}
