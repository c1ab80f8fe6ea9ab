package com.taotao.mobilesafe.opti.powerctl.base.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;

/**
 * First-launch guide. It has no pages of its own yet: it goes on to the main screen with the
 * launch action and extras the splash handed it.
 */
public class GuideScrollActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
