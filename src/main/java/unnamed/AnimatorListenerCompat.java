package unnamed;

/**
 * Listener of a compat animator; override the events needed.
 */
public abstract class AnimatorListenerCompat {
    public void onAnimationStart(ViewAnimatorBase animation) {
    }

    public void onAnimationEnd(ViewAnimatorBase animation) {
    }

    public void onAnimationCancel(ViewAnimatorBase animation) {
    }

    public void onAnimationRepeat(ViewAnimatorBase animation) {
    }
}
