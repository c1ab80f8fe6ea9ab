package com.taotao.mobilesafe.opti.powerctl.taobao;

import android.content.Intent;

import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;

/**
 * The Taobao promotion pages (main-page entry, charge-screen banner, splash, push, desktop
 * shortcut): the in-app browser, also carrying the promotion's zone id (extra ARG_ZONE_ID).
 */
public class TaobaoExplorerActivity extends LudashiBrowserActivity {
    public static final String ARG_ZONE_ID = "ARG_ZONE_ID";

    /**
     * fromPush: opened from a notification (own task). Every caller passes false for the last
     * argument, which changes nothing.
     */
    public static Intent createIntent(String url, String zoneId, boolean fromPush, boolean reserved) {
        Intent intent = createIntent(TaobaoExplorerActivity.class, url, fromPush);
        intent.putExtra(ARG_ZONE_ID, zoneId);
        return intent;
    }
}
