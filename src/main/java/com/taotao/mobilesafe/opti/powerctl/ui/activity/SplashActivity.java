/*
 * Runs the launch splash screen: it starts CoreService, asks for a set of permissions, and either
 * permission callback starts AppUsageTracker loading. When loading finishes, onLoadFinished posts
 * jumpRunnable so that the load time plus the wait adds up to splashDuration. manifestCallback
 * uses an AdsManifest to choose a self display ad, a self download ad (each inflated from a
 * ViewStub), or a third-party splash, and showFallbackAd takes over when a third-party ad fails.
 * goToMain leaves only once the tracker has loaded and the shared adShowing flag is false, so each
 * ad handler clears that flag before running or posting jumpRunnable. The countdowns re-post
 * themselves each second through ThreadUtils and stop once the inherited destroyed flag is set.
 */
package com.taotao.mobilesafe.opti.powerctl.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.ads.AdsManifest;
import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.guide.GuideScrollActivity;
import com.taotao.mobilesafe.opti.powerctl.base.ui.main.AdLinearLayout;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;
import com.taotao.mobilesafe.opti.powerctl.service.CoreService;
import com.taotao.mobilesafe.opti.powerctl.taobao.TaobaoExplorerActivity;

import java.util.List;

import unnamed.AdCacheManager;
import unnamed.AppUsageTracker;
import unnamed.BaiduSplashAd;
import unnamed.BaiduSplashListener;
import unnamed.Converter;
import unnamed.DeviceUtils;
import unnamed.DownloadInfo;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.StubReporter;
import unnamed.ThreadUtils;

public class SplashActivity extends BaseActivity implements AppUsageTracker.OnLoadFinishedListener {
   RelativeLayout selfAdWrapper;
   ImageView adBackground;
   ImageView downloadAdIcon;
   TextView adCaption;
   TextView countDownText;
   TextView adSubCaption;
   /**
    * Container for third-party splash views; each ad path calls setShouldStealEvent(false) on it
    * once an ad takes over the screen.
    */
   AdLinearLayout adLayout;
   /**
    * Path of an already downloaded package, set by the self download ad's click handler and passed
    * to MainActivity by goToMain as an extra.
    */
   String clickToInstallAds;
   TextView adFlag;

  private AdsManifest adsManifest;
  private final long splashDuration = 3500l;
  private final long selfAdDuration = 2_000l;
  private final long guideDuration = 2_000l;
  public static int launchCode = 100108;
  /**
   * True while an ad is on screen. goToMain refuses to leave while it is set, so a timer firing
   * during an ad does nothing until a countdown, click or dismiss clears it.
   */
  private volatile boolean adShowing = false;
  /**
   * Read only by thirdCountDownCallback; onPause clears it after a third-party ad click, so the
   * countdown ending while the user is away does not jump.
   */
  private boolean autoJumpEnabled = true;

  /**
   * Written only by AdResultTask.deliverResult; when its adId matches the ad being shown and its
   * path is non-empty, the ad image loads from that local file.
   */
  private AdCacheManager.CachedAd cachedAd;

  @Override protected boolean needsBaseSetup() {
    return false;
  }
  public boolean isFirstLaunch() {
	return false;
  }



  /**
   * Passed as a whole to XXPermissions in onCreate; startup goes on whether these are granted or
   * denied.
   */
  private static final String[] REQUIRED_PERMISSIONS = {
          Manifest.permission.PACKAGE_USAGE_STATS,
          Manifest.permission.GET_TASKS,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.ACCESS_WIFI_STATE,
          Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.INTERNET,
          Manifest.permission.BLUETOOTH,
          Manifest.permission.WRITE_SYNC_SETTINGS,
          Manifest.permission.READ_SYNC_SETTINGS,
          Manifest.permission.ACCESS_WIFI_STATE,
          Manifest.permission.CHANGE_WIFI_STATE,
          Manifest.permission.ACCESS_NETWORK_STATE,
          Manifest.permission.CHANGE_NETWORK_STATE,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Looked up before any ad is shown, because every ad path and listener calls
    // setShouldStealEvent on it.
    adLayout = (AdLinearLayout) findViewById(R.id.splash_third_ad_container);
    startService(new Intent(SplashActivity.this, CoreService.class));
    // Registered before loading starts, so onLoadFinished is always called on this activity while
    // it lives.
    AppUsageTracker.getInstance().setListener(this);

    XXPermissions xxPermissions = XXPermissions.with(this);
    xxPermissions.permission(REQUIRED_PERMISSIONS);
    xxPermissions.constantRequest();
    // Both callbacks start the same loading, so a denied permission does not block the splash from
    // moving on.
    xxPermissions.request(new OnPermission() {
      @Override public void hasPermission(List<String> granted, boolean isAll) {
        Log.d("AAAA", "hasPermission "+granted+" isAll "+isAll);
        AppUsageTracker.getInstance().startLoading();
      }

      @Override public void noPermission(List<String> denied, boolean quick) {
        Log.d("AAAA", "noPermission "+denied+" quick "+quick);
        AppUsageTracker.getInstance().startLoading();
      }
    });
  }

  @Override public void onBackPressed() {
    // the splash screen cannot be left with the back key
    return;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches from the singleton tracker so a late load result cannot call onLoadFinished on a
    // finished activity.
    AppUsageTracker.getInstance().setListener((AppUsageTracker.OnLoadFinishedListener) null);
    if (adResultTask != null) {
      // cancel(true) lets the task be interrupted, and the isCancelled check in deliverResult
      // stops a late result from being stored.
      adResultTask.cancel(true);
      adResultTask = null;
    }
    if (initTask != null) {
      // cancel(false) lets a running preload finish rather than interrupting it mid-write.
      initTask.cancel(false);
      initTask = null;
    }
  }

  @Override
  public void onLoadFinished() {
    // The wait is the fixed screen time minus the time loading already took. For example, a load
    // of 1200 ms gives 3500 - 1200 = 2300 ms before jumpRunnable runs, and a load of 4000 ms gives
    // -500, so goToMain runs at once.
    if (isFirstLaunch()) {
      long nextMove = guideDuration - AppUsageTracker.getInstance().getLastLoadDuration();
      if (nextMove > 0) {
        ThreadUtils.postDelayed(new Runnable() {
          @Override public void run() {
            goToGuide();
          }
        }, nextMove);
      } else {
        goToGuide();
      }
    } else {
      long nextMove = splashDuration - AppUsageTracker.getInstance().getLastLoadDuration();
      if (nextMove > 0) {
        // Cancels any earlier post first, so only one jumpRunnable is pending at a time.
        ThreadUtils.cancel(jumpRunnable);
        ThreadUtils.postDelayed(jumpRunnable, nextMove);
      } else {
        goToMain();
      }
    }
  }

  private void goToGuide() {
    Intent intent = new Intent(this, GuideScrollActivity.class);
    applyLaunchExtras(intent);
    startActivity(intent);
    finish();
  }

  /**
   * The single runnable that every path posts, cancels or runs; ThreadUtils.cancel can only remove
   * it because the same instance is used each time.
   */
  Runnable jumpRunnable = new Runnable() {
    @Override
    public void run() {
      goToMain();
    }
  };

  private void goToMain() {
    // All three conditions must hold. A call made while an ad shows or before loading ends is
    // simply dropped, and a later post of jumpRunnable is needed to leave.
    if (!destroyed && AppUsageTracker.getInstance().isLoaded() && !adShowing) {
      Intent intent = new Intent(this, MainActivity.class);
      applyLaunchExtras(intent);
      if (clickToInstallAds != null) {
        intent.putExtra("CLICK_TO_INSTALL_ADS_KEY", clickToInstallAds);
      }
      startActivity(intent);
      finish();
    }
  }

  /**
   * Copies the parts of the launch intent that MainActivity or the guide needs, chosen by the
   * launch action; the catch block lets a malformed launch intent still open the next screen.
   */
  private void applyLaunchExtras(Intent intent) {
    Intent launchIntent = getIntent();
    String action = launchIntent.getAction();
    try {
      if ("RED_ENVELOPE_PUSH_ACTION".equals(action)) {
        intent.setAction("RED_ENVELOPE_PUSH_ACTION");
        intent.putExtra(
                "ACTIVITY_END_TIME",
                launchIntent.getLongExtra("ACTIVITY_END_TIME", 0)
        );
        intent.putExtra(
                "ACTIVITY_ID",
                launchIntent.getStringExtra("ACTIVITY_ID")
        );

        //如果是从red envelope通知栏弹出这个页面则进行统计
        if (launchIntent.getIntExtra("ACTIVITY_FROM_TYPE", 0) == 2) {
          StubReporter.reportEvent(this.getApplicationContext(), "function5.0", "notify_redicon");
        }

      } else if("ACTION_EXECUTE_POWER_SAVE".equals(action) ||
          "ACTION_SHOW_SETTING".equals(action)){
        intent.setAction(action);
      } else if ("jump_to_game_action".equals(action)) {
          intent.setAction(action);
          intent.putExtra("game_url",
              launchIntent.getStringExtra("game_url"));
      } else {
        // With no known action, only this one marker extra is forwarded, and only when it carries
        // exactly this value.
        if (launchIntent.getIntExtra("intent_from_consume_noti", 0) == 123321) {
          intent.putExtra("intent_from_consume_noti", 123321);
        }
      }
    } catch (Exception e) {
      // Nothing to do.
    }

  }

  /**
   * The delayed jumpRunnable acts as a timeout if no ad appears; once onAdPresent sets adShowing,
   * that post reaches goToMain and does nothing.
   */
  public void showBaiduAd() {
    final ViewGroup splashContainer = (ViewGroup) findViewById(R.id.splash_third_ad_container);
    BaiduSplashAd splashAd = new BaiduSplashAd(this, splashContainer,
        baiduAdListener, "YOUR_BAIDU_SPLASH_AD_ID", true);
    ThreadUtils.postDelayed(jumpRunnable, 2000);
  }

  private void showGdtAd() {
    // Posts no timer of its own; leaving depends on gdtAdListener, whose onNoAD falls back and
    // whose dismiss and click jump.
    final ViewGroup splashContainer = (ViewGroup) findViewById(R.id.splash_third_ad_container);
    SplashAD splashAD = new SplashAD(this, splashContainer, "YOUR_GDT_APP_ID",
        "YOUR_GDT_SPLASH_POS_ID", gdtAdListener, 3000);
  }

  /**
   * Used after the third-party ads fail or are turned off: it shows the manifest's self ad by
   * adsType, taking the first download item for type 2, and otherwise just leaves after 2000 ms.
   */
  private void showFallbackAd() {
    if (adsManifest != null) {
      if (adsManifest.adsType == 1) {
        showSelfDisplayAd(adsManifest, true);
      } else if (adsManifest.adsType == 2){
        if (adsManifest.selfDownloadApps == null) {
          ThreadUtils.postDelayed(jumpRunnable, 2000);
        } else {
          AdsManifest.SelfDownloadItem item = adsManifest.selfDownloadApps.get(0);
          showSelfDownloadAd(item, true);
        }
      } else {
        ThreadUtils.postDelayed(jumpRunnable, 2000);
      }
    }
  }

  /**
   * Receives the ad manifest. With adSwitch on, the self ads come first and third-party ads are
   * tried only for type 2 with no download list; with adSwitch off, third-party ads come first and
   * showFallbackAd is the last resort.
   */
  Converter<AdsManifest, Void> manifestCallback = new Converter<AdsManifest, Void>() {
    @Override
    public Void convert(AdsManifest manifest) {
      if (!destroyed) {
        // Stored so the listeners' failure handlers and showFallbackAd can choose a next ad later.
        adsManifest = manifest;
        // Load third-Party ad
        ThreadUtils.cancel(jumpRunnable);

        if (manifest.adSwitch) {
          if (manifest.adsType == 1) {
            showSelfDisplayAd(manifest, false);
          } else if (manifest.adsType == 2) {
            if (manifest.selfDownloadApps == null) {
              if (manifest.showBaidu) {
                showBaiduAd();
              } else if (manifest.showGDT) {
                showGdtAd();
              } else {
                ThreadUtils.postDelayed(jumpRunnable, 2000);
              }
            } else {
              AdsManifest.SelfDownloadItem item = manifest.selfDownloadApps.get(0);
              showSelfDownloadAd(item, false);
            }
          } else {
            ThreadUtils.postDelayed(jumpRunnable, 2000);
          }
        } else {
          if (manifest.showBaidu) {
            showBaiduAd();
          } else if (manifest.showGDT) {
            showGdtAd();
          } else {
            showFallbackAd();
          }
        }
      }
      return null;
    }
  };

  /**
   * Cancels the pending post and runs the jump at once; it still leaves only if goToMain's
   * conditions hold.
   */
  public void jumpNow() {
    ThreadUtils.cancel(jumpRunnable);
    jumpRunnable.run();
  }

  /**
   * Counts down from the ad's showTime, one step per second. For 5000 ms it shows 5, 4, 3, 2, 1,
   * then at 0 clears adShowing and posts jumpRunnable. Integer division means 2500 shows 2, 1,
   * then 0 before the jump.
   */
  Converter<Integer, Void> selfCountDownCallback = new Converter<Integer, Void>() {
    @Override public Void convert(final Integer millis) {
      if (!destroyed) {
        if (millis <= 0) {
          // count down finish!!
          adShowing = false;
          ThreadUtils.post(jumpRunnable);
        } else {
          countDownText.setText(getString(R.string.self_ads_count_down, millis / 1000));
          ThreadUtils.postDelayed(new Runnable() {
            @Override public void run() {
              selfCountDownCallback.convert(millis - 1000);
            }
          }, 1000);
        }
      }
      return null;
    }
  };

  /**
   * Same stepping as selfCountDownCallback, but the final jump is skipped when onPause has
   * disabled autoJumpEnabled after a third-party ad click.
   */
  Converter<Integer, Void> thirdCountDownCallback = new Converter<Integer, Void>() {
    @Override public Void convert(final Integer millis) {
      if (!destroyed) {
        if (millis <= 0) {
          // count down finish!!
          adShowing = false;
          if (autoJumpEnabled) {
            ThreadUtils.post(jumpRunnable);
          }
        } else {
          countDownText.setText(getString(R.string.self_ads_count_down, millis / 1000));
          ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
              thirdCountDownCallback.convert(millis - 1000);
            }
          }, 1000);
        }
      }
      return null;
    }
  };

  //如果去下载页面则直接结束开屏
  @Override
  protected void onPause() {
    super.onPause();
    // A third-party ad click sets clickedThirdAd, and leaving for that ad's page shows up as a
    // pause, so the countdown must not jump meanwhile.
    if (clickedThirdAd) {
      autoJumpEnabled = false;
    }
  }

  //如果去下载页面则直接结束开屏
  @Override
  protected void onResume() {
    super.onResume();
    // Coming back after a third-party ad click skips the rest of the countdown and leaves at once.
    if (clickedThirdAd) {
      adShowing = false;
      jumpNow();
    }
  }

  SplashADListener gdtAdListener = new SplashADListener() {
    @Override public void onADDismissed() {
      adShowing = false;
      jumpNow();
    }

    // Falls back only if a manifest has arrived, since showFallbackAd reads it.
    @Override public void onNoAD(int i) {
      if(!destroyed && adsManifest != null) showFallbackAd();
    }

    @Override public void onADPresent() {
      if(!destroyed) {
        // The ad is up, so the splash timeout is dropped; this listener's dismiss or click will
        // jump instead.
        ThreadUtils.cancel(jumpRunnable);
        adShowing = true;
        adLayout.setShouldStealEvent(false);
        StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "3rd_gdt_show");
      }
    }

    @Override public void onADClicked() {
      adShowing = false;
      StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "3rd_gdt_click");
      jumpNow();
    }

    @Override public void onADTick(long l) {
    }
  };

  /**
   * Set by the third-party click handler below and read by onPause and onResume.
   */
  private boolean clickedThirdAd = false;
  BaiduSplashListener baiduAdListener = new BaiduSplashListener() {
    @Override public void onAdPresent() {
      if (!destroyed) {
        adShowing = true;
        adLayout.setShouldStealEvent(false);
        // Uses the counter view from the third-party layout; countDownText is reassigned here
        // because the self ad paths point it at a different view.
        countDownText = (TextView) findViewById(R.id.tv_3rd_counter_down);
        countDownText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            adShowing = false;
            ThreadUtils.cancel(jumpRunnable);
            jumpRunnable.run();
          }
        });
        countDownText.setVisibility(View.VISIBLE);
        // Starts a fixed five-second countdown: 5, 4, 3, 2, 1, then the jump.
        thirdCountDownCallback.convert(5000);
        StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "3rd_baidu_show");
      }
    }

    @Override public void onAdDismissed() {
    }

    // Tries the other third-party ad before the manifest's self fallback; the pending timeout is
    // cancelled because the next path schedules its own.
    @Override public void onAdFailed(String s) {
      if (!destroyed && adsManifest != null) {
        ThreadUtils.cancel(jumpRunnable);
        if (adsManifest.showGDT) {
          showGdtAd();
        } else {
          showFallbackAd();
        }
      }
    }

    @Override public void onAdClicked() {
      StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "3rd_baidu_click");
      clickedThirdAd = true;
    }
  };


  private InitTask initTask;
  private AdResultTask adResultTask;

  /**
   * Rebuilds the ad cache in the background; any exception is swallowed so a failed preload never
   * disturbs the splash.
   */
  class InitTask extends AsyncTask<Void, Void, Void> {
    private InitTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        AdCacheManager manager = new AdCacheManager(BatteryDoctorApplication.getInstance());
        manager.preload();
      } catch (Exception e) {
      }
      return null;
    }
  }

  /**
   * Shows the manifest's self display ad. A 2000 ms jumpRunnable guards the image load, and a
   * successful load cancels it and starts the countdown from item.showTime. An empty imageUrl
   * leaves at once.
   */
  public void showSelfDisplayAd(final AdsManifest manifest, final boolean isDefault) {
    final AdsManifest.SelfDisplayItem item = manifest.selfDisplayItem;
    ViewStub ads_viewstub = (ViewStub) findViewById(R.id.viewstub_self_ads_wrapper);
    // A ViewStub can be inflated only once, so only one self ad view can be set up per activity.
    ads_viewstub.inflate();
    adCaption = (TextView) findViewById(R.id.tv_self_ads_caption);
    adBackground= (ImageView) findViewById(R.id.iv_self_ads_background);
    countDownText = (TextView) findViewById(R.id.tv_counter_down);
    adSubCaption = (TextView) findViewById(R.id.tv_self_ads_sub_caption);
    selfAdWrapper = (RelativeLayout) findViewById(R.id.rl_self_ads_wrapper);
    adFlag = (TextView) findViewById(R.id.tv_ad_flag);
    adFlag.setVisibility(View.GONE);
    adLayout.setShouldStealEvent(false);

    if (TextUtils.isEmpty(item.imageUrl)) {
      ThreadUtils.post(jumpRunnable);
    } else {
      ThreadUtils.postDelayed(jumpRunnable, 2_000);
      String url = item.imageUrl;
      boolean cacheLoaded = false;
      if (cachedAd != null) {
        // A cached copy counts only if it belongs to this same ad id and has a path; the "file:"
        // prefix makes the loader read it locally.
        if (cachedAd.adId == item.adId && !TextUtils.isEmpty(cachedAd.path)) {
          url = "file:" + cachedAd.path;
          cacheLoaded = true;
        }
      }
      // Copied into a final local so the image listener can tell whether a failure came from the
      // cached file.
      final boolean fromCache = cacheLoaded;
      ImageLoader.with(this).load(url).into(adBackground, new ImageLoadListener() {
        @Override public void onLoadSuccess() {
          if(!destroyed) {
            if (isDefault) {
              StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "default_show");
            } else {
              StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "ad_page_show", String.valueOf(item.adId));
            }
            if (item.show_urls != null) {
              for (String url : item.show_urls) {
                StubReporter.reportName(url);
              }
            }
            // Marked as showing before the timeout is cancelled, so a jumpRunnable that is already
            // running cannot leave during the ad.
            adShowing = true;
            ThreadUtils.cancel(jumpRunnable);
            countDownText.setVisibility(View.VISIBLE);
            // The caption bar is shown only when both title and subtitle are present; otherwise
            // only the image shows.
            if (TextUtils.isEmpty(item.pageTitle) || TextUtils.isEmpty(item.pageSubTitle)) {
              selfAdWrapper.setVisibility(View.GONE);
            } else {
              selfAdWrapper.setVisibility(View.VISIBLE);
              adCaption.setText(item.pageTitle);
              adSubCaption.setText(item.pageSubTitle);
            }
            selfCountDownCallback.convert(item.showTime);
          }
        }

        @Override public void onLoadFailed() {
          // the cached image is broken, refresh the cache
          if(fromCache){
            // A broken cached file triggers a new preload; the splash still leaves through the
            // 2000 ms timeout already posted.
            startInitTask();
          }
        }
      });
      // The counter doubles as a skip button: it clears adShowing so that the synchronous jump is
      // not refused.
      countDownText.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          adShowing = false;
          ThreadUtils.cancel(jumpRunnable);
          jumpRunnable.run();
        }
      });
      if (!TextUtils.isEmpty(item.redirectUrl)) {
        // The image is clickable only when there is a redirect target.
        adBackground.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (isDefault) {
              StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "advert", "default_click");
            } else {
              StubReporter.reportEvent(SplashActivity.this.getApplicationContext(), "ad_page_click", String.valueOf(item.adId));
            }
            if (item.click_urls != null) {
              for (String url : item.click_urls) {
                StubReporter.reportName(url);
              }
            }
            ThreadUtils.cancel(jumpRunnable);
            adShowing = false;
            // jumpNow opens MainActivity and finishes the splash when loading is done, then the ad
            // page is started on top of it.
            jumpNow();
            // splashType 1 opens the target in TaobaoExplorerActivity, given the API level check;
            // any other type uses LudashiBrowserActivity.
            if (item.splashType == 1 && Build.VERSION.SDK_INT >= 14) {
              startActivity(TaobaoExplorerActivity.createIntent(item.redirectUrl, item.zoneId, false, false));
            } else {
              startActivity(LudashiBrowserActivity.createIntent(item.redirectUrl, false));
            }
          }
        });
      }
    }
  }

  /**
   * Same flow as showSelfDisplayAd, for a manifest download item: a 2000 ms timeout around the
   * image load, a countdown from showTime on success, and a click that starts or reuses a download
   * and then leaves.
   */
  private void showSelfDownloadAd(final AdsManifest.SelfDownloadItem item, final boolean isDefault) {
    ViewStub ads_viewstub = (ViewStub) findViewById(R.id.viewstub_self_ads_wrapper);
    ads_viewstub.inflate();
    downloadAdIcon = (ImageView) findViewById(R.id.download_ads_icon);
    adCaption = (TextView) findViewById(R.id.download_ads_caption);
    adBackground = (ImageView) findViewById(R.id.iv_self_ads_background);
    countDownText = (TextView) findViewById(R.id.tv_counter_down);
    adSubCaption = (TextView) findViewById(R.id.download_ads_sub_caption);
    selfAdWrapper = (RelativeLayout) findViewById(R.id.download_ads_wrapper);
    // Hidden until the image loads, and then shown only when both appName and appDesc are present.
    selfAdWrapper.setVisibility(View.GONE);
    adFlag = (TextView) findViewById(R.id.tv_ad_flag);
    adFlag.setVisibility(View.GONE);
    View btn_download = findViewById(R.id.btn_download);

    if (TextUtils.isEmpty(item.imageUrl)) {
      ThreadUtils.post(jumpRunnable);
    } else {
      ThreadUtils.postDelayed(jumpRunnable, 2_000);
      String url = item.imageUrl;
      boolean cacheLoaded = false;
      if (cachedAd != null) {
        if (cachedAd.adId == item.adId && !TextUtils.isEmpty(cachedAd.path)) {
          url = "file:" + cachedAd.path;
          cacheLoaded = true;
        }
      }
      final boolean fromCache = cacheLoaded;
      ImageLoader.with(this).load(url).skipMemoryCache().centerCrop().into(adBackground, new ImageLoadListener() {
        @Override public void onLoadSuccess() {
          if(!destroyed) {
            ThreadUtils.cancel(jumpRunnable);
            if (isDefault) {
              StubReporter.reportEvent(SplashActivity.this, "advert", "default_show");
            } else {
              StubReporter.reportEvent(SplashActivity.this, "ad_down_show", String.valueOf(item.adId));
            }
            countDownText.setVisibility(View.VISIBLE);
            adShowing = true;
            if (TextUtils.isEmpty(item.appName) || TextUtils.isEmpty(item.appDesc)) {
              selfAdWrapper.setVisibility(View.GONE);
            } else {
              selfAdWrapper.setVisibility(View.VISIBLE);
              adCaption.setText(item.appName);
              adSubCaption.setText(item.appDesc);
            }
            selfCountDownCallback.convert(item.showTime);
          }
        }

        @Override public void onLoadFailed() {
          // the cached image is broken, refresh the cache
          if(fromCache){
            startInitTask();
          }
        }
      });
      countDownText.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          adShowing = false;
          ThreadUtils.cancel(jumpRunnable);
          jumpRunnable.run();
        }
      });
      if (!TextUtils.isEmpty(item.appIcon)) {
        ImageLoader.with(this).load(item.appIcon).skipMemoryCache().fitCenter().into(downloadAdIcon,
            new ImageLoadListener() {
              @Override public void onLoadSuccess() {
              }

              @Override public void onLoadFailed() {
              }
            });
      }
      adLayout.setShouldStealEvent(false);
      final View.OnClickListener listener = new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (isDefault) {
            StubReporter.reportEvent(SplashActivity.this, "advert", "default_click");
          } else {
            StubReporter.reportEvent(SplashActivity.this, "ad_down_click", String.valueOf(item.adId));
          }
          ThreadUtils.cancel(jumpRunnable);
          // A finished task (status 200) whose saved path exists is not downloaded again; its path
          // goes to MainActivity through clickToInstallAds.
          DownloadTask task = DownloadTaskManager.getTask(item.appPackageName);
          if (task != null && task.getStatusCode() == 200 && DeviceUtils.pathExists(task.getEtag())) {
            clickToInstallAds = task.getEtag();
          } else {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setApkName(item.appDesc);
            downloadInfo.setSavePath(item.appMd5);
            downloadInfo.setMd5(item.appName);
            downloadInfo.setUrl(item.appUrl);
            // The download starts, and the toast shows, only when a positive expected size is
            // known; either way the splash then leaves.
            if (item.appSizeBype > 0) {
              downloadInfo.setExpectedSize(item.appSizeBype);
              downloadInfo.setFileName(item.appIcon);
              downloadInfo.setPackageName(item.appPackageName);
              DownloadTaskManager.startDownload(downloadInfo, true, true);
              String text = getString(R.string.ads_download_start, item.appName);
              Toast.makeText(SplashActivity.this, text, Toast.LENGTH_LONG).show();
            }
          }
          adShowing = false;
          jumpNow();
        }
      };
      // Without an appUrl there is nothing to download, so the root and the button get no click
      // handler.
      if (!TextUtils.isEmpty(item.appUrl)) {
        findViewById(R.id.rl_ads_root).setOnClickListener(listener);
        if (btn_download != null) {
          btn_download.setOnClickListener(listener);
        }
      }
    }
  }

  /**
   * Carries a CachedAd to the activity. onPostExecute runs on the main thread, and a cancelled
   * task never overwrites the activity's cachedAd.
   */
  class AdResultTask extends AsyncTask<Void, Void, Void> {
    SplashActivity activity;
    AdCacheManager.CachedAd cachedAd;

    @Override
    protected Void doInBackground(Void... params) {
      return doInBackgroundTask(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      deliverResult(aVoid);
    }

    protected Void doInBackgroundTask(Void... params) {
      return null;
    }

    protected void deliverResult(Void data) {
      if (!isCancelled()) {
        activity.cachedAd = cachedAd;
      }
    }
  }

  /**
   * Replaces initTask with a new task each call, so onDestroy only cancels the latest one. From
   * HONEYCOMB on, it runs on the thread pool rather than the serial default executor.
   */
  private void startInitTask() {
    initTask = new InitTask();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      initTask.execute();
    }
  }

}
