package com.taotao.mobilesafe.opti.powerctl.floatball;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.SplashActivity;

/**
 * Shows the floating ball, a small round overlay with the battery level, while the service runs
 * (sp_key_float_ball_switch); a tap opens the app. Stopping the service removes the ball.
 */
public class FloatBallService extends Service {
    private WindowManager windowManager;
    private TextView ball;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra("scale", 100);
            int level = intent.getIntExtra("level", 0) * 100 / (scale > 0 ? scale : 100);
            if (ball != null) {
                ball.setText(level + "%");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ball = new TextView(this);
        ball.setId(R.id.float_ball);
        ball.setBackgroundResource(R.drawable.float_ball_bg);
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(0xFFFFFFFF);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FloatBallService.this, SplashActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        try {
            windowManager.addView(ball, params);
        } catch (Exception e) {
            // no overlay permission: no ball
            ball = null;
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        if (ball != null) {
            windowManager.removeView(ball);
            ball = null;
        }
        super.onDestroy();
    }
}
