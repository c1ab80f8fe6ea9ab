package com.taotao.mobilesafe.opti.powerctl.base.ui.opti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taotao.mobilesafe.opti.powerctl.newui.activity.MainOptActivity;

/**
 * Target of the "one-key optimize" launcher shortcut: opens the optimize screen and goes away.
 */
public class OptimizeOnLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainOptActivity.class));
        finish();
    }
}
