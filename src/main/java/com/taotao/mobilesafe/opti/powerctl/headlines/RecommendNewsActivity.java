package com.taotao.mobilesafe.opti.powerctl.headlines;

/**
 * The news list opened from the main screen's title bar.
 */
public class RecommendNewsActivity extends NewsActivity {
}
