package com.taotao.mobilesafe.opti.powerctl.taobao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.DefaultPrefs2;

/**
 * Target of the desktop shortcut the Taobao pop page installs: opens the page saved with it
 * (sp_key_activity_url, sp_key_activity_zone_id) and closes.
 */
public class ActivityShortCutTransferActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = DefaultPrefs2.getStringPref(this, "sp_key_activity_url");
        if (!TextUtils.isEmpty(url)) {
            startActivity(TaobaoExplorerActivity.createIntent(url,
                    DefaultPrefs2.getStringPref(this, "sp_key_activity_zone_id"), false, false));
        }
        finish();
    }
}
