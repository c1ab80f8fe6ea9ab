/*
 * Caches battery figures taken from a NotiManager that init builds, and pushes them out whenever
 * that manager reports a change. init must run first, on a thread with a Looper: it creates the
 * Handler, the counter and the manager, registers this object as both kinds of listener, and reads
 * the starting energy and rate. onAdded then refreshes the cached fields, broadcasts
 * action_refresh_ui, posts a notification-bar update to the Handler's thread and checks for a
 * health change that clears expired counter times. onChanged only refreshes the fields, and the
 * getters expose the cached values to PowerStateService and PowerStateManager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.util.HashMap;

/** put everything about noti manager into this place. */
public class BatteryStateTracker implements NotiManager.ActionListener,
        NotiManager.ConfigListener {
    private static final String TAG = BatteryStateTracker.class.getSimpleName();
    /**
     * Lazily created single instance, built by getInstance.
     */
    private static BatteryStateTracker sInstance;
    private NotiManager mStats;
    /**
     * Last value of getAdjustedRemaining read from the manager's settings.
     */
    private long mTotalEnergy;
    /**
     * Last getRemainingMinutes value; it stays 0 until the first onChanged or onAdded, because
     * init does not read it.
     */
    private long mMaxEnergy;
    private long mRate;
    private ViewConfig mBatteryInfo;
    private Context mContext;
    private Intent mRefreshIntent;
    private ProcessTimeTracker mCounter;
    private PowerConfig mConfig;
    /**
     * Last battery health seen, where 0 means none is recorded yet; checkStatusChange compares
     * against it.
     */
    private int mLastStatus;
    /**
     * Bound to the Looper of the thread that called init, so every update posted here runs on that
     * thread.
     */
    private Handler mHandler;

    public static BatteryStateTracker getInstance() {
        if (null != sInstance) {
            return sInstance;
        }
        // The second check under the lock stops a thread that waited here from building another
        // instance once the first thread has finished.
        synchronized (BatteryStateTracker.class) {
            if (null != sInstance) {
                return sInstance;
            }
            sInstance = new BatteryStateTracker();
            return sInstance;
        }
    }

    public void init() {
        // Created before anything posts to it, since showNotification below uses it; new Handler()
        // needs the calling thread to have a Looper.
        mHandler = new Handler();
        mCounter = ProcessTimeTracker.getInstance();
        mCounter.loadTimes();
        mContext = BatteryDoctorApplication.getContext();
        // mContext must already be set, because the factory takes it.
        mStats = NotiManager.Factory.create(mContext);
        // message types this tracker listens to
        HashMap<Integer, NotiManager.ActionListener> needListener =
                new HashMap<Integer, NotiManager.ActionListener>();
        // Every key maps to this same object, and the whole map is handed to setItemsWithFlag
        // below.
        needListener.put(0, this);
        needListener.put(1, this);
        needListener.put(2, this);
        needListener.put(6, this);
        needListener.put(7, this);
        needListener.put(4, this);
        needListener.put(8, this);
        needListener.put(9, this);
        needListener.put(12, this);
        needListener.put(11, this);
        needListener.put(10, this);
        needListener.put(3, this);
        needListener.put(14, this);
        needListener.put(15, this);
        mRefreshIntent = new Intent("action_refresh_ui");
        mStats.setListener(this);
        mStats.setItemsWithFlag(needListener, true);
        // Only energy and rate are seeded here; mBatteryInfo and mMaxEnergy stay null and 0 until
        // the manager's first callback.
        mTotalEnergy = mStats.getSettings().getAdjustedRemaining();
        mRate = mStats.getUpdateTime();
        mConfig = mStats.getStore();

        boolean isNotiOpen = DefaultPrefs.getInstance().getBoolean("sp_key_notity_switch",
                false);
        // With the switch off or never set (default false), no activity info is loaded and the bar
        // is not refreshed at start.
        if (isNotiOpen) {
            showNotification();
        }
    }

    private void showNotification() {
        ActivityLoader.loadActivityAsync(mContext, new Converter<WithdrawApi.OnlineActivityInfo, Void>() {

            @Override
            public Void convert(WithdrawApi.OnlineActivityInfo input) {
                // convert runs on ActivityLoader's thread, while the refresh is posted to mHandler's
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        NotificationBarManager.getInstance().refresh();
                    }
                });
                return null;
            }
        });
    }

    /**
     * Runs on every state event, so it fetches nothing: the bar shows the activity info that
     * showNotification (at start) and the screens already loaded into ActivityLoader's cache.
     */
    private void postNotificationUpdate(final ViewConfig config) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                BatteryState status = BatteryStatusManager.getBatteryState();
                // Health falls back to 0 when no battery state is available, and the null status
                // is still passed on.
                int soh = (null != status ? status.health : 0);
                NotificationBarManager.getInstance().updateNotification(soh, config,
                        status);
            }
        });
    }

    @Override
    public void onChanged(ViewConfig newConfig) {
        mBatteryInfo = newConfig;
        mMaxEnergy = mStats.getSettings().getRemainingMinutes();
        mTotalEnergy = mStats.getSettings().getAdjustedRemaining();
        mRate = mStats.getUpdateTime();
    }

    @Override
    public void onAdded(int target, ViewConfig newConfig) {
        // Fields are updated before the broadcast and the notification, so anything that reads the
        // getters afterwards sees the new values.
        mBatteryInfo = newConfig;
        mMaxEnergy = mStats.getSettings().getRemainingMinutes();
        mTotalEnergy = mStats.getSettings().getAdjustedRemaining();
        mRate = mStats.getUpdateTime();
        sendRefreshBroadcast();
        postNotificationUpdate(newConfig);
        NotificationBarHelper.getInstance().update();
        checkStatusChange();
    }

    @Override
    public void onRemoved(int target, ViewConfig newConfig) {

    }

    public long getTotalEnergy() {
        return mTotalEnergy;
    }

    public long getRate() {
        return mRate;
    }

    public ViewConfig getBatteryInfo() {
        return mBatteryInfo;
    }

    public void refreshEnergy() {
        // Both guards make this a no-op before init, or when the manager has no settings, leaving
        // the old value in place.
        if (null != mStats) {
            BatteryEstimator setter = mStats.getSettings();
            if (null != setter) {
                mTotalEnergy = setter.getAdjustedRemaining();
            }
        }
    }

    public void refreshRate() {
        if (null != mStats) {
            mRate = mStats.getUpdateTime();
        }
    }

    private void sendRefreshBroadcast() {
        mContext.sendBroadcast(mRefreshIntent);
    }

    public long getMaxEnergy() {
        return mMaxEnergy;
    }

    public ProcessTimeTracker getCounter() {
        return mCounter;
    }

    public void checkStatusChange() {
        // Needs init to have run, since mCounter is used without a check. Example: with
        // mLastStatus 0 and health 2, it adopts 2 and does not clear; a later health of 3 stores 3
        // and calls clearExpiredTimes; going back to 2 clears once more.
        final BatteryState status = BatteryStatusManager.getBatteryState();
        if (null == status) {
            return;
        }
        int curStatus = status.health;
        // The first reading is only recorded, so starting up never counts as a change.
        if (0 == mLastStatus) {
            mLastStatus = curStatus;
        }
        if (mLastStatus != curStatus) {
            mLastStatus = curStatus;
            mCounter.clearExpiredTimes();
        }
    }

    public PowerConfig getConfig() {
        return mConfig;
    }
}
