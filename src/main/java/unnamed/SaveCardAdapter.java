/*
 * Runs a fixed four-item RecyclerView list: position 0 is an invisible header, then come the
 * mode-save, smart-save and lock-screen cards. Each holder wires its own click handler in its
 * constructor and opens an activity through a weakly held Activity. onBindViewHolder does nothing
 * because the content is static and status is set when the holder is built. The adapter keeps the
 * latest smart-save and lock-screen holders, so the host can push new status through
 * setSmartSaveOpened and setLockScreenOpened.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.powermode.PowerSaveModeActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.LockScreenSleepActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.SmartSaveActivity;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;

public class SaveCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activityRef;
    private SmartSaveHolder smartSaveHolder;
    private LockScreenHolder lockScreenHolder;

    public SaveCardAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * This does nothing until the lock-screen holder has been created.
     */
    public void setLockScreenOpened(boolean opened) {
        if (lockScreenHolder != null) {
            lockScreenHolder.setStatus(opened);
        }
    }

    /**
     * There is no null check here, so this should only be called after onCreateViewHolder has
     * built the view type 2 holder.
     */
    public void setSmartSaveOpened(boolean lowModeOpen, boolean fullModeOn) {
        smartSaveHolder.setStatus(lowModeOpen, fullModeOn);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside 0 to 3 returns null. getItemViewType only produces 0 to 3.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) { // mode save entry
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View currentView = inflater.inflate(R.layout.save_fragment_mode_save_card, parent, false);
            viewHolder = new ModeSaveHolder(currentView, activityRef.get());
        } else if (viewType == 2) { // smart save entry
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View currentView = inflater.inflate(R.layout.save_fragment_smart_save_card, parent, false);
            // The chained assignment keeps a reference to this holder, so that setSmartSaveOpened
            // can update it later.
            viewHolder = smartSaveHolder = new SmartSaveHolder(currentView, activityRef.get());
        } else if (viewType == 3) { // lock screen entry
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View currentView = inflater.inflate(R.layout.save_fragment_lockscreen_save_card, parent, false);
            viewHolder = lockScreenHolder = new LockScreenHolder(currentView, activityRef.get());
        } else if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View currentView = inflater.inflate(R.layout.recycler_view_empty_header, parent, false);
            // The header is inflated but hidden. It still occupies its space, which offsets the
            // cards below it.
            currentView.setVisibility(View.INVISIBLE);
            viewHolder = new EmptyHeaderHolder(currentView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The fixed count of 4 matches positions 0 to 3 in getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 1 covers any position the switch does not list. Positions 0 to 3 map to
        // the same number as their type.
        int type = 1;
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
        }

        return type;
    }

    public static class ModeSaveHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WeakReference<Activity> activityRef;

        public ModeSaveHolder(View itemView, Activity activity) {
            super(itemView);

            // If the adapter's Activity has already been collected, activityRef stays null and
            // every click returns early.
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }

            View modeSaveRipple = itemView.findViewById(R.id.mode_save_card_ripple);
            // Only the ripple view inside the card receives clicks, not the whole item view.
            modeSaveRipple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, PowerSaveModeActivity.class);
            activity.startActivity(intent);

            //监听模式节电入口
            StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "mode_entry");
        }
    }

    public static class SmartSaveHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WeakReference<Activity> activityRef;

        private TextView statusText;

        public SmartSaveHolder(View itemView, Activity activity) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }

            statusText = (TextView) itemView.findViewById(R.id.card_status);

            // The initial status is built from the stored low-mode switch and
            // BatteryServiceProxy.isBatterySaverOn(). activityRef and statusText are assigned
            // above, so setStatus can use them here.
            boolean lowModeOpen = DefaultPrefs.getInstance().getBoolean("sp_key_low_mode_switch", false);
            boolean isSystemOpen = BatteryServiceProxy.isBatterySaverOn();
            setStatus(lowModeOpen, isSystemOpen);

            View lockScreenRipple = itemView.findViewById(R.id.smart_save_card_ripple);
            lockScreenRipple.setOnClickListener(this);

        }

        public void setStatus(boolean lowModeSwitchEnabled, boolean isFullModeOn) {

            if (activityRef == null || statusText == null) {
                return;
            }

            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // If either switch is on, the card shows the opened text in the description color. If
            // both are off, it shows p_setting_clos2 in the warning color.
            if (lowModeSwitchEnabled || isFullModeOn) {
                statusText.setTextColor(activity.getResources().getColor(R.color.card_desc_color));
                statusText.setText(activity.getResources().getString(R.string.p_setting_opened));

            } else {
                statusText.setTextColor(activity.getResources().getColor(R.color.card_warn_color));
                statusText.setText(activity.getResources().getString(R.string.p_setting_clos2));
            }
        }


        @Override
        public void onClick(View v) {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            boolean hasPermission = PermissionHelper.hasPermission(activity);

            // A missing permission is requested, but the activity is started right away either
            // way, without waiting for the result.
            if (!hasPermission) {
                PermissionHelper.requestPermission(activity);
            }

            Intent intent = new Intent(activity, SmartSaveActivity.class);
            // Request code 2 distinguishes this launch from the lock-screen card's code 1 when
            // results return to the host's onActivityResult.
            activity.startActivityForResult(intent, 2);
            // auto switch
            StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "auto_switch");
        }
    }

    public static class LockScreenHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WeakReference<Activity> activityRef;

        private TextView statusText;


        public LockScreenHolder(View itemView, Activity activity) {
            super(itemView);
            if (activity != null) {
                activityRef = new WeakReference<Activity>(activity);
            }

            statusText = (TextView) itemView.findViewById(R.id.card_status);
            // Status is set only when a fetcher exists. isSwitchEnabled can throw RemoteException,
            // and in that case the layout's default text stays.
            if (statusText != null && OptimizerDataProvider.getFetcher() != null) {
                try {
                    setStatus(OptimizerDataProvider.getFetcher().isSwitchEnabled());
                } catch (RemoteException e) {
                }
            }

            View lockScreenRipple = itemView.findViewById(R.id.lockscreen_save_card_ripple);
            lockScreenRipple.setOnClickListener(this);
        }

        public void setStatus(boolean opened) {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (opened) {
                statusText.setTextColor(activity.getResources().getColor(R.color.card_desc_color));
                statusText.setText(activity.getResources().getString(R.string.p_setting_opened));

            } else {
                statusText.setTextColor(activity.getResources().getColor(R.color.card_warn_color));
                // The closed state uses p_setting_clos, a different string from the smart-save
                // card's p_setting_clos2.
                statusText.setText(activity.getResources().getString(R.string.p_setting_clos));
            }
        }

        @Override
        public void onClick(View v) {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            boolean hasPermission = PermissionHelper.hasPermission(activity);

            if (!hasPermission) {
                PermissionHelper.requestPermission(activity);
            }

            Intent intent = new Intent(activity, LockScreenSleepActivity.class);
            // Request code 1 distinguishes this result from the smart-save card's code 2.
            activity.startActivityForResult(intent, 1);

        }
    }

    public static class EmptyHeaderHolder extends RecyclerView.ViewHolder {

        public EmptyHeaderHolder(View itemView) {
            super((itemView));
        }
    }
}
