/*
 * Shows a two-item list: position 0 is an invisible spacer header and position 1 is a card with
 * one icon and one line of text. Callers push the status through setStatus, which stores the
 * resource ids and draws them at once if the card already exists. A card created later draws the
 * stored ids itself, so setStatus may run before or after the list lays out.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.powersave.R;

import java.lang.ref.WeakReference;

public class BatteryAdviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activityRef;

    /**
     * The single card holder, kept so setStatus can update it directly; onBindViewHolder does
     * nothing, so all drawing goes through this reference.
     */
    private CoolingAdviceHolder adviceHolder;

    /**
     * Zero means no status has been set yet, and onCreateViewHolder skips drawing while either id
     * is zero.
     */
    private int textRes;

    private int iconRes;

    public BatteryAdviceAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setStatus(int iconRes, int textRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        if (adviceHolder != null) {
            adviceHolder.showStatus(iconRes, textRes);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType gives type 1 only for position 0 and type 2 only for position 1.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recycler_view_empty_header, parent, false);
            // INVISIBLE rather than GONE, so the header still takes its layout space above the
            // card.
            itemView.setVisibility(View.INVISIBLE);
            holder = new EmptyCardHolder(itemView);
        }else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cooling_advice_card_layout, parent, false);
            adviceHolder = new CoolingAdviceHolder(activityRef.get(), itemView);
            if (iconRes != 0 && textRes != 0) {
                adviceHolder.showStatus(iconRes, textRes);
            }
            holder = adviceHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        switch (position) {
            case 1:
                type = 2;
                break;
            default:
                break;
        }
        return type;
    }

    public class EmptyCardHolder extends RecyclerView.ViewHolder {
        public EmptyCardHolder(View itemView) {
            super(itemView);
        }
    }

    public class CoolingAdviceHolder extends RecyclerView.ViewHolder {
        private WeakReference<Activity> activityRef;

        private ImageView iconView;

        private TextView textView;

        public CoolingAdviceHolder(Activity activity, View itemView) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<>(activity);
            }
            iconView = (ImageView) itemView.findViewById(R.id.battery_image);
            textView = (TextView) itemView.findViewById(R.id.battery_text);
        }

        /**
         * Draws nothing when no activity was given or it has been collected, since both resources
         * are read through the activity.
         */
        public void showStatus(int iconRes, int textRes) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    iconView.setImageDrawable(activity.getResources().getDrawable(iconRes));
                    textView.setText(activity.getString(textRes));
                }
            }
        }
    }
}
