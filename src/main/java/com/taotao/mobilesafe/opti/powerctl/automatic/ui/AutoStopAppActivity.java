/*
 * Runs a one-by-one stop pass over the running apps from AppCache.getRunningColdApps, with a
 * progress cover laid over the screen in its own window. onCreate adds the cover, switches
 * AutomaticService on, starts the InterruptWatcher and registers a screen-off receiver. Each
 * onResume queues MSG_START. The handler opens the next app's system details page, and when that
 * page closes, the next onResume queues the next step. The cancel button, the watcher callbacks,
 * screen-off and reaching the end of the list all lead to MSG_STOP. That message removes the
 * cover, switches the service off, may open MainOptActivity, and finishes.
 */
package com.taotao.mobilesafe.opti.powerctl.automatic.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.automatic.AutomaticService;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.InterruptWatcher;
import unnamed.StubReporter;

public class AutoStopAppActivity extends BaseActivity implements InterruptWatcher.Listener{
    private WindowManager windowManager;
    private View coverView;
    private Button cancelButton;
    private ActivityHandler handler;
    private TextView progress1;
    private TextView progress2;
    private TextView progress3;
    private ImageView animView;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Read once in onCreate. The handler walks it by index and marks each visited entry as not in
     * the foreground.
     */
    List<AppUsageItem> stopTasks;
    private InterruptWatcher stopPresenter;
    private final String packageScheme = "package";
    /**
     * Set by the cancel button, onLeave, onInterrupt and screen-off, but read only at the next
     * MSG_START or onResume, so a page already open is not interrupted.
     */
    private boolean cancelled;
    /**
     * Index of the next app to open. After each MSG_START it equals the number of apps opened so
     * far, which is the count shown in progress2.
     */
    private int index = 0;
    /**
     * Only onLeave sets this. When it is true, dismissCover finishes without opening
     * MainOptActivity.
     */
    private boolean finishRequested = false; //是否执行完毕
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕开启
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_stop_app);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because it is attached straight to WindowManager rather than to
        // this activity's layout, so the system-level window stays above the settings pages
        // launched later.
        coverView = View.inflate(this, R.layout.stop_app_cover, null);
        stopPresenter = new InterruptWatcher(this);
        stopPresenter.setListener(this);
        stopPresenter.startWatch();
        stopTasks = AppCache.getInstance().getRunningColdApps();
        bindCoverViews(coverView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Together with Gravity.BOTTOM, this sizes the cover to the content area and pins it to
        // the bottom of the screen.
        params.height = Utils.getContentHeight(getResources());
        // FLAG_NOT_FOCUSABLE lets key events pass to the window underneath instead of the cover.
        params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |       // 不能抢占聚焦点
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;       // 半透明状态栏
        // The overlay type depends on API level: TYPE_APPLICATION_OVERLAY from O, TYPE_TOAST from
        // KitKat up to O, and TYPE_PHONE below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // WindowManager throws if a view that already has a window parent is added again.
        if (coverView != null && coverView.getParent() == null){
            windowManager.addView(coverView, params);
        }
        handler = new ActivityHandler(this);
        // The service is switched on only while the pass runs, and dismissCover switches it off. A
        // null instance is skipped both times.
        AutomaticService service = AutomaticService.getInstance();
        if(service!=null){
            service.setEnabled(true);
        }
        animView.setBackgroundResource(R.drawable.auto_stop_inner_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
        animationDrawable.start();
        registerScreenOffReceiver();
    }


    private void bindCoverViews(View coverView) {
        cancelButton = coverView.findViewById(R.id.stop_app_cover_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
            }
        });
        animView = coverView.findViewById(R.id.stop_app_cover_anim);
        progress1 = coverView.findViewById(R.id.stop_app_cover_pro1);
        progress1.setVisibility(View.INVISIBLE);
        progress2 = coverView.findViewById(R.id.stop_app_cover_pro2);
        progress3 = coverView.findViewById(R.id.stop_app_cover_pro3);
    }

    private void dismissCover(){
        if (coverView != null && coverView.getParent() != null){
            windowManager.removeView(coverView);
        }
        AutomaticService service = AutomaticService.getInstance();
        if(service!=null){
            service.setEnabled(false);
        }
        animView.clearAnimation();
        if(!finishRequested){
            openOneKeyOptimize();
        }
        finish();
    }

    private void openOneKeyOptimize() {
        Intent inOneKey = new Intent(this, MainOptActivity.class);
        inOneKey.putExtra("fromFlag", getIntent().getIntExtra("fromFlag", 0));
        startActivityForResult(inOneKey,205);
        StubReporter.reportEvent(BatteryDoctorApplication.getInstance(), "function5.0", "btn_onekey");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume drives the loop. It fires after onCreate and again whenever a details page
        // opened by openAppSettings closes, and each time it queues the next step 500 ms later.
        // Once cancelled, it queues the stop 1 s later instead.
        if(!cancelled){
            handler.sendEmptyMessageDelayed(ActivityHandler.MSG_START,ActivityHandler.APP_MILLIS);
        }else{
            handler.sendEmptyMessageDelayed(ActivityHandler.MSG_STOP,1000);
        }
    }

    private void openAppSettings(String packageName){
        Intent mIntent = new Intent();
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY drops the details page from the back stack once it is left, so control comes
        // back here and onResume runs again.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mIntent.setData(Uri.fromParts(packageScheme, packageName, null));
        try{
            startActivity(mIntent);
        }catch (ActivityNotFoundException e){
            // No page opened, so no onResume follows; the next app is scheduled here instead.
            handler.sendEmptyMessageDelayed(ActivityHandler.MSG_START,ActivityHandler.APP_MILLIS);
        }
    }

    @Override
    public void onLeave() {
        cancelled = true;
        finishRequested = true;
        // Stops after 1 s. Because finishRequested is set, dismissCover then skips opening
        // MainOptActivity.
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_STOP,1000);
    }

    @Override
    public void onInterrupt() {
        // Unlike onLeave, this leaves finishRequested false, so dismissCover still opens
        // MainOptActivity.
        cancelled = true;
        handler.sendEmptyMessageDelayed(ActivityHandler.MSG_STOP,1000);
    }

    @Override
    public void onBackPressed() {
        //关闭系统回退键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a destroy that happens without dismissCover having run. The getParent check keeps
        // a cover that was already removed from being removed twice.
        if (coverView != null && coverView.getParent() != null) {
            windowManager.removeView(coverView);
        }
        stopPresenter.stopWatch();
        // Unregistered on the application context, because that is where registerScreenOffReceiver
        // registered it.
        getApplication().unregisterReceiver(screenOffReceiver);
    }

    @Override
    protected boolean shouldApplyBaseStyle() {
        return false;
    }

    /**
     * 触发关闭
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                Log.d("COLD", "screenOff");
                cancelled = true;
                // Screen-off cancels the pass and stops it after the same 1 s delay as the other
                // stop triggers.
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_STOP,1000);
            }
        }
    }

    private void registerScreenOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getApplication().registerReceiver(screenOffReceiver, filter);

    }


    /**
     * 逐个打开应用详情页的Handler
     */
    class ActivityHandler extends Handler {

        public static final int MSG_START = 68883;
        public static final int MSG_STOP = 68884;
        public static final long APP_MILLIS = 500L;
        WeakReference<AutoStopAppActivity> activityRef;

        public ActivityHandler(AutoStopAppActivity activity) {
            activityRef = new WeakReference<AutoStopAppActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or marked destroyed are ignored.
            if (activityRef.get() == null || destroyed) {
                return;
            }
            switch (msg.what){
                case MSG_START:{
                    // With three apps, three MSG_START messages open indices 0, 1 and 2, leaving
                    // index at 3. The fourth sees 3 == size and queues MSG_STOP. With an empty
                    // list, the first MSG_START stops at once.
                    if(cancelled || index == stopTasks.size()){
                        sendEmptyMessageDelayed(MSG_STOP,1000);
                        break;
                    }
                    AppUsageItem taskInfo = stopTasks.get(index);
                    // Marked as stopped before its page opens. The item is not re-checked
                    // afterwards.
                    taskInfo.setForeground(false);
                    index++;
                    // This pauses the activity. The next MSG_START comes from the following
                    // onResume, or from the catch in openAppSettings if no page opens.
                    openAppSettings(taskInfo.getPackageName());
                    progress1.setVisibility(View.VISIBLE);
                    progress2.setText(getString(R.string.auto_stop_prompt2,index,stopTasks.size()));
                    progress3.setText(getString(R.string.auto_stop_prompt3,taskInfo.getAppLabel()));
                    break;
                }
                case MSG_STOP:{
                    Log.d("COLD", "end ");
                    // Several triggers can each queue MSG_STOP. Clearing pending START and STOP
                    // messages keeps any already queued from running a further step or stop.
                    removeMessages(MSG_START);
                    removeMessages(MSG_STOP);
                    dismissCover();
                    break;
                }
            }
        }

    }

}
