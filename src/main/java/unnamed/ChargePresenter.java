/*
 * Drives a charging lock screen. onProgress sets the screen's layout, binds its views, requests ad
 * config and posts three delayed handler messages. Those messages reveal the clock, then the phone
 * image, then the water-level animation. The screen is held only weakly, so most entry points
 * first check that it still exists. Every view field stays null until onProgress has run, so
 * onProgress must come before any other call. A long enough swipe or the unlock view's callback
 * closes the screen. onPause drops reveals that have not run yet, and onDone sets the destroyed
 * flag so that late ad callbacks change no views.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay.ChargeScreen;
import com.taotao.mobilesafe.opti.powerctl.base.ui.screendisplay.ChargeSurface;
import com.taotao.mobilesafe.opti.powerctl.base.view.ChargingTouchToUnLockView;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.redenvelope.pages.LuckyMoneyPartyActivity;
import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoExplorerActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.powersave.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChargePresenter implements ChargeViewContract, AdManager.Listener {

  /**
   * 内容ViewGroup
   */
  private View contentView;

  /**
   * 手机surface
   */
  private FrameLayout surfaceParent;

  private ImageView phoneImage;
  private ChargeSurface chargeSurface;
  private ChargingTouchToUnLockView unlockView;
  private LinearLayout timeContainer;
  private LinearLayout dateContainer;
  private ImageView taobaoEntry;
  private TextView hourView;
  private TextView minuteView;
  private TextView splitView;
  private TextView dateView;
  private TextView lunarView;
  /**
   * Created in onProgress. It posts the staged reveal messages, and onPause clears the ones still
   * pending.
   */
  private ChargeHandler timeHandler;
  /**
   * 弱引用持有activity,可能会被垃圾回收
   */
  protected WeakReference<ChargeScreen> screenRef;

  /**
   * 广告
   */
  private AdManager adManager;

  /**
   * Controls only the show-event report in loadAd; the ad image is displayed whether or not this
   * is set.
   */
  private boolean adEnabled = true;
  /**
   * Set by onDone. loadAd, the ad image callback and the banner loader callback read it, so work
   * that finishes after teardown touches no views.
   */
  private boolean destroyed = false;
  /**
   * Start and end of the current gesture plus the swipe threshold. It is built in onProgress,
   * which onTouchEvent relies on having run.
   */
  private TouchTracker touchState;
  private PopupWindow settingPopup;

  /**
   * Holds the screen weakly so the presenter does not keep it alive; nothing else is set up until
   * onProgress.
   */
  public ChargePresenter(ChargeScreen activity) {
    screenRef = new WeakReference<ChargeScreen>(activity);
  }

  /**
   * 是否广告
   */
  public void setAdEnabled(boolean adEnabled) {
    this.adEnabled = adEnabled;
  }

  /**
   * Builds the whole screen: the value goes to the screen's setContentView, the views are looked
   * up, the surface is resized, ads are requested and the settings popup is wired. The reveal
   * messages are posted at 500, 1500 and 2500 ms, which is MIN_TIME_INTERVAL times 1, 3 and 5, so
   * the clock appears first, then the phone, then the water.
   */
  @Override
  public void onProgress(int progress) {
    final ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

    screen.setContentView(progress);
    touchState = new TouchTracker();
    timeHandler = new ChargeHandler(this);
    surfaceParent = (FrameLayout) screen.findViewById(R.id.p_charge_surface_parent);
    phoneImage = (ImageView) screen.findViewById(R.id.p_charge_phone);
    chargeSurface = (ChargeSurface) screen.findViewById(R.id.p_charge_surface);
    // Must follow the surfaceParent lookup above, because the resize reads that view's layout
    // params.
    adjustSurfaceSize(screen);
    timeContainer = (LinearLayout) screen.findViewById(R.id.p_charge_time_child);
    dateContainer = (LinearLayout) screen.findViewById(R.id.p_charge_time_date_child);
    hourView = (TextView) screen.findViewById(R.id.p_charge_time_hour);
    minuteView = (TextView) screen.findViewById(R.id.p_charge_time_min);
    splitView = (TextView) screen.findViewById(R.id.p_charge_time_splite);
    dateView = (TextView) screen.findViewById(R.id.p_charge_time_date);
    lunarView = (TextView) screen.findViewById(R.id.p_charge_time_lunar);
    // The lunar date is computed once here; the clock updates do not refresh it.
    lunarView.setText("农历" + new LunarCalendar(Calendar.getInstance()));
    contentView = screen.findViewById(R.id.contentview);
    unlockView = (ChargingTouchToUnLockView) screen.findViewById(R.id.tulv_unlock_view);
    taobaoEntry = (ImageView) screen.findViewById(R.id.charge_taobao_entry);
    // The ad slot starts hidden and becomes visible only after an ad image has loaded.
    taobaoEntry.setVisibility(View.INVISIBLE);
    initAdManager();

    View popupView = screen.getLayoutInflater().inflate(R.layout.charge_screen_pop, null);
    // The popup is focusable (last argument true). With a background drawable and outside touches
    // enabled, a tap outside it dismisses it.
    settingPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // The width comes from a dimension resource and replaces the wrap-content width passed to the
    // constructor.
    int width = (int) screen.getResources().getDimension(R.dimen.p_dp_66);
    settingPopup.setWidth(width);
    settingPopup
            .setBackgroundDrawable(screen.getResources().getDrawable(R.drawable.p_main_pop_bg));
    settingPopup.setOutsideTouchable(true);
    screen.findViewById(R.id.p_charge_setting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        settingPopup.showAsDropDown(v);
      }
    });
    popupView.findViewById(R.id.p_pop_setting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses the popup first, then opens MainActivity with the ACTION_SHOW_SETTING action,
        // but only if the screen still exists.
        if (settingPopup.isShowing()) {
          settingPopup.dismiss();
        }
        Activity activity = screenRef.get();
        if (activity != null) {
          Intent settingIntent = new Intent(activity, MainActivity.class);
          settingIntent.setAction("ACTION_SHOW_SETTING");
          activity.startActivity(settingIntent);
        }
      }
    });

    // 发送消息
    timeHandler.sendEmptyMessageDelayed(ChargeHandler.TIME_MSG, ChargeHandler.MIN_TIME_INTERVAL);
    timeHandler.sendEmptyMessageDelayed(ChargeHandler.PHONE_MSG, ChargeHandler.MIN_TIME_INTERVAL * 3);
    timeHandler.sendEmptyMessageDelayed(ChargeHandler.WATER_MSG, ChargeHandler.MIN_TIME_INTERVAL * 5);
    unlockView
        .setOnTouchToUnlockListener(new ChargingTouchToUnLockView.OnTouchToUnlockListener() {
          @Override
          public void onUnlock() {
            // A completed unlock gesture closes the lock screen.
            screen.finish();
          }

          @Override
          public void onTouchStart() {
            if (contentView != null) {
              contentView.setBackgroundColor(Color.parseColor("#66000000"));
            }
          }

          // 滑动小球
          @Override
          public void onSlide(float left) {
            if (contentView != null) {
              // left is the slide progress. Alpha is 1 - left, floored at 0.05, and the scale
              // grows by up to 8%. For example, left 0.5 gives alpha 0.5 and scale 1.04, while
              // left 1.2 gives alpha 0.05 and scale 1.08.
              contentView.setAlpha(!(1f - left < 0.05f) ? 1f - left : 0.05f);
              contentView.setScaleX((left > 1 ? 1 : left) * 0.08f + 1);
              contentView.setScaleY((left > 1 ? 1 : left) * 0.08f + 1);
            }
          }

          @Override
          public void onReset() {
            // Undoes both onTouchStart and onSlide when the gesture is abandoned.
            if (contentView != null) {
              contentView.setAlpha(1);
              contentView.setBackgroundColor(Color.TRANSPARENT);
              contentView.setScaleX(1);
              contentView.setScaleY(1);
            }
          }
        });
  }


  /**
   * The ad manager is created and registered only on the first call, so repeated calls do not add
   * the listener twice. Every call then asks RemoteConfig for common parameters on the manager's
   * behalf.
   */
  private void initAdManager() {
    if (adManager == null) {
      adManager = new AdManager();
      adManager.addListener(this);
    }
    List<RankModule> modules = new ArrayList<RankModule>();
    modules.add(adManager);
    RemoteConfig.requestCommonParams(modules);
  }

  /**
   * 加载广告
   */
  @Override
  public void loadAd() {
    // Reads the chargePage ad config. Style 2 treats imageUrl as a key for the async banner path.
    // Any other style loads imageUrl straight into taobaoEntry and sets a click handler. Returns
    // without doing anything if destroyed, if the config is missing or if the screen is gone.
    if (destroyed) {
      return;
    }

    // 获取广告位置
    String currentPage = "chargePage";

    if (adManager.getConfig(currentPage) == null) {
      return;
    }
    final AdConfig.AdInfo adInfo = (AdConfig.AdInfo) adManager.getConfig(currentPage);
    if (adInfo == null) {
      return;
    }
    if (adInfo.style == 2) {
      String needOpenActivityKey = adInfo.imageUrl;
      loadBannerByKey(needOpenActivityKey);
    } else {
      final ChargeScreen screen = screenRef.get();
      if (screen == null) {
        return;
      }

      ImageLoader.with(screen).load(adInfo.imageUrl).into(new ImageTarget() {
        @Override
        public void onBitmapLoaded(Bitmap loadedImage, ImageLoader.LoadedFrom imageLoadingListener) {
          if (destroyed) {
            return;
          }
          if (loadedImage != null) {
            // Reports a show event only when the slot goes from hidden to visible, and only when
            // ads are enabled, so loading the same slot again does not count twice.
            if (taobaoEntry.getVisibility() != View.VISIBLE && adEnabled) {
              StubReporter.reportEvent(screen, "ad_charge_show", adInfo.id);
            }

            taobaoEntry.setImageBitmap(loadedImage);
            taobaoEntry.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
      });

      taobaoEntry.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ChargeScreen activity = screenRef.get();
          if (activity != null) {
            // The config is read again at click time instead of reusing the adInfo captured above.
            // It opens an activity only if the config passes isValid, and then it also reports a
            // click event.
            AdConfig.AdInfo ad = (AdConfig.AdInfo) adManager.getConfig("chargePage");
            if (ad != null && ad.isValid()) {
              activity.startActivity(TaobaoExplorerActivity.createIntent(ad.url, ad.title, false, false));
              StubReporter.reportEvent(activity.getApplicationContext(), "ad_charge_click", ad.id);
            }
          }
        }
      });
    }
  }

  private void loadBannerByKey(final String key) {
    final ChargeScreen activity = screenRef.get();
    if (activity == null) {
      return;
    }
    // Loads the online activity info asynchronously and hands the view work to runOnUiThread. The
    // destroyed flag is checked when the converter runs, not when the posted runnable runs. The
    // banner is shown only for non-null info.
    ActivityLoader.loadActivityAsync(BatteryDoctorApplication.getContext(),
        new Converter<WithdrawApi.OnlineActivityInfo, Void>() {
      @Override
      public Void convert(final WithdrawApi.OnlineActivityInfo e) {
        if (!destroyed) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (e != null) {
                showBanner(activity, key);
              }
            }
          });
        }
        return null;
      }
    });
  }

  private void showBanner(final Activity activity, String key) {
    // Replaces the ad slot's image and its click handler; a click opens LuckyMoneyPartyActivity. A
    // failed or null load leaves the slot as it was.
    ImageLoader.with(activity).load(key).into(new ImageTarget() {
      @Override
      public void onBitmapLoaded(Bitmap loadedImage, ImageLoader.LoadedFrom imageLoadingListener) {
        if (loadedImage != null) {
          taobaoEntry.setVisibility(View.VISIBLE);
          taobaoEntry.setImageBitmap(loadedImage);
          taobaoEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(activity, LuckyMoneyPartyActivity.class);
              activity.startActivity(intent);
            }
          });
        }
      }

      @Override
      public void onBitmapFailed(Drawable drawable) {

      }

      @Override
      public void onPrepareLoad(Drawable drawable) {

      }
    });
  }

  /**
   * surface根据屏幕大小自适应
   */
  private void adjustSurfaceSize(Activity screen) {
    DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
    // The surface is 40% of the screen width with a 1:2 aspect ratio; a screen 1080 px wide gives
    // 432 x 864 px. The cast requires surfaceParent's parent to be a LinearLayout.
    int width = (int) (metrics.widthPixels / 2.5);
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) surfaceParent.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = width * 2;
    surfaceParent.setLayoutParams(layoutParams);
  }

  @Override
  public void onResume() {
    // Does no work beyond the screen check, so the surface views cleared and the messages
    // cancelled in onPause are not restored here.
    final ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

  }

  /**
   * 失去焦点时清理surface
   */
  @Override
  public void onPause() {
    final ChargeScreen screen = screenRef.get();
    if (screen != null) {
      // Hides the clock and date, empties surfaceParent and drops reveal messages not yet
      // delivered, so no staged reveal runs after the screen loses focus.
      timeContainer.setVisibility(View.INVISIBLE);
      dateContainer.setVisibility(View.INVISIBLE);
      surfaceParent.removeAllViews();

      // 清除handler消息
      timeHandler.cancelPending();
    }
  }

  @Override
  public void onDone() {
    // Unregisters from the ad manager before setting the destroyed flag, so onProgress must have
    // created adManager. Clearing the split view's animation ends the endless blink started by
    // blinkSplit.
    adManager.removeListener(this);
    destroyed = true;
    ChargeScreen screen = screenRef.get();
    if (screen != null) {
      splitView.clearAnimation();
    }
  }

  @Override
  public void onStop() {
    // Nothing is done on stop beyond the screen check.
    final ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

  }

  /**
   * 识别屏幕滑动幅度,超过阈值则关闭页面
   *
   * @return 是否处理了事件
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return false;
    }

    if (event == null) {
      return false;
    }

    // Records the raw down position. On up or cancel, finishes the screen if the straight-line
    // distance exceeds the threshold, which is a quarter of the screen width (270 px on a 1080 px
    // screen). Returns true for every non-null event while the screen exists, so the whole gesture
    // is consumed here.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchState.startPoint.set(event.getRawX(), event.getRawY());
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchState.endPoint.set(event.getRawX(), event.getRawY());
        if (distance(touchState.endPoint, touchState.startPoint) > touchState.threshold) {
          screen.finish();
        }
        break;

      default:
        break;
    }

    return true;
  }

  /**
   * 获得两个点之间的距离
   *
   * @return 点之间的距离px
   */
  public int distance(PointF one, PointF point) {
    // Euclidean distance truncated to an int: points (0,0) and (3,4.5) give about 5.41, returned
    // as 5.
    float gaoDis = (float) Math.abs(one.x - point.x);
    float chuiDis = (float) Math.abs(one.y - point.y);
    double sqrt = Math.sqrt((gaoDis * gaoDis) + (chuiDis * chuiDis));
    return (int) sqrt;
  }

  @Override
  public void setChargeTime(Long time, boolean isFull) {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

    String title;
    String time_value;
    // When full, the finished title is shown with an empty time. Otherwise
    // Utils.splitMinutesSeconds splits the time into two parts that fill the two placeholders of
    // p_battery_last_use4. The screen is needed only to read string resources.
    if (isFull) {
      title = screen.getString(R.string.p_battery_charging_status_full_finished);
      time_value = "";
    } else {
      title = screen.getString(R.string.p_battery_charge_time);
      CharSequence[] timeStr = Utils.splitMinutesSeconds(screen, time);

      time_value =
          screen.getResources().getString(R.string.p_battery_last_use4, timeStr[0], timeStr[1]);
    }
    if (chargeSurface != null) {
      chargeSurface.setTime(title, time_value, isFull);
    }
  }

  @Override
  public void setWaterLevel(float value) {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

    // Forwards to the surface only after onProgress has bound it.
    if (chargeSurface != null) {
      chargeSurface.setWaterLevel(value);
    }

  }

  @Override
  public void refreshClock() {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

    updateClock();
  }

  private void updateClock() {
    // Builds the month-day date plus the weekday, and the 24-hour time with zero padding. At 9:05
    // the hour reads "09" and the minute "05". The split view between them is animated by
    // blinkSplit and is not set here.
    Date date = new Date(System.currentTimeMillis());
    Calendar instance = Calendar.getInstance();
    instance.setTime(date);
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    String currentDate = dateFormat.format(instance.getTime());
    String week = formatWeekday(date);
    String hour = String.format("%02d", instance.get(Calendar.HOUR_OF_DAY));
    String minute = String.format("%02d", instance.get(Calendar.MINUTE));
    dateView.setText(currentDate + " " + week);
    hourView.setText(hour);
    minuteView.setText(minute);
  }

  public String formatWeekday(Date date) {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return "";
    }
    String[] weeks = screen.getResources().getStringArray(R.array.p_charge_week);
    Calendar instance = Calendar.getInstance();
    instance.setTime(date);
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so p_charge_week must start with Sunday;
    // Wednesday is 4 and picks weeks[3]. An array shorter than the day number makes this return
    // null.
    int i = instance.get(Calendar.DAY_OF_WEEK);
    if (i < Calendar.SUNDAY || i > weeks.length) {
      return null;
    }
    return weeks[i - 1];
  }

  private void blinkSplit() {
    ChargeScreen screen = screenRef.get();
    if (screen == null) {
      return;
    }

    // Clearing first stops repeated TIME messages from stacking animations. Alpha goes from 0 to 1
    // over 1000 ms and reverses forever, so one full fade in and out takes 2 s.
    splitView.clearAnimation();
    Animation blinkAnimation = new AlphaAnimation(0, 1);
    blinkAnimation.setInterpolator(new AccelerateInterpolator()); // 加速
    blinkAnimation.setDuration(1000); // 持续时间 1000ms
    blinkAnimation.setRepeatCount(Animation.INFINITE); // 重复的次数
    blinkAnimation.setRepeatMode(Animation.REVERSE); // 重复的类型
    splitView.startAnimation(blinkAnimation);
  }

  private void animateTimePanel() {
    // The time row fades in over 1 s. Each child of the date row slides in from 100 px to the
    // right while fading in. The layout controller starts each child 0.3 of the 1 s duration (300
    // ms) after the previous one.
    timeContainer.setVisibility(View.VISIBLE);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
    alphaAnimation.setInterpolator(new AccelerateInterpolator()); // 加速
    alphaAnimation.setDuration(1000); // 持续时间 1000ms
    timeContainer.setAnimation(alphaAnimation);
    // 启动动画
    timeContainer.startAnimation(alphaAnimation);

    // 显示时间
    dateContainer.setVisibility(View.VISIBLE);
    AnimationSet timePanelAnim = new AnimationSet(true);
    // 位移隐现效果
    TranslateAnimation TranslateAnimation = new TranslateAnimation(100, 0, 0, 0);
    TranslateAnimation.setInterpolator(new AccelerateInterpolator()); // 加速
    TranslateAnimation.setDuration(1000); // 持续时间 1000ms
    timePanelAnim.addAnimation(TranslateAnimation);
    // 渐现
    AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
    alphaAnimation2.setInterpolator(new AccelerateInterpolator()); // 加速
    alphaAnimation2.setDuration(1000); // 持续时间 1000ms
    timePanelAnim.addAnimation(alphaAnimation2);
    // 逐渐显现
    LayoutAnimationController aniContoll = new LayoutAnimationController(timePanelAnim);
    aniContoll.setOrder(LayoutAnimationController.ORDER_NORMAL);
    aniContoll.setDelay(0.3f);
    dateContainer.setLayoutAnimation(aniContoll);
    dateContainer.startLayoutAnimation();
  }

  private void animatePhone() {
    phoneImage.setVisibility(View.VISIBLE);
    // AnimationSet(false) lets the overshooting scale and the accelerating fade keep their own
    // interpolators. The phone grows from half size about its centre with a slight overshoot, and
    // the unlock view fades in at the same time.
    AnimationSet animationSet = new AnimationSet(false);
    // 放大效果
    Animation phoneAnim =
        new ScaleAnimation(.5f, 1, .5f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    phoneAnim.setDuration(1000);// 时长为1000ms
    phoneAnim.setInterpolator(new OvershootInterpolator(.5f));
    animationSet.addAnimation(phoneAnim);

    // 渐现
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setInterpolator(new AccelerateInterpolator()); // 加速
    alphaAnimation.setDuration(1000); // 持续时间 1000ms
    animationSet.addAnimation(alphaAnimation);
    phoneImage.setAnimation(animationSet);
    phoneImage.startAnimation(animationSet);

    // 渐显上划解锁
    AlphaAnimation unlockAlphaAni = new AlphaAnimation(0f, 1f);
    unlockAlphaAni.setInterpolator(new AccelerateInterpolator()); // 加速
    unlockAlphaAni.setDuration(1000); // 持续时间 1000ms
    unlockView.setAnimation(unlockAlphaAni);
    unlockView.startAnimation(unlockAlphaAni);

  }

  private void animateWaterLevel(ChargeScreen screen) {
    // ObjectAnimator finds setWaterLevel and setDrawLevelAlpha on ChargeSurface by property name,
    // so those setters must keep those names. The water rises from 0 to the surface's battery
    // level over 2 s. The level drawing fades in over 1 s after a 300 ms delay. startDrawing is
    // called right after the set starts.
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator waterAnim =
        ObjectAnimator.ofFloat(chargeSurface, "waterLevel",
            new float[] {0, chargeSurface.getBatteryLevel()});
    waterAnim.setDuration(2000);
    waterAnim.setInterpolator(new AccelerateDecelerateInterpolator());

    // 开始绘制动画
    ObjectAnimator bezierAnim = ObjectAnimator.ofFloat(chargeSurface, "drawLevelAlpha",
        new float[] {0, 1});
    bezierAnim.setDuration(1000);
    bezierAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    bezierAnim.setStartDelay(300);
    animatorSet.playTogether(waterAnim, bezierAnim);
    animatorSet.start();

    chargeSurface.startDrawing();
  }

  /**
   * Inner handler: it reads the outer screenRef and reaches the presenter through its own weak
   * reference. Messages that arrive for a finishing or collected screen are dropped. Codes 0, 1
   * and 2 run the clock, phone and water reveals.
   */
  class ChargeHandler extends Handler {

    /**
     * Base delay in ms; onProgress posts the three reveals at 1, 3 and 5 times this value.
     */
    public static final int MIN_TIME_INTERVAL = 500;
    /**
     * 显示时间
     */
    protected static final int TIME_MSG = 0;
    /**
     * 水位动画
     */
    protected static final int WATER_MSG = 2;
    /**
     * 手机
     */
    protected static final int PHONE_MSG = 1;
    /**
     * 弱引用持有,可能被垃圾回收掉
     */
    private WeakReference<ChargePresenter> presenterRef;

    public ChargeHandler(ChargePresenter chargePresenter) {
      presenterRef = new WeakReference<ChargePresenter>(chargePresenter);
    }

    @Override
    public void handleMessage(Message msg) {
      ChargeScreen adapter = screenRef.get();
      if (adapter == null || adapter.isFinishing()) {
        return;
      }

      ChargePresenter presenter = presenterRef.get();
      if (presenter == null) {
        return;
      }
      switch (msg.what) {
        case TIME_MSG:
          presenter.updateClock();
          presenter.animateTimePanel();
          presenter.blinkSplit();
          break;
        case PHONE_MSG:
          presenter.animatePhone();
          break;
        case WATER_MSG:
          presenter.animateWaterLevel(adapter);
          break;

        default:
          break;
      }
      super.handleMessage(msg);
    }

    /**
     * 清除所有message
     */
    public void cancelPending() {
      // Loops over 0 to 2 because those are the three message codes; a code outside that range
      // would not be removed here.
      for (int i = 0; i < 3; i++) {
        if (hasMessages(i)) {
          removeMessages(i);
        }
      }
    }

  }

  class TouchTracker {
    PointF startPoint;
    PointF endPoint;
    int threshold;

    /**
     * The threshold defaults to 50 px and is replaced by a quarter of the screen width when the
     * screen is still present; a 720 px screen gives 180 px.
     */
    public TouchTracker() {
      startPoint = new PointF();
      endPoint = new PointF();
      threshold = 50;
      ChargeScreen screen = screenRef.get();
      if (screen != null) {
        threshold = screen.getResources().getDisplayMetrics().widthPixels / 4;
      }
    }
  }

}
