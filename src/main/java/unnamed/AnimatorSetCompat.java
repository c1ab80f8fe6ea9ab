package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Plays several compat animators as one, over android.animation.AnimatorSet.
 */
public class AnimatorSetCompat extends ViewAnimatorBase {

    public AnimatorSetCompat() {
        super(new AnimatorSet());
    }

    public void playTogether(ViewAnimatorBase... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].animator;
        }
        ((AnimatorSet) animator).playTogether(animators);
    }
}
