/*
 * Resets a view to its untransformed state: full opacity, unit scale, no translation or rotation,
 * and a centered pivot. It also clears the interpolator and start delay on the view's ViewCompat
 * animator.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class AnimationResetter {
    public static void resetViewProperties(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);

        // put the pivot point at the center of the measured view
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);

        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
