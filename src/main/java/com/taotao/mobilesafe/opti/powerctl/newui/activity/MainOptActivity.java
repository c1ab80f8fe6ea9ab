/*
 * Runs an animated battery-optimisation screen: after an optional one-time data conversion, it
 * plays a chain of per-item success animations while a background task applies power settings,
 * then swaps to a result page. onCreate either launches SaveModeTask, whose onFinished callback
 * resumes here, or calls startBoost directly. startBoost waits 100 ms, then starts the progress
 * ring, the item chain and the flying icons together and launches KillProcessTask. The item chain
 * loops animateNextItem, slide-out, animateBoostText, animateNextItem, removing the head of
 * optItems and adding minutes to totalMinutes and boostedMinutes each round, until the list is
 * empty and showResult runs. Timer callbacks hand their view work to ThreadUtils.post rather than
 * touching views on the Timer thread, and onDestroy cancels every timer and task so pending steps
 * stop.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.view.BackgroundView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.ForceStopProgressView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.GateView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.SuccessTickView;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.OptimizerDataProvider;
import unnamed.SaveModeTask;
import unnamed.CardListLoader;
import unnamed.ThreadUtils;
import unnamed.DefaultPrefs2;
import unnamed.SleepManager;
import unnamed.TimeRecords;
import unnamed.PowerStateManager;

/**
 * Implements SaveModeTask.FinishCallback so the conversion task started in startTranslation can
 * call onFinished, which is one of the two ways the optimisation animation gets started.
 */
public class MainOptActivity extends BaseActivity implements OnClickListener,SaveModeTask.FinishCallback{

    // KILL PROCESS
    private KillProcessTask killTask;

    // view
    private NewTitleBar titleBar;
    /**
     * Holds the result list and news content; it stays invisible until showBottomContainer slides
     * it in, 2000 ms after showResult.
     */
    private View bottomContainer;
    private View resultPage;
    /**
     * Shown during optimisation; showResult hides it and reveals resultPage in its place.
     */
    private View optPage;
    /**
     * Shows the running time total; hideTopContainer fades it out and then removes it from layout.
     */
    private View topContainer;

    private ImageView spinImage;
    private GateView gateView;
    private ForceStopProgressView progressView;
    private TextView timeText;
    private TextView boostText;
    /**
     * Ring angle captured in onPause while running, so onResume can continue the ring from that
     * angle instead of restarting at 0.
     */
    private float savedProgress;
    /**
     * Ring animation length: 1300 ms for each item still left in optItems, so 7 items give 9100 ms
     * and 3 remaining items give 3900 ms.
     */
    private int progressDuration;

    /**
     * Target of the flying icons; animateRandomImage measures its window position to compute each
     * flight offset.
     */
    private View centerImage;

    /**
     * These four result-page views form a success badge animated once in showResult;
     * animateNextItem uses same-named locals that point into each item's own success frame
     * instead.
     */
    private FrameLayout successFrame;
    private SuccessTickView successTick;
    private View maskLeft;
    private View maskRight;

    /**
     * Hidden in showResult when boosting is disabled, so no boost heading appears on the result
     * page.
     */
    private TextView resultTitle;
    private TextView resultTime;

    // animation
    private RotateAnimation spinAnimation;

    // data
    private ArrayList<View> optItems;
    /**
     * Icons still waiting to fly; animateRandomImage removes one at random per flight, so each
     * icon flies at most once.
     */
    private ArrayList<ImageView> animateImages;
    /**
     * Per-item minute values consumed from the front by animateBoostText; items beyond its size
     * get 1 minute each.
     */
    private ArrayList<Long> boostTimes;
    /**
     * Minutes gained in this run only, which is what showResult reports and stores; totalMinutes
     * also includes the starting figure.
     */
    private long boostedMinutes;
    /**
     * Starts from PowerStateManager.getTotalEnergy() and grows as each item's minutes are added;
     * updateTimeText renders it.
     */
    private long totalMinutes;
    /**
     * Read from TimeRecords.isOptimizeDue() in initViews; when false every item adds 0 minutes and
     * the result page hides the boost heading.
     */
    private boolean boostEnabled = true;

    /**
     * Its first child animates maskLeft and its second animates maskRight; only showResult uses
     * it.
     */
    private AnimationSet maskAnimation;
    private Animation bowAnimation;

    // task
    private CardListLoader scanTask;
    /**
     * Kept so onDestroy can cancel the conversion if the screen closes before it ends.
     */
    private SaveModeTask translateTask;
    /**
     * True from the moment the posted start step begins the ring until showResult; onPause and
     * onResume only save and restore the ring while it is true.
     */
    private boolean running = false;

    // timer
    private Timer resultTimer;
    /**
     * Each of these timers is cancelled and recreated before reuse, so at most one pending step of
     * each kind exists; onDestroy cancels them all.
     */
    private Timer slideTimer;
    private Timer iconTimer;
    private Timer startTimer;

    /**
     * Created in showResult, fed with scanTask and boost text, and later told to refresh its news
     * list.
     */
    private OptimizeResultFragment resultFragment;

    /**
     * Compared with the incoming code in onActivityResult; a match restarts the optimisation
     * through startBoost.
     */
    private final int requestCode=12540;

    /**
     * Sets up the views first, because startBoost and the animation chain read fields that
     * initViews fills; the scan task started here is handed to the result fragment in showResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_opt_activity);

        initViews();
        //转换成新版本的省电模式数据库
        startTranslation();
        scanTask = new CardListLoader("opt");
        scanTask.execute();
    }

    /**
     * 加载控件
     */
    private void initViews() {
        findViewById(R.id.main_opt_bg).setBackgroundColor(getResources().getColor(R.color.safe_color));
        titleBar=(NewTitleBar)findViewById(R.id.titlebar);
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(this);
        titleBar.setBackgroundColor(getResources().getColor(R.color.safe_color));
        titleBar.setTitle(getString(R.string.opt_in_progress));
        ((BackgroundView) findViewById(R.id.bk_view)).setMyBackgroundColor(getResources().getColor(R.color.safe_color));
        optPage = findViewById(R.id.main_fragment_opt_page);
        resultPage = findViewById(R.id.main_fragment_result_page);
        resultPage.setVisibility(View.INVISIBLE);

        //转圈图标
        spinImage = (ImageView) findViewById(R.id.zhuan_image);
        // Rotates from 360 to 0 degrees around the image centre, so it turns counter-clockwise
        // once every 500 ms, at constant speed and without end, until the view is hidden.
        spinAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(500);

        //省电模式锁屏开关状态动画
        gateView = (GateView) findViewById(R.id.gateview);
        //待优化项进度条
        progressView = (ForceStopProgressView) findViewById(R.id.progress_view);

        //最新可用的省电时间动画view
        totalMinutes = PowerStateManager.getTotalEnergy();
        boostTimes = new ArrayList<Long>();
        // When optimisation is not due, boostTimes stays empty and the flag makes each item add 0
        // minutes instead.
        boostEnabled = TimeRecords.isOptimizeDue();
        if (boostEnabled) {
            boostTimes.addAll(SleepManager.getInstance().collectSleepScores());
        }
        timeText = (TextView) findViewById(R.id.main_time);
        boostText = (TextView) findViewById(R.id.boost_text);
        boostText.setVisibility(View.INVISIBLE);
        // Shows the starting total before any item runs, so the first boost has a figure to add
        // to.
        updateTimeText();

        // The order of adds here is the order items animate in, since animateNextItem always takes
        // index 0.
        optItems = new ArrayList<View>();

        // 待处理项的文本内容
        View findViewById = findViewById(R.id.opt_item_1);
        // The first item keeps the text from its layout; the other six get a title and description
        // set here.
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_2);
        TextView title = (TextView) findViewById.findViewById(R.id.opt_title);
        TextView desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.lockscree_save_title);
        desc.setText(R.string.lockscree_save_desc);
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_3);
        title = (TextView) findViewById.findViewById(R.id.opt_title);
        desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.screen_brightness_title);
        desc.setText(R.string.screen_brightness_desc);
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_4);
        title = (TextView) findViewById.findViewById(R.id.opt_title);
        desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.screen_timeout_title);
        desc.setText(R.string.screen_timeout_desc);
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_5);
        title = (TextView) findViewById.findViewById(R.id.opt_title);
        desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.charge_maintain_title);
        desc.setText(R.string.charge_maintain_desc);
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_6);
        title = (TextView) findViewById.findViewById(R.id.opt_title);
        desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.autorun_app_title);
        desc.setText(R.string.autorun_app_desc);
        optItems.add(findViewById);

        findViewById = findViewById(R.id.opt_item_7);
        title = (TextView) findViewById.findViewById(R.id.opt_title);
        desc = (TextView) findViewById.findViewById(R.id.opt_desc);
        title.setText(R.string.relate_app_title);
        desc.setText(R.string.relate_app_desc);
        optItems.add(findViewById);


        //选中项的图标动画
        // 飞到中央转圈的 image domino animation
        centerImage = findViewById(R.id.center_image);
        // All seven icons start invisible and only appear while their own flight animation runs.
        animateImages = new ArrayList<ImageView>();
        ImageView image = (ImageView) findViewById(R.id.animate_image_1);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_2);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_3);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_4);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_5);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_6);
        animateImages.add(image);
        image = (ImageView) findViewById(R.id.animate_image_7);
        animateImages.add(image);

        for (ImageView img : animateImages) {
            img.setVisibility(View.INVISIBLE);
        }

        //选中后动画成成功打勾的view结构
        successFrame = (FrameLayout) findViewById(R.id.success_frame);
        maskLeft = successFrame.findViewById(R.id.mask_left);
        maskRight = successFrame.findViewById(R.id.mask_right);
        successTick = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
        // Loaded once for the result-page badge; animateNextItem loads fresh copies per item,
        // because one animation instance cannot drive several items' views independently.
        bowAnimation = AnimationUtils.loadAnimation(this, R.anim.success_bow_roate);
        maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.success_mask_layout);

        //抵扣的省电时间
        resultTitle = (TextView) findViewById(R.id.result_boost_title);
        resultTime = (TextView) findViewById(R.id.result_boost_time);

        //已优化时间动画
        topContainer = findViewById(R.id.top_container);
        //优化结果与新闻列表整个布局
        bottomContainer = findViewById(R.id.bottom_container);
        // 底部content 初始时不可见
        bottomContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新已优化时间
     */
    private void updateTimeText() {
        // Splits the total into hours and remainder minutes: 125 minutes gives 2 and 5, rendered
        // as the hour string followed by the minute string.
        long hour = totalMinutes / 60;
        long minute = totalMinutes % 60;
        if (hour > 0) {
            String hourStr = getResources().getString(R.string.hour_format, hour);
            String minateStr = getResources().getString(R.string.min_format, minute);
            String string = hourStr + minateStr;
            timeText.setText(string);
        } else {
            // Under one hour a zero total is shown as 1 minute, so the label never reads 0; with
            // hours present, a zero minute part is still shown.
            if (minute == 0) {
                minute = 1;
            }
            timeText.setText(getResources().getString(R.string.min_format, minute));
        }
    }

    /**转换省电模式对应的数据库
     *
     */
    private void startTranslation() {
        // With the default false, the conversion task runs first and starts the optimisation from
        // onFinished; once the flag is true, the optimisation starts at once.
        boolean startTranslate = DefaultPrefs2.getBooleanPref(this, "KEY_SAVE_MODE_TRANSLATE_DAT", false);
        if (!startTranslate) {
            // This activity is passed twice: once as the context and once as the finish callback.
            translateTask = new SaveModeTask(this, this);
            translateTask.execute();
        } else {
            //省电项优化
            startBoost();
        }
    }

    /**
     * 结束对应的省电模式数据库
     */
    @Override
    public void onFinished() {
        //省电项优化
        startBoost();
    }

    /**
     * Can be called from onCreate, onFinished or onActivityResult; cancelling the previous timer
     * discards any start still pending, so two starts cannot stack up.
     */
    private void startBoost() {

        //延迟100毫秒后开始省电项优化动画
        if (startTimer != null) {
            startTimer.cancel();
        }
        startTimer = new Timer();
        final Activity activity = this;
        startTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                ThreadUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        //锁屏加载时隐藏的图标切换出来
                        gateView.finishAnimation();
                        //已优化展示时间的转圈动画
                        spinImage.startAnimation(spinAnimation);
                        //init animation params
                        progressDuration = optItems.size() * 1300;
                        //大圈进度动画
                        progressView.animateProgress(0.0f, 360f, progressDuration);

                        //第一个省电项的省电动画
                        animateNextItem();
                        //随机图片飞舞到圆圈内的动画
                        animateRandomImage();

                        //进程优化逻辑
                        killTask = new KillProcessTask(activity);
                        killTask.execute();

                        // Set after the ring has started, so an onPause from then on saves a real
                        // angle for onResume to continue from.
                        running = true;
                    }
                });
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (running) {
            // Only the angle is saved; onResume restarts the animation from it.
            savedProgress = progressView.getProgress();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (running) {
            // Uses the current list size, so time left scales with items left: at 180 degrees with
            // 3 items remaining, the ring covers the last 180 degrees in 3900 ms.
            progressDuration = optItems.size() * 1300;
            progressView.animateProgress(savedProgress, 360f, progressDuration);
        }
    }

    /**
     * Animates the head of optItems to a success tick, then slides it out; the slide-out's end
     * starts animateBoostText, whose end calls back here, so each call handles exactly one item
     * until the list is empty.
     */
    private void animateNextItem() {
        if (optItems.size() > 0) {
            // The item is final because the nested listeners use it after this method returns, to
            // slide it out and remove it.
            final View item = optItems.get(0);

            View clockImageView = item.findViewById(R.id.clock_image);
            final FrameLayout successFrame = (FrameLayout) item.findViewById(R.id.item_success);
            // hide clock image and show success frame layout
            clockImageView.setVisibility(View.INVISIBLE);
            successFrame.setVisibility(View.VISIBLE);

            // animate mask
            View maskLeft = successFrame.findViewById(R.id.mask_left);
            View maskRight = successFrame.findViewById(R.id.mask_right);
            // A fresh set is loaded per item, so each item's masks run their own animation
            // instances.
            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.success_mask_layout);
            maskLeft.startAnimation(set.getAnimations().get(0));
            maskRight.startAnimation(set.getAnimations().get(1));

            // animate success tick
            Animation bowAnimation = AnimationUtils.loadAnimation(this, R.anim.success_bow_roate);
            SuccessTickView successTickView = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
            successTickView.setColor(getResources().getColor(R.color.opt_trans_success_stroke_color));
            // Sets the tick's drawing size with fixed values; the colour above comes from the
            // transition resource.
            successTickView.setRectWidth(10, 17, 3);
            successTickView.animateTick();
            // wait until mask animation finished
            maskRight.startAnimation(bowAnimation);
            bowAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // NOOP
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // switch to another item
                    if (slideTimer != null) {
                        // Drops any slide step still pending from an earlier item before
                        // scheduling this one.
                        slideTimer.cancel();
                    }
                    slideTimer = new Timer();
                    // 100毫秒后向左滑出隐藏
                    slideTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            ThreadUtils.post(new Runnable() {

                                @Override
                                public void run() {
                                    // let the item slide to another side
                                    Animation slideAnimation = new TranslateAnimation(0, -item.getWidth(), 0, 0);
                                    slideAnimation.setDuration(300);
                                    slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                    slideAnimation.setAnimationListener(new AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // NOOP
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // hide parent layout
                                            item.setVisibility(View.GONE);
                                            // Removing the head lets the next call take the
                                            // following item, and shrinks the ring time that
                                            // onResume computes.
                                            optItems.remove(item);

                                            // The boost text's end callback adds the minutes and
                                            // calls animateNextItem, which continues the chain.
                                            animateBoostText();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                            // NOOP
                                        }
                                    });

                                    // start animate
                                    item.startAnimation(slideAnimation);
                                }
                            });
                        }
                    }, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // NOOP
                }
            });

        } else {
            // Reached once every item has been removed; from here the screen switches to the
            // result page.
            showResult();
        }
    }

    /**
     * Flies the boost label up to the total, then adds its minutes. The offset is the difference
     * in window y: a label at 600 and a total at 300 give -300, moving the label up 300 px while
     * it fades over the same 300 ms.
     */
    private void animateBoostText() {
        int[] timeLoc = new int[2];
        timeText.getLocationInWindow(timeLoc);
        int[] boostTextLoc = new int[2];
        boostText.getLocationInWindow(boostTextLoc);
        Animation slide = new TranslateAnimation(0, 0, 0, (timeLoc[1] - boostTextLoc[1]));
        slide.setDuration(300);
        slide.setInterpolator(new LinearInterpolator());
        slide.setAnimationListener(new AnimationListener() {
            // Holds this item's minutes from the start callback to the end callback, because the
            // value is chosen when the animation starts.
            long minutes = 0;

            @Override
            public void onAnimationStart(Animation animation) {
                // initial boost text's text
                minutes = 0;
                // With boosting on, an item is worth 1 minute unless boostTimes still has a value.
                // For boostTimes [5, 3] and 7 items, the items give 5, 3, then 1 five times, for
                // 13 minutes in all.
                if (boostEnabled) {
                    minutes = 1;

                    // get next time
                    if (boostTimes.size() > 0) {
                        minutes = boostTimes.get(0);
                        boostTimes.remove(0);
                    }

                    boostText.setVisibility(View.VISIBLE);
                    boostText.setText(getResources().getString(R.string.min_format, minutes));

                } else {

                    // With boosting off, minutes stays 0 and the label is blanked, so the totals
                    // are unchanged by this item.
                    boostText.setText("");
                    boostText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NOOP
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // boost text to time layout
                boostedMinutes += minutes;
                totalMinutes += minutes;
                updateTimeText();
                boostText.setVisibility(View.INVISIBLE);

                // animate next item
                animateNextItem();
            }
        });
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(300);
        // Passing false keeps each child's own interpolator, so the slide stays linear while the
        // fade uses its default.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(slide);
        set.addAnimation(a);
        set.setRepeatCount(Animation.INFINITE);
        boostText.startAnimation(set);
    }

    /*
     * animate random
     */
    private void animateRandomImage() {
        // Flies one random unused icon into the centre, then waits 600 ms and repeats; the chain
        // stops once all seven have flown. Each round is 700 ms of flight plus 600 ms of wait,
        // 1300 ms, the same per-item figure used for the ring.
        if (animateImages.size() > 0) {
            // A new Random per call picks any remaining index; removing the icon afterwards keeps
            // it from being picked again.
            int randomIndex = new Random().nextInt(animateImages.size());
            final ImageView item = animateImages.get(randomIndex);
            animateImages.remove(item);

            int[] itemLoc = new int[2];
            item.getLocationInWindow(itemLoc);
            int[] centerLoc = new int[2];
            centerImage.getLocationInWindow(centerLoc);

            AnimationSet set = new AnimationSet(false);
            Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(700);
            set.addAnimation(fadeAnimation);

            // The x and y offsets between the two views' window positions move the icon from where
            // it sits onto the centre image.
            Animation animation = new TranslateAnimation(0, (centerLoc[0] - itemLoc[0]), 0, (centerLoc[1] - itemLoc[1]));
            animation.setDuration(700);
            animation.setInterpolator(new LinearInterpolator());
            set.addAnimation(animation);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // show
                    item.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // NOOP
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // hide
                    item.setVisibility(View.INVISIBLE);

                    // Any earlier pending relaunch is cancelled so only one icon flight is queued
                    // at a time.
                    if (iconTimer != null) {
                        iconTimer.cancel();
                    }
                    iconTimer = new Timer();
                    iconTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            ThreadUtils.post(new Runnable() {

                                @Override
                                public void run() {
                                    // animate again
                                    animateRandomImage();
                                }
                            });
                        }
                    }, 600);
                }
            });

            // start animation
            item.startAnimation(set);
        }
    }

    private void showResult() {
        // Cleared first, so later onPause and onResume calls no longer save or restart the ring.
        running = false;
        titleBar.setTitle(getString(R.string.opt_completed));
        optPage.setVisibility(View.INVISIBLE);
        resultPage.setVisibility(View.VISIBLE);

        // animate outside
        successFrame.setVisibility(View.VISIBLE);
        // Uses the animations loaded in initViews; they run only here, once per screen.
        maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
        maskRight.startAnimation(maskAnimation.getAnimations().get(1));

        successTick.animateTick();
        // wait until mask animation finished
        maskRight.startAnimation(bowAnimation);

        resultFragment = OptimizeResultFragment.newInstance();
        // The scan task's loader is handed over so the result fragment can show what it found.
        resultFragment.setResultData(scanTask);
        //优化结果与新闻替换的fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        fTransaction.replace(R.id.result_fragment, resultFragment);
        // commitAllowingStateLoss does not throw if the activity's state was already saved, which
        // can happen because this runs from a posted callback.
        fTransaction.commitAllowingStateLoss();

        // display boosted time and enabled
        if (boostEnabled) {
            // Stores this run's minutes and records the optimisation time only when boosting was
            // enabled.
            PowerStateManager.setHighThreshold(boostedMinutes);
            TimeRecords.recordOptimizeTime();
            // 75 minutes gives the hour-and-minute text, 120 gives the hours-only text, 13 gives
            // the minutes text, and 0 is raised to 1 minute.
            long hour = boostedMinutes / 60;
            long minute = boostedMinutes % 60;
            String message = "";
            if (hour > 0) {
                if (minute > 0) {
                    message = getString(R.string.opt_boost_hour_min_format, hour, minute);
                    resultTime.setText(message);
                } else {
                    message = getString(R.string.opt_boost_hour_format, hour);
                    resultTime.setText(message);
                }
            } else {
                if (minute == 0) {
                    minute = 1;
                }
                message = getString(R.string.opt_boost_minate_format, minute);
                resultTime.setText(message);
            }
            // The fragment gets the same text shown in resultTime.
            resultFragment.setBoostTime(message);
        } else {
            // Without boosting, both the fragment's heading and this page's heading are hidden.
            resultFragment.setBoostTitleVisible(false);
            resultTitle.setVisibility(View.GONE);
        }

        // 2000ms for later animations
        if (resultTimer == null) {
            resultTimer = new Timer();
        }
        // After 2000 ms the news list is refreshed, the top area fades out and the bottom area
        // slides in together.
        resultTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                ThreadUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        resultFragment.refreshNewsList();
                        hideTopContainer();
                        showBottomContainer();
                    }
                });
            }
        }, 2000);
    }

    /**
     * hide top container
     */
    private void hideTopContainer() {
        // A view animation does not change visibility, so the view is set GONE at the end;
        // otherwise it would reappear once the fade finished.
        Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
        fadeout.setDuration(500);
        fadeout.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // NOOP
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NOOP
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // hide top layout
                topContainer.setVisibility(View.GONE);

            }
        });
        topContainer.startAnimation(fadeout);
    }

    private void showBottomContainer() {
        // 底部view从下方滑入出现
        Animation scaleIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
        // Slides up from one full parent height below its place to its layout position over 500
        // ms.
        scaleIn.setDuration(500);
        scaleIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only as the slide starts, so it never shows in place before moving
                // in.
                bottomContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //防止冷宫诱导
                boolean hasShown = DefaultPrefs2.getBooleanPref(
                        MainOptActivity.this, "sp_key_cold_palace_short_cut_dialog", false);
                // The shortcut prompt appears only when the stored flag is still false and the
                // screen was opened with fromFlag 1.
                if (!hasShown && getIntent().getIntExtra("fromFlag", 0) == 1) {
                    showShortcutDialog();//弹出为冷宫添加桌面图标的弹出框
                }
            }
        });
        bottomContainer.startAnimation(scaleIn);
    }

    /*
     * 弹出冷宫桌面图标的弹出框
     */
    private void showShortcutDialog() {
        // Both buttons dismiss the dialog and set the same flag, so the prompt is not shown again
        // whichever one is chosen; touching outside does not close it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_normal_app_download);
        dialog.setCanceledOnTouchOutside(false);

        // dialog init
        dialog.findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //写入防诱导标志为，已诱导
                DefaultPrefs2.putBooleanPref(MainOptActivity.this, "sp_key_cold_palace_short_cut_dialog", true);
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the right button creates the shortcut; the left one just declines.
                dialog.dismiss();
                //创建桌面冷宫图标
                Utils.createColdPalaceShortcut(MainOptActivity.this);
                //写入防诱导标志为，已诱导
                DefaultPrefs2.putBooleanPref(MainOptActivity.this, "sp_key_cold_palace_short_cut_dialog", true);
            }
        });
        dialog.setTitle(R.string.app_title);
        ((Button) dialog.findViewById(R.id.btn_left)).setText(R.string.no);
        ((Button) dialog.findViewById(R.id.btn_right)).setText(R.string.yes);
        ((TextView) dialog.findViewById(R.id.dialog_factory_msg)).setText(R.string.cold_palace_short_cut_prompt);
        // show
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the conversion task without interrupting it, and the kill and scan tasks with
        // interruption. Cancelling the timers discards any scheduled steps so they no longer run.
        super.onDestroy();

        if (translateTask != null) {
            translateTask.cancel(false);
            translateTask = null;
        }
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
        if (iconTimer != null) {
            iconTimer.cancel();
            iconTimer = null;
        }
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }

        if (killTask != null) {
            killTask.cancel(true);
            killTask = null;
        }
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Both the back key and the title bar's back button come here, so the caller receives
        // RESULT_OK either way.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left button is the only handled id; any other click is ignored.
            case R.id.left_first_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands fragment requests (the result page's 10011) on to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field of the same name, so the field is reached through
        // MainOptActivity.this; only a match restarts the optimisation.
        if (requestCode == MainOptActivity.this.requestCode) {
            startBoost();
        }
    }

    /**
     * Applies the power settings in the background while the animation chain runs; it has no
     * onPostExecute, so nothing on screen waits for it.
     */
    class KillProcessTask extends AsyncTask<Void, Void, Void> {

        /**
         * Only a weak reference is stored here. get() in doInBackground yields null once the
         * activity has been collected, and that value is passed to refreshStats unchanged.
         */
        private WeakReference<Activity> activityRef;

        public KillProcessTask(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        /**
         * First passes the possibly null activity to SleepManager.refreshStats, then turns on the
         * provider's switch; exceptions from the switch step are caught and ignored, so the task
         * always returns null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //省电模式对模块中互斥应用的优化
            SleepManager.getInstance().refreshStats(activityRef.get());
            //省电模式界面优化
            try {
                // Uses the application context rather than the activity, so this step does not
                // depend on the activity still being alive.
                OptimizerDataProvider.getInstance(BatteryDoctorApplication.getContext()).setSwitch(true);
            } catch (RemoteException e) {
            } catch (Exception e) {
            }
            return null;
        }
    }
}
