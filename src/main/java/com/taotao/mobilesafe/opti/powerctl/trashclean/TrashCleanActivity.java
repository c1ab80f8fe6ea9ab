/*
 * Scans the device for trash through TrashCleaner, shows live progress, lets the user pick
 * categories and items, then deletes them group by group and shows an animated result page.
 * onCreate registers a ScanObserver that calls back into the on* scan methods, and it runs
 * ScanTask in the background. The scan callbacks and CleanTask never touch views directly; they
 * post message codes to UiHandler, which calls the matching UI method on the main thread. Progress
 * drives itself: each SCAN_PROGRESS tick reposts the next one 50 ms later until the cleaner
 * reports the scan finished. The size counters, the scanFinished flag and clearedBytes are fields
 * shared between the callback or task code and the UI methods.
 */
package com.taotao.mobilesafe.opti.powerctl.trashclean;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.mode.ModeActivity;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.view.SuccessTickView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.CardListLoader;
import unnamed.FakeListAdapter;
import unnamed.ScanObserver;
import unnamed.ScannerException;
import unnamed.ScannerSdk;
import unnamed.StubReporter;
import unnamed.ThreadUtils;
import unnamed.TrashClearAdapter;
import unnamed.TrashCleaner;
import unnamed.TrashDisplayUtils;
import unnamed.TrashSummary;

/**
 * Serves as the click listener, as the callback target wrapped by ScanObserver, and as the
 * adapter's listener for category and item check toggles.
 */
public class TrashCleanActivity extends ModeActivity implements View.OnClickListener, ScanObserver.Callback, TrashClearAdapter.TrashSelectListener {

    private TrashCleaner cleaner;
    private ScanObserver cleanListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trash_clean_activity);
        initViews();
        handler = new UiHandler(this);
        cleaner = new TrashCleaner(BatteryDoctorApplication.getContext());
        cleanListener = new ScanObserver(this);
        // The observer is registered before ScanTask starts below, so the first scan event already
        // reaches this activity.
        cleaner.addListener(cleanListener, null);
        // scanItemNames can be null; scanItemCount then stays 0 and updateScanProgress shows no
        // scan path.
        scanItemNames = TrashDisplayUtils.loadScanItems(BatteryDoctorApplication.getContext());
        if (scanItemNames != null) {
            scanItemCount = scanItemNames.size();
        }
        // The result list stays disabled until showCleanResultList enables it after the scan.
        expandableList.setEnabled(false);

        // The scan starts last because its callbacks post through handler and read cleaner, so
        // both must already exist.
        scanTask = new ScanTask();
        scanTask.execute();
        StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "function5.0", "btn_clean_step1");
    }


    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive, and
     * drops every message once the activity is gone or finishing.
     */
    static class UiHandler extends Handler {

        private WeakReference<TrashCleanActivity> activityRef;

        public UiHandler(TrashCleanActivity activity) {
            this.activityRef = new WeakReference<TrashCleanActivity>(activity == null ? null : activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TrashCleanActivity activity = activityRef == null ? null : activityRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SCAN_PROGRESS: {
                    // arg1 carries the index of the scan item name to show next; the first tick,
                    // sent empty from onScanStart, has 0.
                    activity.updateScanProgress(msg.arg1);
                }
                break;
                case SCAN_FINISH:
                    activity.showCleanResultList();
                    break;
                case CLEAN_GROUP_EXPAND_LOCK: {
                    // obj is the list of category indexes that CleanTask is about to clean.
                    activity.expandGroupsLocked((ArrayList<Integer>) msg.obj);
                }
                break;
                case CLEAR_FINISH:
                    activity.showResultPage();
                    break;
                case CLEANED_BYTES_CHANGE: {
                    int groupIndex = msg.arg1;
                    // obj is a boxed Long holding the bytes still pending, and arg1 is the
                    // category index just cleaned.
                    long bytesLeft = (Long) msg.obj;
                    activity.updateGroupSize(groupIndex, bytesLeft);
                }
                break;
                case CLEAR_FINISH_COLLAPSE_GROUPS:
                    activity.collapseGroups();
                    break;
            }
        }
    }

    /**
     * Puts the screen into its scanning state: the placeholder list is shown and the real list is
     * gone. The clear button, total view and bottom container are hidden, and the title bar and
     * background get the warning colour.
     */
    private void initViews() {
        NewTitleBar titlebar = (NewTitleBar) findViewById(R.id.trash_clean_titlebar);
        titlebar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titlebar.setTitle(getString(R.string.trash_clean_title));
        titlebar.setLeftFirstBtnOnClick(this);
        titleBarBg = titlebar.findViewById(R.id.new_title_bar_bg);
        titleBarBg.setBackgroundColor(getResources().getColor(R.color.deep_save_warn_color));
        mainBackground = findViewById(R.id.main_bk);
        mainBackground.setBackgroundColor(getResources().getColor(R.color.deep_save_warn_color));

        scanPathView = (TextView) findViewById(R.id.scan_path);

        selectedSizeView = (TextView) findViewById(R.id.scan_result_selected_size);
        totalSizeView = (TextView) findViewById(R.id.scan_result_total_size);

        expandableList = (ExpandableListView) findViewById(R.id.list);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(
                    ExpandableListView parent, View v, int groupPosition, long id) {
                resultAdapter.toggleGroupArrow(parent, v, groupPosition, id);
                return false;
            }
        });
        expandableList.setVisibility(View.GONE);

        fakeList = (ListView) findViewById(R.id.fake_list);
        fakeList.setVisibility(View.VISIBLE);

        FakeListAdapter fakeAdapter = new FakeListAdapter(this);
        fakeList.setAdapter(fakeAdapter);

        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.INVISIBLE);

        totalTrashView = findViewById(R.id.total_trash);
        totalTrashView.setVisibility(View.INVISIBLE);

        scanLayout = findViewById(R.id.scan_layout);
        resultLayout = findViewById(R.id.result_layout);
        suggestView = findViewById(R.id.scan_result_suggest_view);
        suggestSizeView = (TextView) findViewById(R.id.result_suggest_size);
        bowAnimation = AnimationUtils.loadAnimation(this, R.anim.success_bow_roate);
        maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.success_mask_layout);
        successFrame = (FrameLayout) findViewById(R.id.success_frame);
        successTick = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
        maskLeft = successFrame.findViewById(R.id.mask_left);
        maskRight = successFrame.findViewById(R.id.mask_right);

        // The first two child animations of the mask set run separately on the left and right
        // masks, so the animation resource must hold at least two children.
        maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
        maskRight.startAnimation(maskAnimation.getAnimations().get(1));
        topContainer = findViewById(R.id.top_container);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.INVISIBLE);
        bigResultSizeView = (TextView) findViewById(R.id.big_clean_result_size_view);
    }

    private ScanTask scanTask;

    /**
     * Cancels both tasks, clears queued messages, stops the cleaner if it is still scanning or
     * cleaning, and cancels the result timer. A CLEAR_FINISH sent afterwards by a cancelled
     * CleanTask still reaches UiHandler, which ignores it when the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            scanTask.cancel(true);
        }

        if (cleanTask != null) {
            cleanTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (!cleaner.isScanFinished()) {
            cleaner.cancelScan();
        }
        if (!cleaner.isCleanFinished()) {
            cleaner.stopClean();
        }
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_first_btn:
                finish();
                break;
            case R.id.btn_clear:
                startClean();
                break;
        }
    }

    private CleanTask cleanTask;
    private CardListLoader reportTask;
    private OptimizeResultFragment resultFragment;

    /**
     * Refuses to clean when selectedSize is 0 or the scan is still running. Otherwise each
     * accepted tap starts a new CardListLoader, but a new CleanTask only when none exists or the
     * previous one has finished, so repeated taps never run two cleans at once.
     */
    private void startClean() {
        if (selectedSize == 0) {
            Toast.makeText(this, R.string.clear_sdk_please_selected_trash, Toast.LENGTH_SHORT).show();
        } else if (!cleaner.isScanFinished()) {
            Toast.makeText(this, R.string.clear_sdk_scanning_wait, Toast.LENGTH_SHORT).show();
        } else {
            reportTask = new CardListLoader("trash");
            reportTask.execute();
            if (cleanTask == null || cleanTask.getStatus() == AsyncTask.Status.FINISHED) {
                // Clears pending messages, such as a leftover progress tick, before the clean
                // starts posting its own.
                handler.removeCallbacksAndMessages(null);
                cleanTask = new CleanTask();
                cleanTask.execute();
                StubReporter.reportEvent(this, "function5.0", "btn_clean2");
            }
            StubReporter.reportEvent(BatteryDoctorApplication.getContext(), "function5.0", "btn_clean_step2");
        }
    }


    private TrashClearAdapter resultAdapter;

    /**
     * Resets the counters and posts a collapse that marks all groups as loading. It then posts the
     * first SCAN_PROGRESS tick, which starts the self-repeating progress loop. scanFinished is set
     * true before that tick, so the first updateScanProgress call builds the adapter.
     */
    @Override
    public void onScanStart() {
        scannedSize = 0;
        totalSize = 0;
        displayedSize = 0;
        scanFinished = false;
        if (handler != null) {
            handler.sendEmptyMessage(CLEAR_FINISH_COLLAPSE_GROUPS);
            scanFinished = true;
            handler.sendEmptyMessage(SCAN_PROGRESS);
        }
    }

    private long scannedSize;
    private long totalSize;
    private long displayedSize;
    private boolean scanFinished;

    /**
     * Stores the latest sizes for the next progress tick and sets scanFinished so that tick
     * refreshes the adapter. Every category is selected again on each progress event, so
     * everything found is already selected when the list appears.
     */
    @Override
    public void onScanProgress(long scanSize, long totalSize, TrashInfo trashInfo) {
        this.scannedSize = scanSize;
        this.totalSize = totalSize;
        scanFinished = true;
        for (TrashClearCategory category : cleaner.getCategories()) {
            cleaner.selectCategory(category);
        }
    }


    @Override
    public void onScanFinished() {
        // Removes the pending progress tick and posts SCAN_FINISH; updateScanProgress would also
        // stop reposting once the cleaner reports the scan finished.
        if (handler != null) {
            handler.removeMessages(SCAN_PROGRESS);
            handler.sendEmptyMessage(SCAN_FINISH);
        }
    }

    /**
     * Toggles through the cleaner. refreshSelection then updates the adapter and selectedSize
     * before updateSizeViews redraws the texts from the new summary.
     */
    @Override
    public void onCategoryChecked(TrashClearCategory category) {
        cleaner.toggleCategory(category);
        refreshSelection();
        updateSizeViews();
    }

    /**
     * Same flow as onCategoryChecked, for a single item.
     */
    @Override
    public void onInfoChecked(TrashInfo info) {
        cleaner.toggleInfo(info);
        refreshSelection();
        updateSizeViews();
    }

    private void updateSizeViews() {
        TrashSummary summary = cleaner.getSummary();
        String selectedSize = TrashDisplayUtils.formatSelectedSize(summary.selectedSize);
        selectedSizeView.setText(selectedSize);
        String suggestSize = TrashDisplayUtils.formatSuggestSize(summary.selectedSize);
        suggestSizeView.setText(suggestSize);
    }

    /**
     * Runs the scan off the main thread. A ScannerException from setOption is ignored, so the scan
     * still starts with whatever options were applied.
     */
    class ScanTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Context context = BatteryDoctorApplication.getContext();
                ScannerSdk.getInstance(context).setOption("scan_file_cache", "0");
                ScannerSdk.getInstance(context).setOption("scan_system_trash", "0");
            } catch (ScannerException e) {
            }
            cleaner.startScan(12, null);
            cleaner.finishScan();
            return null;
        }
    }

    /**
     * Marks every group as loading through expandAllGroups and turns edit mode off;
     * showCleanResultList later clears the loading groups and turns edit mode back on.
     */
    private void collapseGroups() {
        expandAllGroups();
        resultAdapter.setEditMode(false);
    }

    /**
     * ensureAdapter runs first so the group count matches the current categories; with 3 groups
     * the list passed on is [0, 1, 2].
     */
    private void expandAllGroups() {
        ensureAdapter();
        ArrayList<Integer> expandGroups = new ArrayList<Integer>();
        int groupCount = resultAdapter.getGroupCount();
        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            expandGroups.add(groupPosition);
        }
        expandGroups(expandGroups);
    }

    /**
     * Only hands the positions to the adapter as loading groups; ExpandableListView.expandGroup is
     * not called here.
     */
    private void expandGroups(ArrayList<Integer> expandGroups) {
        resultAdapter.setLoadingGroups(expandGroups);
    }

    private AtomicLong clearedBytes = new AtomicLong(0L);
    private int scanItemCount;
    public List<String> scanItemNames;

    /**
     * Runs on each SCAN_PROGRESS tick until the cleaner reports the scan finished, reposting
     * itself every 50 ms. The name index wraps around: with 3 names the ticks show names 0, 1, 2
     * and then 0 again, because the next arg1 of 2 + 1 = 3 is reset to 0.
     */
    private void updateScanProgress(int scannedItems) {
        if (!cleaner.isScanFinished()) {
            int index = scannedItems;
            if (index >= scanItemCount) {
                index = 0;
            }
            if (scanItemCount > 0) {
                scanPathView.setText(getString(R.string.clear_sdk_scann_item, scanItemNames.get(index)));
            }

            String scannedSizeText = TrashDisplayUtils.formatSize(scannedSize);
            totalSizeView.setText(scannedSizeText);

            // ease the displayed size towards the scanned total
            displayedSize += (totalSize - displayedSize) / 20;
            // Each step is an integer twentieth of the gap: with totalSize 2000 the shown size
            // goes 0, 100, 195 and so on, and it stops moving once the gap is under 20 bytes.
            String selectedSize = TrashDisplayUtils.formatSize(displayedSize);
            selectedSizeView.setText(selectedSize);

            // onScanStart and onScanProgress set scanFinished; clearing it here means the adapter
            // is refreshed once per batch of progress events rather than on every tick.
            if (scanFinished) {
                scanFinished = false;
                ensureAdapter();
            }
            Message msg = handler.obtainMessage(SCAN_PROGRESS);
            msg.arg1 = index + 1;
            handler.sendMessageDelayed(msg, 50);
        }
    }

    /**
     * Switches from the placeholder list to the real one and leaves the loading state. It stores
     * the summary's selected size in selectedSize, which startClean checks. resultAdapter is used
     * before ensureAdapter here, so it relies on the collapse or an earlier progress tick having
     * created it.
     */
    private void showCleanResultList() {
        resultAdapter.clearLoadingGroups();
        resultAdapter.setEditMode(true);
        fakeList.setVisibility(View.GONE);
        expandableList.setVisibility(View.VISIBLE);
        scanPathView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        expandableList.setVisibility(View.VISIBLE);
        ensureAdapter();
        TrashSummary summary = cleaner.getSummary();
        selectedSize = summary.selectedSize;
        String totalSize = TrashDisplayUtils.formatSize(summary.totalSize);
        totalSizeView.setText(totalSize);
        String selectedSize = TrashDisplayUtils.formatSelectedSize(summary.selectedSize);
        selectedSizeView.setText(selectedSize);
        String suggestSize = TrashDisplayUtils.formatSuggestSize(summary.selectedSize);
        suggestSizeView.setText(suggestSize);
        suggestView.setVisibility(View.VISIBLE);
        expandableList.setEnabled(true);
        totalTrashView.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
    }

    private void toggleGroup(int index) {
        this.resultAdapter.markGroupChecked(index);
    }

    /**
     * Disables the list while CleanTask runs; showResultPage enables it again.
     */
    private void expandGroupsLocked(ArrayList<Integer> expandGroups) {
        expandableList.setEnabled(false);
        expandGroups(expandGroups);
    }

    /**
     * Shows the bytes still pending and marks the group that was just cleaned through the adapter.
     */
    private void updateGroupSize(int index, long bytesLeft) {
        String selectedSize = TrashDisplayUtils.formatSelectedSize(bytesLeft);
        selectedSizeView.setText(selectedSize);
        toggleGroup(index);
    }

    /**
     * clearedBytes holds the total that was selected when the clean began, not a count of deleted
     * bytes, and 0 is shown as 1 byte. The result fragment receives the loader started in
     * startClean.
     */
    private void showResultPage() {
        expandableList.setEnabled(true);
        scanLayout.setVisibility(View.GONE);
        long cleared = clearedBytes.get();
        long size = cleared <= 0 ? 1 : cleared;
        String sizeStr = TrashDisplayUtils.formatSize(size);
        String title = getString(R.string.clear_result_title_size, sizeStr);
        bigResultSizeView.setText(title);

        resultFragment = OptimizeResultFragment.newInstance();
        resultFragment.setResultData(reportTask);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.result_fragment, resultFragment);
        // The commit is allowed after the state is saved. If it throws, the colours, animations
        // and timer below are skipped.
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            return;
        }
        resultFragment.setBoostTitleVisible(false);
        resultFragment.setBoostTime(getString(R.string.clear_result_title, sizeStr));

        titleBarBg.setBackgroundColor(getResources().getColor(R.color.safe_color));
        mainBackground.setBackgroundColor(getResources().getColor(R.color.safe_color));
        resultLayout.setVisibility(View.VISIBLE);
        successFrame.setVisibility(View.VISIBLE);
        maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
        maskRight.startAnimation(maskAnimation.getAnimations().get(1));

        successTick.startTickAnimation();
        // maskRight now starts the bow animation, which takes over from the mask animation started
        // on it just above, because a view runs one animation at a time.
        maskRight.startAnimation(bowAnimation);

        // The timer is created once and reused, and onDestroy cancels it. After 2000 ms its task,
        // running on the timer's thread, hands the fragment refresh and the container swap to
        // ThreadUtils.post.
        if (resultTimer == null) {
            resultTimer = new Timer();
        }
        resultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        resultFragment.refreshNewsList();
                        resultFragment.hideFloatBallRoot();
                        hideTopContainer();
                        showBottomContainer();
                    }
                });
            }
        }, 2000);
    }

    private Timer resultTimer = null;

    private void hideTopContainer() {
        // Fades the top container out over 500 ms and sets it GONE when the fade ends, since an
        // alpha animation alone leaves the view in the layout.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topContainer.setVisibility(View.GONE);
            }
        });
        topContainer.startAnimation(fadeOut);
    }

    private void showBottomContainer() {
        // Slides the bottom container from one parent height below up into place over 500 ms. It
        // becomes visible when the animation starts, because initViews left it INVISIBLE.
        Animation bottomIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        bottomIn.setDuration(500);
        bottomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        bottomContainer.startAnimation(bottomIn);
    }

    /**
     * Creates the adapter once and attaches it with this activity as its listener; later calls
     * hand it the cleaner's current category list.
     */
    private void ensureAdapter() {
        List<TrashClearCategory> categories = cleaner.getCategories();
        if (resultAdapter == null) {
            resultAdapter = new TrashClearAdapter(this, categories);
            expandableList.setAdapter(resultAdapter);
            resultAdapter.setListener(this);
        } else {
            resultAdapter.setCategories(categories);
        }
    }

    /**
     * Keeps selectedSize in step with the cleaner after each toggle, so startClean sees the
     * current selection.
     */
    private void refreshSelection() {
        ensureAdapter();
        TrashSummary summary = cleaner.getSummary();
        selectedSize = summary.selectedSize;
    }

    class CleanTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Bytes still to clean: collectSelectedItems sums them, and runClean reduces them group by
         * group and posts each new value to the UI.
         */
        private long pendingBytes;

        @Override
        protected Void doInBackground(Void... params) {
            return runClean(params);
        }

        /**
         * Works group by group: pause 300 ms, check for cancel, mark the group's items selected
         * again, have the cleaner delete them, then post the bytes left. With 500 pending and groups of 200 and
         * 300, it posts 300 then 0, and the value never goes below 0. CLEAR_FINISH is sent even
         * when the loop breaks on cancel.
         */
        protected Void runClean(Void... params) {
            pendingBytes = 0;
            ArrayList<CleanGroup> cleanGroups = collectSelectedItems();
            // clearedBytes takes the full selected total before anything is deleted, so the result
            // page shows this figure even when the task is cancelled midway.
            TrashCleanActivity.this.clearedBytes.set(pendingBytes);
            ArrayList<Integer> expandGroups = new ArrayList<Integer>();
            for (CleanGroup g : cleanGroups) {
                expandGroups.add(g.categoryIndex);
            }
            // The list is locked and the affected groups are marked before the first group is
            // cleaned.
            Message msg = handler.obtainMessage(CLEAN_GROUP_EXPAND_LOCK);
            msg.obj = expandGroups;
            handler.sendMessage(msg);
            for (CleanGroup g : cleanGroups) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (isCancelled()) {
                    break;
                }
                long cleanedSize = 0;
                for (TrashInfo info : g.items) {
                    // collectSelectedItems cleared every selected flag, so at this point only this
                    // group's items are flagged when the cleaner runs.
                    info.isSelected = true;
                    cleanedSize += info.size;
                }
                cleaner.clean();
                cleaner.recalculate();
                pendingBytes -= cleanedSize;
                if (pendingBytes < 0) {
                    pendingBytes = 0;
                }

                msg = handler.obtainMessage(CLEANED_BYTES_CHANGE);
                msg.arg1 = g.categoryIndex;
                msg.obj = pendingBytes;
                handler.sendMessage(msg);
                if (isCancelled()) {
                    break;
                }

            }
            handler.sendEmptyMessage(CLEAR_FINISH);
            return null;
        }

        /**
         * Gathers the selected items of each category and clears their flags. A selected top-level
         * item is taken whole, while an unselected one contributes the selected entries of its
         * bundle's "subList". categoryIndex counts every category, empty ones included, so it
         * stays the category's position in getCategories(). With categories A (nothing selected)
         * and B (one item), the only group gets index 1.
         */
        ArrayList<CleanGroup> collectSelectedItems() {
            int itemIndex = 0;
            ArrayList<CleanGroup> cleanGroups = new ArrayList<CleanGroup>();
            for (TrashClearCategory category : cleaner.getCategories()) {
                ArrayList<TrashInfo> itemsInCategory = new ArrayList<TrashInfo>();
                for (TrashInfo item : category.trashInfoList) {
                    if (item.isSelected) {
                        itemsInCategory.add(item);
                        pendingBytes += item.size;
                        item.isSelected = false;
                    } else {
                        ArrayList<TrashInfo> subList = item.bundle.getParcelableArrayList("subList");
                        if (subList != null && subList.size() > 0) {
                            for (TrashInfo subItem : subList) {
                                if (subItem.isSelected) {
                                    itemsInCategory.add(subItem);
                                    pendingBytes += subItem.size;
                                    subItem.isSelected = false;
                                }
                            }
                        }
                    }
                }
                if (itemsInCategory.size() > 0) {
                    CleanGroup group = new CleanGroup();
                    group.categoryIndex = itemIndex;
                    group.category = category;
                    group.items = itemsInCategory;
                    cleanGroups.add(group);
                }
                itemIndex++;
            }
            return cleanGroups;
        }

        /**
         * One category's share of a clean: its position in the category list, the category itself
         * and the items to delete.
         */
        class CleanGroup {
            int categoryIndex = 0;
            TrashClearCategory category;
            ArrayList<TrashInfo> items;
        }
    }

    /**
     * Message codes for UiHandler; each one maps to a single UI method there.
     */
    static final int SCAN_PROGRESS = 1;
    static final int SCAN_FINISH = 2;
    static final int CLEAN_GROUP_EXPAND_LOCK = 3;
    static final int CLEAR_FINISH = 4;
    static final int CLEAR_FINISH_COLLAPSE_GROUPS = 5;
    static final int CLEANED_BYTES_CHANGE = 6;
    /**
     * Selected bytes from the last summary that was read; 0 makes startClean refuse with a toast.
     */
    private long selectedSize;

    private UiHandler handler;

    private TextView scanPathView;
    private TextView selectedSizeView;
    private TextView totalSizeView;
    private ListView fakeList;
    private ExpandableListView expandableList;
    private Button clearButton;
    private View totalTrashView;
    private View scanLayout;
    private View resultLayout;
    private View suggestView;
    private TextView suggestSizeView;
    private FrameLayout successFrame;
    private SuccessTickView successTick;
    private Animation bowAnimation;
    private AnimationSet maskAnimation;
    private View maskLeft;
    private View maskRight;
    private View topContainer;
    private View bottomContainer;
    private TextView bigResultSizeView;
    private View titleBarBg;
    private View mainBackground;
}
