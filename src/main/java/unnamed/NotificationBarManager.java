/*
 * Builds and posts the app's one ongoing battery notification from a singleton that lives for the
 * whole process. refresh reads battery and charge state and the notification preferences, and
 * picks either the shortcut layout or the four-slot switch layout. It keeps the switch broadcast
 * receiver registered only while the switch layout is in use, then calls updateNotification.
 * updateNotification builds the RemoteViews, draws the battery gauge icon and posts everything
 * under id 100000000. On SDK 18 and later it posts through the attached Service's startForeground,
 * and below that through NotificationManager. Code outside the service process reaches the
 * service-process instance through the binder named "_app_noti_mgr".
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;
import com.taotao.mobilesafe.opti.powerctl.base.ui.switchassist.SwitchAssitActivity;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;
import com.taotao.pctrl.notification.NotiBarSwitchReceiver;
import com.taotao.powersave.R;

import java.util.Random;

/**
 * Created lazily through getInstance. refresh sets barStyle, statusBarIndex and switchMask, and
 * updateNotification and the fill methods read them later. Until refresh runs, all three stay 0,
 * which means the shortcut layout, the first icon row and an empty switch mask.
 */
public class NotificationBarManager
{
  private static final String simpleClassName = NotificationBarManager.class.getSimpleName();
  private static volatile NotificationBarManager instance;
  /**
   * Fixed once per process when the class loads, in the range 0 to 29. It is used only as the
   * request code of contentPendingIntent.
   */
  private static final int randomRequestCode = new Random().nextInt(30);
  /**
   * Top inset, in pixels, between the icon's edge and the gauge fill. updateBatteryIcon subtracts
   * it together with bottomPadding from the usable fill height.
   */
  private int barPadding;
  /**
   * 0 selects the shortcut layout. Any other value selects the switch layout and keeps
   * switchReceiver registered.
   */
  private int barStyle;
  private BitmapDrawable batteryIcon;
  private int bottomPadding;
  private int descriptionColor;
  private int leftPadding;
  /**
   * The application instance, so the long-lived singleton never holds on to an activity.
   */
  private Context context = BatteryDoctorApplication.getInstance();
  /**
   * One PendingIntent, built in the constructor, serves both as the notification's content intent
   * and as the battery icon's click target.
   */
  private PendingIntent contentPendingIntent;
  private NotificationManager notificationManager = (NotificationManager)this.context.getSystemService("notification");
  private Paint paint = new Paint();
  private int rightPadding;
  /**
   * Set by attachService and cleared by detachService. On SDK 18 and later, updateNotification
   * shows nothing while this is null.
   */
  private Service service;
  /**
   * Row index into Utils.iconStyles, read from preferences with a default of 0. The battery level
   * then picks the column.
   */
  private int statusBarIndex;
  /**
   * Non-null exactly while the receiver is registered, and isSwitchReceiverRegistered relies on
   * that.
   */
  private NotiBarSwitchReceiver switchReceiver;
  /**
   * Bit mask of the switches shown in the switch layout. The default 15 sets bits 1, 2, 4 and 8,
   * which fillSwitchItem maps to Wi-Fi, mobile data, ringer and rotation.
   */
  private int switchMask;
  private int titleColor;

  /**
   * Private so that only getInstance creates it. It loads the gauge icon, paddings and text colors
   * once, so later refreshes reuse them instead of reading resources again.
   */
  private NotificationBarManager()
  {
    this.batteryIcon = ((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.p_noti_battery_icon));
    this.barPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.p_dp_6);
    this.bottomPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.p_dp_2);
    this.leftPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.p_dp_1);
    this.rightPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.p_dp_1);
    this.titleColor = ColorResolver.getTitleColor(this.context, true);
    this.descriptionColor = ColorResolver.getDescriptionColor(this.context, true);
    // A new task is needed to start an activity from a non-activity context.
    this.contentPendingIntent = PendingIntent.getActivity(this.context, randomRequestCode, new Intent(this.context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Sets the small icon area. While ActivityLoader has a cached activity, a tappable activity icon
   * replaces the battery gauge. Otherwise a fresh bitmap is drawn: a fill bar sized by level, with
   * the battery outline drawn over it.
   */
  private void updateBatteryIcon(RemoteViews paramRemoteViews, int level)
  {
    WithdrawApi.OnlineActivityInfo activityInfo;

    if ((activityInfo = ActivityLoader.getCachedActivity()) != null)
    {
      // This branch and the gauge branch below set the two icon views' visibilities the opposite
      // way round, so only one of them is shown.
      paramRemoteViews.setViewVisibility(R.id.battery_icon, 8);
      paramRemoteViews.setViewVisibility(R.id.noti_red_icon, 0);
      Intent localIntent = new Intent(BatteryDoctorApplication.getInstance(), SplashActivity.class);
      localIntent.setAction("RED_ENVELOPE_PUSH_ACTION");
      localIntent.putExtra("ACTIVITY_END_TIME", activityInfo.endTime);
      localIntent.putExtra("ACTIVITY_FROM_TYPE", 2);
      localIntent.putExtra("ACTIVITY_ID", activityInfo.activityId);
      localIntent.addFlags(805306368);
      // Based on the clock, so each build gets its own request code and PendingIntent, and an
      // older intent carrying another activity's extras is not reused. The int cast keeps only the
      // low 32 bits.
      int requestCode = (int)System.currentTimeMillis();
      paramRemoteViews.setOnClickPendingIntent(R.id.noti_red_icon, PendingIntent.getActivity(this.context, requestCode, localIntent, 134217728));
      return;
    }
    paramRemoteViews.setViewVisibility(R.id.battery_icon, 0);
    paramRemoteViews.setViewVisibility(R.id.noti_red_icon, 8);
    int width = this.batteryIcon.getBitmap().getWidth();
    int height = this.batteryIcon.getBitmap().getHeight();
    Bitmap bitmap;
    try
    {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    catch (Exception ex)
    {
      // Returning here leaves the gauge image and its click intent unset for this build.
      return;
    }
    Canvas canvas = new Canvas(bitmap);
    // Fraction of the bar to fill, clamped to at least 0.1 so a near-empty battery still shows a
    // sliver. For example, level 5 gives 0.05, which is raised to 0.1.
    float wm = 1.0F * level / 100;
    if (wm <= 0.1)
      wm = 0.1F;
    int pt = height - this.barPadding - this.bottomPadding;
    // n is the unfilled height above the bar. For example, with height 40, barPadding 6 and
    // bottomPadding 2, pt is 32. At level 50, n is 16, so the fill spans top 22 to bottom 38.
    float n = pt - wm * pt;
    // Levels above 20 get one fill color, and 20 or below get the other.
    if (level > 20)
      this.paint.setColor(Color.parseColor("#2fb920"));
    else
      this.paint.setColor(Color.parseColor("#ca532e"));
    float left = 0.0F + this.leftPadding;
    float top = n + this.barPadding;
    float right = width - this.rightPadding;
    float bottom = height - this.bottomPadding;
    // The fill goes down first and the outline bitmap is drawn on top of it, so the outline's
    // opaque pixels frame the bar. Swapping the two calls would paint the bar over the outline.
    canvas.drawRect(left, top, right, bottom, this.paint);
    canvas.drawBitmap(this.batteryIcon.getBitmap(), 0.0F, 0.0F, null);
    canvas.save();
    canvas.restore();
    paramRemoteViews.setImageViewBitmap(R.id.noti_battery, bitmap);
    paramRemoteViews.setOnClickPendingIntent(R.id.battery_icon, this.contentPendingIntent);
  }

  /**
   * Static so it works without the singleton. On SDK 18 and later, a non-service process asks the
   * service-process instance over the binder to cancel. Inside the service process on those
   * versions this method does nothing. Below SDK 18 it cancels id 100000000 directly.
   */
  public static void cancelNotification()
  {
    if (Build.VERSION.SDK_INT >= 18)
    {
      boolean remote = BatteryDoctorApplication.isServiceProcess();
      if (!remote)
      {
        IServerChannel channel = RemoteServiceLocator.getChannel();
        if (channel != null)
        {
          try
          {
            IBinder binder = channel.getService("_app_noti_mgr");
            if (binder != null)
            {
              IRemoteNotiBarManager remoteNotiBarManager = IRemoteNotiBarManager.Stub.asInterface(binder);
              if (remoteNotiBarManager != null)
                remoteNotiBarManager.cancelNotification();
            }
          }
          catch (RemoteException e)
          {
            // Remote failures are only logged, so callers never see them.
            e.printStackTrace();
          }
        }
      }
    }
    else
    {
      ((NotificationManager)BatteryDoctorApplication.getInstance().getSystemService("notification")).cancel(100000000);
    }
  }

  private String getPackageName()
  {
    return this.context.getPackageName();
  }

  private Resources getResources()
  {
    return this.context.getResources();
  }

  /**
   * In the service process it refreshes the local singleton. Anywhere else it forwards the request
   * over the "_app_noti_mgr" binder. If the channel, the binder or the interface is missing,
   * nothing happens.
   */
  public static void refreshFromService()
  {
    boolean remote = BatteryDoctorApplication.isServiceProcess();
    if (remote)
    {
      getInstance().refresh();
      return;
    }
    IServerChannel manager = RemoteServiceLocator.getChannel();
    if (manager != null)
      try
      {
        IBinder binder = manager.getService("_app_noti_mgr");
        if (binder != null)
        {
          IRemoteNotiBarManager remoteNotiBarManager = IRemoteNotiBarManager.Stub.asInterface(binder);
          if (remoteNotiBarManager != null)
            remoteNotiBarManager.refreshNotification();
        }
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
  }

  /**
   * Below SDK 18 the service goes to the foreground at once, with an empty Notification under id
   * 178907. That id is separate from the 100000000 that updateNotification posts under. On newer
   * SDKs only the reference is stored, and updateNotification calls startForeground later. Errors
   * from startForeground are swallowed.
   */
  public void attachService(Service service)
  {
    if ((service != null) && (Build.VERSION.SDK_INT < 18))
    {
      try
      {
        service.startForeground(178907, new Notification());
      }
      catch (Exception e)
      {
      }
    }
    this.service = service;
  }

  /**
   * Reverses attachService. The reference is cleared only after cancelNotification, so later
   * updates on SDK 18 and later post nothing.
   */
  public void detachService()
  {
    if ((this.service != null) && (Build.VERSION.SDK_INT < 18))
    {
      try
      {
        this.service.stopForeground(true);
      }
      catch (Exception e)
      {
      }
    }
    cancelNotification();
    this.service = null;
  }

  /**
   * Must run before updateNotification for the current preferences to apply. It reloads
   * statusBarIndex, barStyle and switchMask and brings the receiver into line with the style. The
   * switch layout gets a registered receiver and the shortcut layout none. If either piece of
   * battery state is missing, the notification is left unchanged.
   */
  public void refresh()
  {
    BatteryState batteryState = BatteryStatusManager.getBatteryState();
    ViewConfig chargeInfo = PowerStateManager.getBatteryInfo();
    this.statusBarIndex = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar", 0);
    this.barStyle = getNotiBarStyle();
    if (this.barStyle == 0)
    {
      if (isSwitchReceiverRegistered())
        unregisterSwitchReceiver();
    }else
    {
      if (!isSwitchReceiverRegistered())
        registerSwitchReceiver();
      this.switchMask = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set", 15);
    }
    if ((batteryState != null) && (chargeInfo != null))
      updateNotification(batteryState.health, chargeInfo, batteryState);
  }

    /**
     * Double-checked locking. The volatile field makes a published instance fully built before
     * another thread reads it without the lock.
     */
    public static NotificationBarManager getInstance()
    {
      if (instance != null)
        return instance;
      synchronized (NotificationBarManager.class)
      {
        if (instance == null)
          instance = new NotificationBarManager();
        return instance;
      }
    }


  /**
   * Reads the stored layout style. Its default comes from BuildCompat.modernSdkFlag, so a fresh
   * install's layout depends on that flag.
   */
  private int getNotiBarStyle()
  {
    return DefaultPrefs.getInstance().getInt("sp_key_noti_bar_style", BuildCompat.modernSdkFlag);
  }

    /**
     * Does nothing until the "sp_key_notity_switch" preference is true, and that preference
     * defaults to false. The content view comes from buildRemoteViews, which reads the battery
     * state again itself, so the viewConfig and batteryState arguments only gate the call here.
     */
    public void updateNotification(int level, ViewConfig viewConfig,BatteryState batteryState)
    {
      if ((viewConfig == null) || (batteryState == null))
        return;
      boolean enabled = DefaultPrefs.getInstance().getBoolean("sp_key_notity_switch", false);
      if (!enabled)
        return;
      Notification notification = new Notification();
      notification.flags = 32;
      notification.contentIntent = this.contentPendingIntent;
      notification.when = System.currentTimeMillis();
      notification.contentView = buildRemoteViews();
      // A level outside 0 to 100 falls back to column 80. For example, -1 shows the same small
      // icon as 80 percent.
      if ((level >= 0) && (level <= 100))
        notification.icon = Utils.iconStyles[statusBarIndex][level];
      else
        notification.icon = Utils.iconStyles[statusBarIndex][80];
      if (PowerUtils.isMeizuDevice())
        PowerUtils.setNotificationInternalApp(notification);
      // On SDK 18 and later, the notification appears only while a service is attached. Each call
      // to startForeground replaces the previous notification under the same id.
      if (Build.VERSION.SDK_INT >= 18)
      {
        if (this.service != null)
        {
          try
          {
            this.service.startForeground(100000000, notification);
          }
          catch (Exception e)
          {
          }
        }
      }
      else
      {
        try
        {
          this.notificationManager.notify(100000000, notification);
        }
        catch (Exception e)
        {
        }
      }
    }
  /**
   * The layout chosen depends on barStyle as last set by refresh. The gauge is drawn for either
   * layout, with health used as the fill level.
   */
  private RemoteViews buildRemoteViews()
  {
    BatteryState batteryState = BatteryStatusManager.getBatteryState();
    ViewConfig chargeInfo = PowerStateManager.getBatteryInfo();

    RemoteViews remoteViews;
    if (this.barStyle == 0)
    {
      remoteViews = new RemoteViews(getPackageName(), R.layout.notification_shortcut);
      fillShortcutViews(remoteViews, batteryState.health, chargeInfo, batteryState);
    }
    else
    {
      remoteViews = new RemoteViews(getPackageName(), R.layout.notification_switch);
      fillSwitchHeader(remoteViews, batteryState.health, batteryState);
    }
    updateBatteryIcon(remoteViews, batteryState.health);
    return remoteViews;
  }

    /**
     * Fills the shortcut layout. It writes the battery number, a description text, icons for call,
     * SMS, Wi-Fi and mobile state, and the power mode name. A tap on the right area opens
     * SwitchAssitActivity.
     */
    public RemoteViews fillShortcutViews(RemoteViews remoteViews, int health, ViewConfig viewConfig,BatteryState batteryState)
    {
      CharSequence description;
      SpannableStringBuilder bd;
      // Any plugType other than 125 takes the first branch: a full message at health 100,
      // otherwise a time estimate from getRate. plugType 125 shows the period text from
      // getTotalEnergy instead.
      if (batteryState.plugType != 125)
      {
        if (batteryState.health == 100)
        {
          PowerStateManager.getTotalEnergy();
          description = BatteryDoctorApplication.getInstance().getString(R.string.p_noti_full);
          remoteViews.setViewVisibility(R.id.noti_battery_type, 8);
        }
        else
        {
          long rate = PowerStateManager.getRate();
          CharSequence[] timeParts = Utils.splitMinutesSeconds(this.context, rate);
          Spanned spanned = Html.fromHtml(String.format(BatteryDoctorApplication.getInstance().getString(R.string.p_noti_charging_time), timeParts[0], timeParts[1]));
          bd = new SpannableStringBuilder();
          description = bd;
          bd.append(spanned);

          // The highlight offsets assume the formatted text puts the first value at index 2 and
          // the second value 2 characters after it. For example, if timeParts[0] is "12", the
          // spans cover 2 to 4 and then from 6 through the length of timeParts[1].
          bd.setSpan(new ForegroundColorSpan(BatteryDoctorApplication.getInstance().getResources().getColor(R.color.p_tab_text_green)), 2, timeParts[0].length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          Object secondSpan = new ForegroundColorSpan(BatteryDoctorApplication.getInstance().getResources().getColor(R.color.p_tab_text_green));
          int n = 4 + timeParts[0].length();
          int i1 = 4 + timeParts[0].length();
          bd.setSpan(secondSpan, n, i1 + timeParts[1].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          remoteViews.setViewVisibility(R.id.noti_battery_type, 0);
        }
      }
      else
      {
        long totalEnergy = PowerStateManager.getTotalEnergy();
        CharSequence[] timeParts = Utils.splitMinutesSeconds(this.context, totalEnergy);
        String str = String.format(BatteryDoctorApplication.getInstance().getString(R.string.p_noti_period), timeParts[0], timeParts[1]);
        bd = new SpannableStringBuilder();
        description = bd;
        bd.append(str);

        // Same scheme with the first value starting at index 5. For example, if timeParts[0] is
        // "3", the spans cover 5 to 6 and then from 8 through the length of timeParts[1].
        bd.setSpan(new ForegroundColorSpan(BatteryDoctorApplication.getInstance().getResources().getColor(R.color.p_tab_text_green)), 5, timeParts[0].length() + 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Object secondSpan = new ForegroundColorSpan(BatteryDoctorApplication.getInstance().getResources().getColor(R.color.p_tab_text_green));
        int n = 7 + timeParts[0].length();
        int i1 = 5 + timeParts[0].length() + 2;
        bd.setSpan(secondSpan, n, i1 + timeParts[1].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        remoteViews.setViewVisibility(R.id.noti_battery_type, 8);
      }
      remoteViews.setTextColor(R.id.noti_title, this.titleColor);
      remoteViews.setTextViewText(R.id.noti_cur_power, String.valueOf(health));
      remoteViews.setTextViewText(R.id.noti_des, description);
      remoteViews.setTextColor(R.id.noti_des, this.descriptionColor);
      int call = R.drawable.p_noti_call_on;
      int sms = R.drawable.p_noti_sms_on;
      // When darkMode is true, the call and SMS icons use the variants without the _on suffix.
      // Wi-Fi and mobile use their _on variants only when columns and rows are 0.
      if (viewConfig.darkMode)
      {
        call = R.drawable.p_noti_call;
        sms = R.drawable.p_noti_sms;
      }
      int wifi = R.drawable.p_noti_wifi;
      if (viewConfig.columns == 0)
        wifi = R.drawable.p_noti_wifi_on;
      int mobile = R.drawable.p_noti_mobile;
      if (viewConfig.rows == 0)
        mobile = R.drawable.p_noti_mobile_on;
      remoteViews.setImageViewResource(R.id.noti_call, call);
      remoteViews.setImageViewResource(R.id.noti_sms, sms);
      remoteViews.setImageViewResource(R.id.noti_wifi, wifi);
      remoteViews.setImageViewResource(R.id.noti_mobile, mobile);
      remoteViews.setTextViewText(R.id.noti_mode_name, new PowerModeManager().getNotificationText());
      Intent intent = new Intent(this.context, SwitchAssitActivity.class);
      // Request code 0 and flags 0 are shared with the "more" button in fillSwitchHeader. Both
      // build the same intent, so they resolve to the same PendingIntent.
      remoteViews.setOnClickPendingIntent(R.id.noti_right_area, PendingIntent.getActivity(this.context, 0, intent, 0));
      return remoteViews;
    }

    /**
     * Reuses the existing receiver object if there is one. The four actions match those that
     * fillSwitchButtons puts on each slot's broadcast.
     */
    public void registerSwitchReceiver()
    {
      if (this.switchReceiver == null)
        this.switchReceiver = new NotiBarSwitchReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("noti_bar_action_switch");
      intentFilter.addAction("noti_bar_action_switch1");
      intentFilter.addAction("noti_bar_action_switch2");
      intentFilter.addAction("noti_bar_action_switch3");
      // On SDK 33 and later the receiver is registered as not exported. This still works because
      // fillSwitchButtons restricts each broadcast to this app's package.
      if (Build.VERSION.SDK_INT >= 33)
        BatteryDoctorApplication.getInstance().registerReceiver(this.switchReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      else
        BatteryDoctorApplication.getInstance().registerReceiver(this.switchReceiver, intentFilter);
    }

    /**
     * Clearing the field afterwards lets refresh's isSwitchReceiverRegistered check register the
     * receiver again later.
     */
    public void unregisterSwitchReceiver()
    {
      BatteryDoctorApplication.getInstance().unregisterReceiver(this.switchReceiver);
      this.switchReceiver = null;
    }

    private boolean isSwitchReceiverRegistered()
    {
      return this.switchReceiver != null;
    }

    /**
     * Fills the header of the switch layout. A plugType of 125, or a level of 3, hides the
     * battery-type view. The header then shows health as the number, and the four slots are
     * filled.
     */
    private void fillSwitchHeader(RemoteViews remoteViews, int health, BatteryState mbs)
    {
      if (mbs.plugType != 125)
      {
        if (mbs.level == 3)
          remoteViews.setViewVisibility(R.id.noti_battery_type, 8);
        else
          remoteViews.setViewVisibility(R.id.noti_battery_type, 0);
      }
      else
      {
        remoteViews.setViewVisibility(R.id.noti_battery_type, 8);
      }
      remoteViews.setTextViewText(R.id.noti_cur_power, String.valueOf(health));
      fillSwitchButtons(remoteViews);
      Intent intent = new Intent(this.context, SwitchAssitActivity.class);
      remoteViews.setOnClickPendingIntent(R.id.noti_more, PendingIntent.getActivity(this.context, 0, intent, 0));
    }

    /**
     * A slot whose takeBit result is 0 is hidden, but it still gets its click intent. Each slot's
     * broadcast carries a flag from its own preference, with defaults 1, 2, 4 and 8 for slots 1 to
     * 4.
     */
    private void fillSwitchButtons(RemoteViews remoteViews)
    {
      int i = this.switchMask;
      // each of the four slots takes the next switch left in the mask
      for (int j = 1; j <= 4; j++)
      {
        int switchBit = StatusBarBits.takeBit(i);
        int switchViewId = getResources().getIdentifier("noti_switch" + j, "id", getPackageName());
        if (switchBit == 0)
          remoteViews.setViewVisibility(switchViewId, 8);
        else
        {
          remoteViews.setViewVisibility(switchViewId, 0);

          // XOR with all ones gives ~switchBit, so this clears the bit just shown. The next
          // takeBit call then moves on to the following switch instead of repeating it.
          i &= (0xFFFFFFFF ^ switchBit);
          fillSwitchItem(switchBit, remoteViews, j);
        }
        int switchFlag = 1;
        Intent intent = new Intent();
        if (j == 1)
        { switchFlag = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_1", 1);
          intent.setAction("noti_bar_action_switch");
        }else if (j == 2)
        {
          switchFlag = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_2", 2);
          intent.setAction("noti_bar_action_switch1");
        }else if (j == 3)
        {
          switchFlag = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_3", 4);
          intent.setAction("noti_bar_action_switch2");
        }else if (j == 4)
        {
          switchFlag = DefaultPrefs.getInstance().getInt("sp_key_noti_status_bar_set_status_4", 8);
          intent.setAction("noti_bar_action_switch3");
        }
        intent.setPackage(getPackageName());
        intent.putExtra("extra_switch_flag", switchFlag);
        // The slot number serves as the request code, which keeps the four PendingIntents
        // distinct, since their actions differ anyway. FLAG_UPDATE_CURRENT refreshes the
        // extra_switch_flag value on every rebuild.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, j, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(switchViewId, pendingIntent);
      }
    }

    /**
     * Sets the label, icon and label color of one slot from the switch bit and the live device
     * state that BatteryInfo reports. The label keeps the highlight color while the switch is on
     * and turns to the normal color when it is off.
     */
    private void fillSwitchItem(int switchBit, RemoteViews remoteViews, int slot)
    {
      CharSequence text;
      boolean flag = true;
      int iconNormal = 0;
      int layoutIconId = getResources().getIdentifier("noti_switch_icon" + slot, "id", getPackageName());
      int layoutNameId = getResources().getIdentifier("noti_switch_name" + slot, "id", getPackageName());
      BatteryInfo batteryInfo = BatteryInfo.BatteryMonitorFactory.create(this.context);
      int colorPressed = Color.parseColor("#2196f3");
      int colorNormal = Color.parseColor("#a8aab0");
      switch (switchBit)
      {
        case 1:
          text = getResources().getText(R.string.p_switch_wifi);
          if (batteryInfo.getWifiState() != 3)
            flag = false;
          if (flag)
          {
            iconNormal = R.drawable.p_wifi_open;
          }else
          {
            iconNormal = R.drawable.p_wifi_close;
            colorPressed = colorNormal;
          }
          break;
        case 2:
        {
          text = getResources().getText(R.string.p_switch_3G);
          boolean airplaneOn = batteryInfo.isAirplaneModeOn();
          boolean mobileNetworkAvailable = batteryInfo.isMobileNetworkAvailable();
          // Uses the non-short-circuit &, so all three checks run. The icon shows as on only when
          // the data state is 1, a mobile network is available and airplane mode is off.
          if (batteryInfo.getMobileDataState() == 1 & mobileNetworkAvailable & (!airplaneOn))
          {
            iconNormal = R.drawable.p_3g_open;
          }else
          {
            iconNormal = R.drawable.p_3g_close;
            colorPressed = colorNormal;
          }
          break;
        }
        case 4:
          text = getResources().getText(R.string.p_switch_ring);
          if (batteryInfo.isRingerOn())
          {
            iconNormal = R.drawable.p_vl_open;
          }else
          {
            iconNormal = R.drawable.p_vl_close;
            colorPressed = colorNormal;
          }
          break;
        case 8:
          text = getResources().getText(R.string.p_switch_rotation);
          if (batteryInfo.isAutoRotateOn())
          {
            iconNormal = R.drawable.p_src_open;
          }else
          {
            iconNormal = R.drawable.p_scr_close;
            colorPressed = colorNormal;
          }
          break;
        case 16:
        {
          int brightness = batteryInfo.getBrightness();
          iconNormal = brightnessIcon(brightness);
          text = getResources().getText(R.string.p_switch_br);
          // Brightness of -1 gets the auto icon and stays highlighted. Values from 0 to 25 are
          // shown in the normal color.
          if ((brightness != -1) && (brightness <= 25))
            colorPressed = colorNormal;
          break;
        }
        case 32:
          text = getResources().getText(R.string.p_switch_vb);
          if (batteryInfo.isVibrateOn())
          {
            iconNormal = R.drawable.p_vb_open;
          }else
          {
            iconNormal = R.drawable.p_vb_close;
            colorPressed = colorNormal;
          }
          break;
        case 64:
          text = getResources().getText(R.string.p_switch_gps);
          if (batteryInfo.isGpsEnabled())
          {
            iconNormal = R.drawable.p_gps_open;
          }else
          {
            iconNormal = R.drawable.p_gps_close;
            colorPressed = colorNormal;
          }
          break;
        case 128:
          text = getResources().getText(R.string.p_switch_syn);
          if (batteryInfo.isSyncEnabled())
          {
            iconNormal = R.drawable.p_syc_open;
          }else
          {
            iconNormal = R.drawable.p_syn_close;
            colorPressed = colorNormal;
          }
          break;
        case 256:
        {
          int bluetoothState = batteryInfo.getBluetoothState();
          // Bluetooth counts as on for state 12 or 11. Every other state shows the closed icon.
          boolean bluetoothOn = (bluetoothState == 12) || (bluetoothState == 11);
          text = getResources().getText(R.string.p_switch_bt);
          if (bluetoothOn)
          {
            iconNormal = R.drawable.p_bt_open;
          }else
          {
            iconNormal = R.drawable.p_bt_close;
            colorPressed = colorNormal;
          }
          break;
        }
        case 512:
          text = getResources().getText(R.string.p_switch_st);
          // The screen-timeout slot never changes its label color, so it always stays highlighted.
          iconNormal = screenTimeoutIcon(batteryInfo.getScreenOffTimeout());
          break;
        case 1024:
          text = getResources().getText(R.string.p_switch_air);
          if (batteryInfo.isAirplaneModeOn())
          {
            iconNormal = R.drawable.p_air_open;
          }else
          {
            iconNormal = R.drawable.p_air_close;
            colorPressed = colorNormal;
          }
          break;
        default:
          // An unknown bit gets empty text, icon 0 and color 0.
          text = "";
          colorPressed = 0;
          break;
      }

      remoteViews.setTextViewText(layoutNameId, text);
      remoteViews.setImageViewResource(layoutIconId, iconNormal);
      remoteViews.setTextColor(layoutNameId, colorPressed);
    }

  /**
   * Matches only the exact values 15, 30, 60, 120, 300 and 600. Any other value, including one in
   * a different unit, gets the "never" icon.
   */
  private int screenTimeoutIcon(int timeout)
  {
    if (timeout == 15)
      return R.drawable.p_st_15s;
    if (timeout == 30)
      return R.drawable.p_st_30s;
    if (timeout == 60)
      return R.drawable.p_st_1m;
    if (timeout == 120)
      return R.drawable.p_st_2m;
    if (timeout == 300)
      return R.drawable.p_st_5m;
    if (timeout == 600)
      return R.drawable.p_st_10m;
    return R.drawable.p_st_never;
  }

  /**
   * -1 keeps the auto icon. Otherwise the value is bucketed by upper bound, so 60 gets the 75 icon
   * and 100 gets the 100 icon. Anything above 100 also falls back to auto.
   */
  private int brightnessIcon(int brightness)
  {

    int iconNormal = R.drawable.p_br_auto;
    if (brightness != -1) {
      if (brightness <= 25)
        iconNormal = R.drawable.p_br_25;
      else if (brightness <= 50)
        iconNormal = R.drawable.p_br_50;
      else if (brightness <= 75)
        iconNormal = R.drawable.p_br_75;
      else if (brightness <= 100)
        iconNormal = R.drawable.p_br_100;
    }
    return iconNormal;
  }

  /**
   * Removes the notification without clearing service. On SDK 18 and later it leaves the
   * foreground, and below that it cancels id 100000000 directly, so a later updateNotification can
   * show it again.
   */
  public void stopForegroundNotification() {
    if (Build.VERSION.SDK_INT >= 18) {
      if (this.service != null) {
        try {
          this.service.stopForeground(true);
        } catch (Exception ex) {
        }
      }
    }else
    ((NotificationManager)BatteryDoctorApplication.getInstance().getSystemService("notification")).cancel(100000000);
  }
}
