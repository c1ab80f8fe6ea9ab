/*
 * Runs the same one-by-one stop pass as the main auto-stop screen, over
 * AppCache.getRunningColdApps, but the cover here also shows a grid of those apps. The item
 * currently being stopped is highlighted with an animation. onResume queues MSG_START, and each
 * step opens the next app's details page and updates the grid and progress text. The same cancel,
 * watcher and screen-off paths lead to MSG_STOP. dismissCover then shows a toast estimating the
 * battery time gained from the number of pages actually opened, opens ColdPalaceShortCutActivity
 * and finishes. ShortCutAdapter reads the shared task list and the handler's selected position to
 * draw each grid cell.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.automatic.AutomaticService;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppUsageItem;
import unnamed.InterruptWatcher;
import unnamed.PackageUtils2;
import unnamed.PowerStateManager;

public class AutoStopAppShortCutActivity extends BaseActivity implements InterruptWatcher.Listener{
    private WindowManager windowManager;
    private View coverView;
    private Button cancelButton;
    private ShortCutHandler handler;
    private TextView progress1,progress2,progress3;
    private ShortCutScreenOffReceiver screenOffReceiver;
    private NoReactionGridView gridView;
    private ShortCutAdapter adapter;
    /**
     * Fetched before bindCoverViews runs, because the adapter is built over this same list.
     * setForeground changes made by the handler therefore appear in the grid on the next
     * notifyDataSetChanged.
     */
    private List<AppUsageItem> tasks;
    private InterruptWatcher stopPresenter;
    private final String packageScheme = "package";
    /**
     * Index of the next task to open. dismissCover also reads it as the count of opened pages.
     */
    private int index = 0;
    /**
     * Counts apps whose details page could not be started. dismissCover subtracts this from index
     * before estimating.
     */
    private int skipped = 0;
    private boolean cancelled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕开启
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_stop_app);
        findViewById(R.id.stop_app_root).setBackgroundColor(getResources().getColor(R.color.cold_place_shut_cut_bg));
        // Must run before bindCoverViews, since the grid adapter is created there from tasks.
        tasks = AppCache.getInstance().getRunningColdApps();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        stopPresenter = new InterruptWatcher(this);
        stopPresenter.setListener(this);
        stopPresenter.startWatch();
        coverView = getLayoutInflater().inflate(R.layout.stop_app_short_cut_cover, null);
        bindCoverViews(coverView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = Utils.getContentHeight(getResources());
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |       // 不能抢占聚焦点
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;       // 半透明状态栏
        // The overlay is TYPE_TOAST from KitKat and TYPE_PHONE below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager.addView(coverView, params);
        handler = new ShortCutHandler(this);
        AutomaticService service = AutomaticService.getInstance();
        if(service!=null){
            service.setEnabled(true);
        }
        registerScreenOffReceiver();
    }


    private void bindCoverViews(View coverView) {
        cancelButton = coverView.findViewById(R.id.stop_app_short_cut_cover_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
            }
        });
        gridView = coverView.findViewById(R.id.stop_app_short_cut_cover_gridview);
        adapter = new ShortCutAdapter(this, tasks);
        gridView.setAdapter(adapter);
        // Touch on the grid is switched off, so the handler alone moves it and the user cannot
        // scroll it.
        gridView.setCanTouchScreen(false);
        progress1 = coverView.findViewById(R.id.stop_app_short_cut_cover_pro1);
        progress1.setVisibility(View.INVISIBLE);
        progress2 = coverView.findViewById(R.id.stop_app_short_cut_cover_pro2);
        progress3 = coverView.findViewById(R.id.stop_app_short_cut_cover_pro3);
    }

    private void dismissCover(){
        // coverView is nulled after removal so that onDestroy's null check skips a second removal.
        windowManager.removeView(coverView);
        coverView = null;
        AutomaticService service = AutomaticService.getInstance();
        if(service!=null){
            service.setEnabled(false);
        }
        //计算增加的续航时间
        long fullTime= PowerStateManager.getTotalEnergy();
        // Only opened pages count, and at most 10. Take fullTime = 1000 with 7 opened: 1000 ×
        // 0.008 × 7 = 56, giving 0 h 56 min. Take fullTime = 3000 with 12 opened, capped to 10:
        // 240, giving 4 h, and the zero minutes are not shown.
        index -= skipped;
        if(index>10){
            index = 10;
        }
        // The product is truncated to a long and then split as minutes into hours and minutes.
        long time = (long)(fullTime*0.008*index);
        long hour = time/60;
        long minute = time%60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(getString(R.string.add_time));
            sb.append(getResources().getString(R.string.hour_format,hour));
            if(minute > 0) {//少于1分钟不显示
                sb.append(getResources().getString(R.string.min_format,minute));
            }
        } else {
            // An estimate under one minute is still shown as 1 minute, so the toast never reads
            // zero.
            if (minute == 0) {
                minute = 1L;
            }
            sb.append(getString(R.string.add_time));
            sb.append(getResources().getString(R.string.min_format,minute));
        }
        Toast.makeText(AutoStopAppShortCutActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
        openColdPalace();
        finish();
    }

    private void openColdPalace() {
        Intent intent = new Intent(this, ColdPalaceShortCutActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward through onNewIntent
        // instead of stacking a new one. NEW_TASK allows the start to happen while this activity
        // is finishing.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return from a details page re-enters here and queues the next step 500 ms later. If
        // cancelled, it queues the stop 1 s later.
        if(!cancelled){
            handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_START,ShortCutHandler.APP_MILLIS);
        }else{
            handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_STOP,1000);
        }
    }

    private void openAppSettings(String packageName){
        Intent mIntent = new Intent();
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NO_HISTORY drops the details page once it is left, so control returns here and onResume
        // schedules the next app.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mIntent.setData(Uri.fromParts(packageScheme, packageName, null));
        try{
            startActivity(mIntent);
        }catch (ActivityNotFoundException e){
            // Counted so the estimate in dismissCover leaves out apps whose page did not open. No
            // onResume follows, so the next step is scheduled here.
            skipped++;
            handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_START,ShortCutHandler.APP_MILLIS);
        }
    }

    @Override
    public void onLeave() {
        cancelled = true;
        // Unlike the main auto-stop screen, leaving here still ends in the toast and the move to
        // ColdPalaceShortCutActivity.
        handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_STOP,1000);
    }

    @Override
    public void onInterrupt() {
        cancelled = true;
        handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_STOP,1000);
    }

    @Override
    public void onBackPressed() {
        //关闭系统回退键
    }

    @Override
    protected boolean shouldApplyBaseStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cover only if dismissCover has not already removed it and nulled it.
        if (coverView != null) {
            windowManager.removeView(coverView);
            coverView = null;
        }
        stopPresenter.stopWatch();
        getApplication().unregisterReceiver(screenOffReceiver);
    }

    /**
     * 触发关闭
     */
    class ShortCutScreenOffReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                cancelled = true;
                // Screen-off cancels the pass and stops it after 1 s, the same as the other
                // triggers.
                handler.sendEmptyMessageDelayed(ShortCutHandler.MSG_STOP,1000);
            }
        }
    }

    private void registerScreenOffReceiver() {
        screenOffReceiver = new ShortCutScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getApplication().registerReceiver(screenOffReceiver, filter);

    }


    /**
     * 逐个打开应用详情页的Handler
     */
    class ShortCutHandler extends Handler {

        public static final int MSG_START = 68883;
        public static final int MSG_STOP = 68884;
        public static final long APP_MILLIS = 500L;
        WeakReference<AutoStopAppShortCutActivity> activityRef;

        public ShortCutHandler(AutoStopAppShortCutActivity activity) {
            activityRef = new WeakReference<AutoStopAppShortCutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or destroyed are ignored.
            if (activityRef.get() == null || destroyed) {
                return;
            }
            switch (msg.what){
                case MSG_START:{
                    // When the pass is cancelled or every task has been opened, this queues the
                    // stop instead of opening a page. With an empty list, the first message stops.
                    if(cancelled || index == tasks.size()){
                        sendEmptyMessageDelayed(MSG_STOP,1000);
                        break;
                    }
                    // The grid scrolls smoothly while at least five items remain after the current
                    // one, and jumps to the end after that. With 10 tasks, indices 0–4 scroll
                    // smoothly and indices 5–9 call scrollToEnd.
                    if(index < tasks.size()-1-4){
                        gridView.smoothScrollToPosition(index);
                    }else{
                        gridView.scrollToEnd();
                    }
                    // Set before the item is marked not in the foreground, so that on the redraw
                    // below this cell gets the running freeze animation.
                    adapter.setSelectedPosition(index);

                    AppUsageItem taskInfo = tasks.get(index);
                    taskInfo.setForeground(false);
                    index++;
                    // This pauses the activity. The next step is queued by onResume, or by the
                    // catch in openAppSettings if no page starts.
                    openAppSettings(taskInfo.getPackageName());

                    progress1.setVisibility(View.VISIBLE);
                    progress2.setText(getString(R.string.auto_stop_prompt2,index,tasks.size()));
                    progress3.setText(getString(R.string.auto_stop_prompt3,taskInfo.getAppLabel()));
                    adapter.notifyDataSetChanged();
                    break;
                }
                case MSG_STOP:{
                    // Clears any START or STOP messages already queued by earlier triggers before
                    // the cover is dismissed.
                    removeMessages(MSG_START);
                    removeMessages(MSG_STOP);
                    dismissCover();
                    break;
                }
            }
        }

    }

    class ShortCutAdapter extends BaseAdapter {
        /**
         * Starts as INVALID_POSITION, so no cell animates until the handler selects one.
         */
        private int selectedPosition = AdapterView.INVALID_POSITION;
        private List<AppUsageItem> tasks;
        private LayoutInflater inflater;
        public ShortCutAdapter(Context context, List<AppUsageItem> objects) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tasks = objects;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
        @Override
        public int getCount() {
            return tasks == null ? 0 : tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortCutViewHolder viewHolder;
            View itemView;

            if (convertView == null) {
                viewHolder = new ShortCutViewHolder();
                itemView = inflater.inflate(R.layout.cold_place_short_cut_item, null);
                bindHolder(viewHolder, itemView);
            } else {
                // A recycled view whose tag is not a holder leaves viewHolder null. The check
                // below then inflates a fresh view instead.
                viewHolder = (ShortCutViewHolder) convertView.getTag();
                itemView = convertView;
            }

            if (null == viewHolder) {
                viewHolder = new ShortCutViewHolder();
                itemView = inflater.inflate(R.layout.cold_place_short_cut_item, null);
                bindHolder(viewHolder, itemView);
            }

            AppUsageItem item = tasks.get(position);
            viewHolder.icon.setImageDrawable(PackageUtils2.getAppIcon(item.getPackageName()));
            viewHolder.name.setText(item.getAppLabel());
            // Items still marked as in the foreground hide the freeze icon. Stopped items show it,
            // animated for the selected position and static for the others.
            if (item.isForeground() ) {
                viewHolder.freezeIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.freezeIcon.setVisibility(View.VISIBLE);
                if (selectedPosition == position) {
                    viewHolder.freezeIcon.setBackgroundResource(R.drawable.freezing_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.freezeIcon.getBackground();
                    animationDrawable.start();
                }else{
                    viewHolder.freezeIcon.setBackgroundResource(R.drawable.freezing_three);
                }
            }
            return itemView;
        }

        private void bindHolder(ShortCutViewHolder viewHolder, View itemView) {
            viewHolder.icon = (ImageView) itemView.findViewById(R.id.cold_place_for_short_cut_icon);
            viewHolder.name = (TextView) itemView.findViewById(R.id.cold_place_for_short_cut_name);
            viewHolder.freezeIcon = (ImageView) itemView.findViewById(R.id.cold_place_for_short_cut_freeze);
            itemView.setTag(viewHolder);
        }

        class ShortCutViewHolder {
            ImageView icon;
            TextView name;
            ImageView freezeIcon;
        }
    }

}
