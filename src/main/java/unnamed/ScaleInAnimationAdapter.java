package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An AnimationAdapter which adds a scale animation on top of another animation.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

    private final float scale;

    /**
     * Creates a new ScaleInAnimationAdapter using the amount of 0.5 as default scale start.
     *
     * @param adapter the adapter to apply the scale animation on top of.
     */
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 0.5f);
    }

    /**
     * Creates a new ScaleInAnimationAdapter using the provided scale amount as default scale start.
     *
     * @param adapter the adapter to apply the scale animation on top of.
     * @param scale the scale amount to start with.
     */
    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter, float scale) {
        super(adapter);
        this.scale = scale;
    }

    @Override
    protected Animator[] createAnimators(View view) {
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", scale, 1),
                ObjectAnimator.ofFloat(view, "scaleY", scale, 1)
        };
    }

}
