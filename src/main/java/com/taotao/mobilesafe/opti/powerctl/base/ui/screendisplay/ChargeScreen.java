/*
 * Shows a charging screen over the lock screen, using a copy of the wallpaper as the window
 * background and handing all drawing to a ChargePresenter through the ChargeViewContract
 * interface. A NotiManager event source calls back onAdded with typed events and onChanged with
 * updates. Each callback rereads the battery state from BatteryStatusManager and then either
 * pushes level and time to the presenter or closes the activity. Activity lifecycle calls are
 * forwarded to the presenter. A phone-state listener closes the screen when a call rings or goes
 * off-hook, and event 17 queues a Handler message that closes it ten seconds later unless a new
 * intent cancels it.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import java.util.Calendar;
import java.util.HashMap;

import unnamed.BatteryState;
import unnamed.BatteryStatusManager;
import unnamed.ChargePresenter;
import unnamed.ChargeViewContract;
import unnamed.NotiManager;
import unnamed.PowerStateManager;
import unnamed.ViewConfig;

/**
 * 充电屏
 */
public class ChargeScreen extends BaseActivity implements NotiManager.ActionListener, NotiManager.ConfigListener {

    /**
     * Created first in onCreate, because every later lifecycle and event callback calls into it.
     */
    private ChargeViewContract chargeView;
    /**
     * Non-null while registered; startCallListening checks it to avoid a second registration, and
     * stopCallListening unregisters and resets it.
     */
    private CallStateListener phoneStateListener;
    private BatteryState batteryStatus;
    /**
     * Created in setupEventSource during onCreate and cleared in onDestroy; onRestart asks it for
     * a fresh type-18 event.
     */
    private NotiManager eventSource;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // These flags let the window show over the lock screen, dismiss the keyguard and lay out
        // over the full screen area.
        final WindowManager.LayoutParams param = getWindow().getAttributes();
        param.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        param.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // sdk4.4 以后导航栏设为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        overridePendingTransition(R.anim.av_bound_from_top_to_bottom, android.R.anim.fade_out);

        // The presenter must exist before onProgress and setupEventSource, since event callbacks
        // may reach chargeView at once.
        chargeView = new ChargePresenter(this);

        chargeView.onProgress(R.layout.p_charge_screen);

        // Besides registering event types, this also starts the call-state listener.
        setupEventSource(this);

        // 记录充电维持时间
        Calendar cal = Calendar.getInstance();

        // The current wall-clock time in milliseconds is handed to CoreService under the action
        // and extra keys shown.
        Intent service = new Intent(ChargeScreen.this, CoreService.class);
        service.setAction("ACTION_ADD_CHARGE_MAINTAIN_TIME");
        service.putExtra("EXTRA_CHARGE_MAINTAIN_TIME", cal.getTimeInMillis());
        startService(service);

        // 设置壁纸为背景图片
        applyWallpaperBackground();
    }

    /**
     * 设置背景彩屏
     *
     */
    private void applyWallpaperBackground() {
        // If the wallpaper drawable is not a BitmapDrawable, the cast throws; the catch swallows
        // that and the window keeps its default background.
        try {
            WallpaperManager wManager = WallpaperManager.getInstance(ChargeScreen.this);
            if (wManager != null) {
                Drawable wd = wManager.getDrawable();
                Bitmap bitmap = ((BitmapDrawable) wd).getBitmap();
                Drawable dd = new BitmapDrawable(bitmap);
                getWindow().setBackgroundDrawable(dd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRestart() {

        super.onRestart();
        // The ad toggle only applies when chargeView is a ChargePresenter; for any other
        // implementation the failed cast is ignored.
        try {
            ((ChargePresenter) chargeView).setAdEnabled(false);
        } catch (ClassCastException e) {
        }
        chargeView.onProgress(R.layout.p_charge_screen);
        // Requests event 18 so that onAdded refreshes level and time straight after the restart.
        eventSource.requestUpdate(18);

    }

    protected void onStart() {

        super.onStart();
        chargeView.onResume();
    }

    protected void onStop() {
        super.onStop();
        chargeView.onPause();
    }

    protected void onDestroy() {

        super.onDestroy();
        // Teardown order: unregister the phone listener, clear the event source so no more
        // callbacks arrive, then let the presenter finish.
        stopCallListening();
        eventSource.clear();
        chargeView.onDone();

    }

    public void onBackPressed() {

        // Back does not finish the activity here; closing is left to the presenter's onStop.
        chargeView.onStop();

    }

    // The event source interface defined for this class

    private void setupEventSource(Context context) {
        eventSource = NotiManager.Factory.create(context);
        HashMap<Integer, NotiManager.ActionListener> listenerList = new HashMap<Integer, NotiManager.ActionListener>();
        // Types 16 to 19 all route to this activity, but onAdded only acts on 17, 18 and 19, so 16
        // reaches the default branch.
        listenerList.put(18, this);
        listenerList.put(19, this);
        listenerList.put(16, this);
        listenerList.put(17, this);
        eventSource.setListener(this);
        eventSource.setItemsWithFlag(listenerList, true);
        startCallListening();
    }

    public void startCallListening() {
        if (phoneStateListener == null) {
            try {
                phoneStateListener = new CallStateListener();
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


            } catch (SecurityException ignored) {
            }
        }
    }

    private void stopCallListening() {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    // Receiver battery info intent, and refresh the battery view
    public void onAdded(int type, ViewConfig batteryInfo) {
        // The state is reread on every call, before the null check; batteryInfo itself is used
        // only to reject null events.
        batteryStatus = BatteryStatusManager.getBatteryState();
        if (null == batteryInfo) {
            return;
        }

        switch (type) {
            case 18:
                if (null == batteryStatus) {
                    return;
                }
                // For type 18, plugType 125 or level 1, 2 or 125 closes the screen. Level 0 shows
                // health as the fill and reports full once health reaches 100. Level 3 always
                // reports full. Any other level leaves the view unchanged. Example: level 0 with
                // health 100 gives setWaterLevel(100) and setChargeTime(rate, true).
                if (batteryStatus.plugType == 125) {
                    finish();
                    return;
                }
                final int level = batteryStatus.level;
                if (level == 1 || level == 2 || level == 125) {
                    finish();
                    return;
                }
                if (level == 0) {
                    float health = batteryStatus.health;
                    chargeView.setWaterLevel(health);
                    long time = getCurrentTime();
                    boolean isFullChrage = false;
                    if (health >= 100) {
                        isFullChrage = true;
                    }
                    chargeView.setChargeTime(time, isFullChrage);
                } else if (level == 3) {
                    long time = getCurrentTime();
                    float health = batteryStatus.health;
                    chargeView.setWaterLevel(health);
                    chargeView.setChargeTime(time, true);
                }
                break;
            case 19:
                chargeView.refreshClock();
                break;
            case 17:
                // Each type-17 event restarts the ten-second close timer.
                scheduleFinish();
                break;
            default:
                break;

        }

    }

    /**
     * The "time" passed to setChargeTime is the rate from PowerStateManager, not a clock reading.
     */
    private long getCurrentTime() {
        return PowerStateManager.getRate();
    }

    @Override
    public void onRemoved(int type, ViewConfig args) {
    }

    @Override
    public void onChanged(ViewConfig batteryState) {
        // Same update as onAdded type 18 without the close checks. Full means level 3 or health of
        // at least 100; for example, level 0 with health 85 is not full.
        batteryStatus = BatteryStatusManager.getBatteryState();
        if (null == batteryStatus) {
            return;
        }
        chargeView.setWaterLevel(batteryStatus.health);
        boolean bFull = batteryStatus.level == 3 || batteryStatus.health >= 100;
        chargeView.setChargeTime(getCurrentTime(), bFull);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return chargeView.onTouchEvent(event);

    }

    class CallStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Both ringing and off-hook close the screen; idle and any other state are
                // ignored.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    protected boolean shouldCloseOnBackground() {
        return false;
    }

    // 10秒后关闭
    private void scheduleFinish() {
        // Removing any pending message first keeps at most one close message queued.
        cancelFinish();
        finishHandler.sendEmptyMessageDelayed(0, 10000);
    }

    private void cancelFinish() {
        finishHandler.removeMessages(0);
    }

    /**
     * Created without a Looper argument, so it binds to the creating thread's looper and finish
     * runs on that thread; any message closes the screen.
     */
    private Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            finish();
        };
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch while the screen is showing cancels a pending ten-second close.
        cancelFinish();
    }

}
