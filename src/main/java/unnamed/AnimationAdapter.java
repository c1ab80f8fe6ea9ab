package unnamed;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Wrapper adapter that animates each item the first time it is bound, with the animators a
 * subclass creates for the item's view.
 */
public abstract class AnimationAdapter extends ContentAdapter {
    private int duration = 300;
    private int lastPosition = -1;

    public AnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position > lastPosition) {
            for (Animator anim : createAnimators(holder.itemView)) {
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                anim.start();
            }
            lastPosition = position;
        }
    }

    protected abstract Animator[] createAnimators(View view);
}
