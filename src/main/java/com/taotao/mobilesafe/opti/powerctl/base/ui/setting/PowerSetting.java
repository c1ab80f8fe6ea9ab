/*
 * Shows and edits the power-related settings, stored in DefaultPrefs. onCreate inflates the
 * layout, and initViews caches every row and label in fields, sends their taps to the single
 * onClick and sets the toggle icons from stored values. onResume re-reads the switch labels, the
 * low-power percent and the quiet-time range each time the screen comes back, so changes made in
 * the sub-screens appear. onClick either flips a preference in place (charge screen, float ball)
 * or opens a sub-activity. On non-MIUI devices, turning the float ball on passes usage-stats and
 * overlay checks, then two dialogs and onActivityResult, before the service starts and the switch
 * is stored true.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.floatball.FloatBallService;
import com.taotao.mobilesafe.opti.powerctl.newui.activity.ChargeNotifyActivity;

import java.util.List;

import unnamed.DefaultPrefs;
import unnamed.StubReporter;

public class PowerSetting extends BaseActivity implements View.OnClickListener {
	private NewTitleBar titleBar;

    private View lowPowerNotify;
    private ImageView floatBallIcon;
    private ImageView chargeScreenIcon;
    private TextView lowPowerText;
    private TextView lowPowerTime;
    private ImageView floatBallArrow;
    private TextView floatBallDesc;

    private View chargeScreen;

    private View floatBall;
    private View chargeNotify;

    private TextView chargeNotifyDesc;
    
    private TextView chargeNotifyText;

    private TextView notiSwitchText;
    private TextView temperatureText;
    private View temperatureRow;
    private View newsPushRow;
    private View aboutRow;
    
    /**
     * Passed to startActivityForResult when opening the usage-access settings; onActivityResult
     * matches on it to resume the float-ball enable flow.
     */
    private static final int REQUEST_CODE_FOR_FLOAT_BALL = 10011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_setting_activity);
        // Set before any UI work, so this code is the result the caller gets whenever the activity
        // finishes, whether by the back button or otherwise.
        setResult(101);

        initViews();
    }

	/**
	 * Runs once from onCreate; onResume and onClick read the cached view fields, so they depend on
	 * this having run first.
	 */
	private void initViews() {
        /*
         * 设置标题
         */
        titleBar = (NewTitleBar) findViewById(R.id.setting_title_bar);
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleBar.setTitle(getString(R.string.p_setting_title));

        lowPowerNotify = findViewById(R.id.p_setting_low_power_notify);
        lowPowerNotify.setOnClickListener(this);
        
        lowPowerText = (TextView) findViewById(R.id.p_low_power_text);
        lowPowerTime = (TextView) findViewById(R.id.p_setting_low_power_time);
       
        chargeScreen = findViewById(R.id.p_setting_charge_screen);
        chargeScreen.setOnClickListener(this);
        chargeScreenIcon = (ImageView) findViewById(R.id.p_setting_charge_screen_icon);
       
        // A missing key reads as true, so the charge screen shows as on until the user turns it
        // off; onClick reads with the same default, keeping icon and toggle in step.
        boolean isOn = DefaultPrefs.getInstance().getBoolean(
                "sp_key_charging_switch",
                true);
        chargeScreenIcon.setSelected(isOn);
        
        // 悬浮球
        floatBall = findViewById(R.id.p_setting_float_ball);
        floatBall.setOnClickListener(this);

        floatBallIcon = (ImageView) findViewById(R.id.p_setting_float_ball_icon);
        floatBallArrow = (ImageView) findViewById(R.id.p_setting_float_ball_arrow);
        
        floatBallDesc = (TextView) findViewById(R.id.p_setting_float_ball_des);
        // On MIUI the float-ball row is not a toggle: the switch icon is hidden, an arrow is
        // shown, and the stored switch is never read, because a tap opens the app details settings
        // instead.
        if (com.taotao.mobilesafe.opti.powerctl.util.Utils.isMiui()) {
            floatBallIcon.setVisibility(View.INVISIBLE);
            floatBallArrow.setVisibility(View.VISIBLE);
            floatBallDesc.setText(R.string.p_setting_float_ball_describe1);
        } else {
            floatBallIcon.setVisibility(View.VISIBLE);
            floatBallArrow.setVisibility(View.INVISIBLE);
            floatBallDesc.setText(R.string.p_setting_float_ball_describe);

            // Reuses isOn with the same true default that onClick uses, so an unset key shows as
            // on and the first tap turns it off.
            isOn = DefaultPrefs.getInstance().getBoolean(
                    "sp_key_float_ball_switch",
                    true);
            floatBallIcon.setSelected(isOn);
        }

        // 充电通知
        chargeNotify = findViewById(R.id.p_setting_charge_notify);
        chargeNotify.setOnClickListener(this);
        chargeNotifyDesc = (TextView) findViewById(R.id.charge_notify_desc);
        
        chargeNotifyText = (TextView) findViewById(R.id.p_charge_notify_text);

        // 通知栏、电池温度、新闻推送、关于
        findViewById(R.id.noti_switch).setOnClickListener(this);
        notiSwitchText = (TextView) findViewById(R.id.p_noti_switch_text);
        temperatureRow = findViewById(R.id.p_setting_battery_temperature);
        temperatureRow.setOnClickListener(this);
        temperatureText = (TextView) findViewById(R.id.p_battery_temperature_text);
        newsPushRow = findViewById(R.id.p_setting_news_push);
        newsPushRow.setOnClickListener(this);
        aboutRow = findViewById(R.id.p_setting_about_row);
        aboutRow.setOnClickListener(this);
    }

    /**
     * Text and color both follow isOpen; the low-power and charge-notify rows repeat this logic
     * inline.
     */
    private void showSwitchState(TextView view, boolean isOpen) {
        view.setText(isOpen ? R.string.p_setting_opened : R.string.p_setting_closed);
        view.setTextColor(Color.parseColor(isOpen ? "#61c55f" : "#c8c8c8"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate so that values edited in the activities opened
        // from onClick show when the user returns.
        readNotifySwitch();
        refreshLowPowerState();
        
        readTemperatureNotifySwitch();
        
        refreshReserved1();
        
        refreshChargeNotifyState();

        refreshReserved2();
    }

	private void refreshReserved1() {
	}

    private void refreshChargeNotifyState() {
		// Defaults to true, like the low-power switch, while the notification and temperature
		// switches default to false.
		boolean isOpen = DefaultPrefs.getInstance().getBoolean("sp_key_charging_full_switch", true);
		if(isOpen){
			chargeNotifyText.setText(R.string.p_setting_opened);
			chargeNotifyText.setTextColor(Color.parseColor("#61c55f"));
		}else{
			chargeNotifyText.setText(R.string.p_setting_closed);
			chargeNotifyText.setTextColor(Color.parseColor("#c8c8c8"));
		}
		
		// Missing keys read as 0; ChargeNotifyActivity writes these keys.
		int beginHour = DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_BEGIN_HOUR", 0);
		int beginMin = DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_BEGIN_MIN", 0);
		int endHour = DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_END_HOUR", 0);
		int endMin = DefaultPrefs.getInstance().getInt("SP_KEY_NO_CHARGE_NOTIFY_END_MIN", 0);
		
		// Each field is zero-padded to two digits, e.g. begin 7:05 and end 22:30 give "07:05" and
		// "22:30"; with nothing stored both ends read "00:00".
		chargeNotifyDesc.setText(getString(R.string.p_setting_notify_time2, String.valueOf(String.format("%02d",beginHour) + ":" + String.format("%02d",beginMin)), String.valueOf(String.format("%02d",endHour) + ":" + String.format("%02d",endMin))));
	}

    private void readNotifySwitch() {
        showSwitchState(notiSwitchText, DefaultPrefs.getInstance().getBoolean("sp_key_notity_switch", false));
    }

	/**
	 * 读取低电量提醒开关状态
	 */
	private void refreshLowPowerState() {
		boolean isOpen = DefaultPrefs.getInstance().getBoolean("sp_key_low_power_notify_switch", true);
		if(isOpen){
			lowPowerText.setText(R.string.p_setting_opened);
			lowPowerText.setTextColor(Color.parseColor("#61c55f"));
			// The percent line shows only while the reminder is on, but its text below is updated
			// in either case.
			lowPowerTime.setVisibility(View.VISIBLE);
		}else{
			lowPowerText.setText(R.string.p_setting_closed);
			lowPowerText.setTextColor(Color.parseColor("#c8c8c8"));
			lowPowerTime.setVisibility(View.GONE);
		}
		// Falls back to 30 when unset, so the description shows "30%".
		int percent = DefaultPrefs.getInstance().getInt("sp_key_low_power_notify_value", 30);
		lowPowerTime.setText(getString(R.string.p_setting_low_power_notification_discribe, String.valueOf(percent) + "%"));
	}
	
	private void readTemperatureNotifySwitch() {
        showSwitchState(temperatureText, DefaultPrefs.getInstance().getBoolean("sp_key_battery_temperature_notify_switch", false));
	}

	private void refreshReserved2() {
	}

	@Override
    public void onClick(View v) {
        // A separate if, outside both else-if chains below, and matched by id where the others
        // compare view references; a view that matches nothing does nothing.
        if (v.getId() == R.id.noti_switch) {
        	startActivity(new Intent(this, NotiBarSettingActivity.class));
        }
        if (v == chargeScreen) {
            boolean isOn = DefaultPrefs.getInstance().getBoolean(
                    "sp_key_charging_switch",
                    true);
            // The new value is the negation of the stored one (default true) and is written at
            // once; the event is reported only when switching off, e.g. stored true becomes false
            // and "screenlock_off" is sent.
            chargeScreenIcon.setSelected(!isOn);

            DefaultPrefs.getInstance().putBoolean("sp_key_charging_switch", !isOn);
            if(isOn) {
            	StubReporter.reportEvent(getApplicationContext(), "function5.0", "screenlock_off");
            }
        } else if (v == floatBall) {
            if (com.taotao.mobilesafe.opti.powerctl.util.Utils.isMiui()) {
                Intent intent = com.taotao.mobilesafe.opti.powerctl.util.Utils
                        .getAppDetailsSettingsIntent(this);
                // If no settings intent can be built, the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                boolean isOn = DefaultPrefs.getInstance().getBoolean(
                        "sp_key_float_ball_switch",
                        true);
                // Turning off needs no permission: icon, preference and service are all updated
                // immediately.
                if(isOn) {
                    floatBallIcon.setSelected(!isOn);
                    DefaultPrefs.getInstance().putBoolean(
                            "sp_key_float_ball_switch",
                            !isOn);
                    stopService(new Intent(this, FloatBallService.class));
                } else {
                	// 统计
                	StubReporter.reportEvent(getApplicationContext(), "function5.0", "ball_on");
                	
                    // From Lollipop on, usage-stats access is checked first, then overlay
                    // permission; if either is missing, a dialog is shown and the icon and
                    // preference stay off until the dialog or onActivityResult sets them. Below
                    // Lollipop the service starts with no checks.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    	if(com.taotao.mobilesafe.opti.powerctl.util.Utils.hasUsageStatsPermission(getApplicationContext())) {
                    		if(hasOverlayPermission()) {
                        		startService(new Intent(this, FloatBallService.class));
                                floatBallIcon.setSelected(!isOn);
                                DefaultPrefs.getInstance().putBoolean(
                                        "sp_key_float_ball_switch",
                                        !isOn);
                        	} else {
                        		showPermissionDialog();
                        	}
                    	} else {
                    		showSettingsDialog();
                    	}
                    } else {
                		startService(new Intent(this, FloatBallService.class));
                        floatBallIcon.setSelected(!isOn);
                        DefaultPrefs.getInstance().putBoolean(
                                "sp_key_float_ball_switch",
                                !isOn);
                	}
                }
            }
        }
        // A second chain, independent of the toggle chain above, for rows that only open another
        // screen.
        if (v == chargeNotify) {
            startActivity(new Intent(this, ChargeNotifyActivity.class));
        } else if (v == lowPowerNotify) {
        	startActivity(new Intent(this, LowPowerNotifiSetting.class));
        } else if (v == temperatureRow) {
            startActivity(new Intent(this, BatteryTemperatureNotificaiton.class));
        } else if (v == newsPushRow) {
            startActivity(new Intent(this, NewsPushSettingActivity.class));
        } else if (v == aboutRow) {
            startActivity(new Intent(this, SettingAbout.class));
        }
    }
    
    private boolean hasOverlayPermission() {
    	// Checks the overlay permission by name through XXPermissions.
    	return XXPermissions.isHasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW");
    }
    
    /**
     * Used once usage access is granted but overlay permission is not. The right button asks
     * XXPermissions for the permission, and only a callback reporting all granted starts the
     * service and stores the switch as true; on refusal everything stays off. The dialog is
     * dismissed right after the request is made, without waiting for the callback.
     */
    private void showPermissionDialog() {
    	final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_normal_app_download);
		dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XXPermissions.with(PowerSetting.this)
				.permission("android.permission.SYSTEM_ALERT_WINDOW")
				.request(new OnPermission(){
					@Override
				    public void hasPermission(List<String> permissions, boolean all) {
				    	// all is true only when every requested permission was granted; there is
				    	// just one here.
				    	if (all) {
				    		startService(new Intent(PowerSetting.this, FloatBallService.class));
				            // Written true directly rather than toggled, since this path only ever
				            // turns the ball on.
				            DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
				            floatBallIcon.setSelected(true);
				    	}
				    }
					
					@Override
				    public void noPermission(List<String> permissions, boolean quick) {
				    }
				});
				
				dialog.dismiss();
			}
		});
		dialog.setTitle(R.string.can_not_open_glassball);
		((Button)dialog.findViewById(R.id.btn_left)).setText(R.string.no_need);
		((Button)dialog.findViewById(R.id.btn_right)).setText(R.string.goto_setting);
		((TextView)dialog.findViewById(R.id.dialog_factory_msg)).setText(R.string.reason_why_can_not_open_glassbar_2);
		dialog.show();
    }
    
    /**
     * Used when usage-stats access is missing. The right button opens the usage-access settings
     * for a result so onActivityResult can continue the checks; if no intent is available or
     * starting it throws, the service is started and the switch turned on at once, skipping the
     * overlay check.
     */
    private void showSettingsDialog() {
    	final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_normal_app_download);
		dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = com.taotao.mobilesafe.opti.powerctl.util.Utils.getUsageAccessSettingsIntent(getApplicationContext());
				if (intent != null) {
					try{
						// The request code sends control back to onActivityResult when the user
						// leaves the settings screen.
						startActivityForResult(intent, REQUEST_CODE_FOR_FLOAT_BALL);
					}catch(Throwable t){
						t.printStackTrace();
                		// Reached when the settings screen cannot be launched; the ball is enabled
                		// anyway instead of leaving the user stuck.
                		startService(new Intent(PowerSetting.this, FloatBallService.class));
                        DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                        floatBallIcon.setSelected(true);
					}
				} else {
					startService(new Intent(PowerSetting.this, FloatBallService.class));
	                DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
	                floatBallIcon.setSelected(true);
				}  
				dialog.dismiss();
			}
		});
		dialog.setTitle(R.string.can_not_open_glassball);
		((Button)dialog.findViewById(R.id.btn_left)).setText(R.string.no_need);
		((Button)dialog.findViewById(R.id.btn_right)).setText(R.string.goto_setting);
		((TextView)dialog.findViewById(R.id.dialog_factory_msg)).setText(R.string.reason_why_can_not_open_glassbar);
		dialog.show();
    }
    
    /**
     * 处理从悬浮球设置界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; both permissions are checked again. If usage access is
        // still missing nothing happens and the switch stays off; if only overlay permission is
        // missing, the overlay dialog follows.
        if(requestCode == REQUEST_CODE_FOR_FLOAT_BALL) {
        	if(com.taotao.mobilesafe.opti.powerctl.util.Utils.hasUsageStatsPermission(getApplicationContext())) {
        		if(hasOverlayPermission()) {
                	startService(new Intent(this, FloatBallService.class));
                    DefaultPrefs.getInstance().putBoolean("sp_key_float_ball_switch", true);
                    floatBallIcon.setSelected(true);
                } else {
                	showPermissionDialog();
                }
            }
        }
    }

}
