package com.taotao.mobilesafe.opti.powerctl.mode;

import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;

/**
 * Base of the mode setting screens (auto low-battery and night modes) and the trash cleaner.
 */
public class ModeActivity extends BaseActivity {
}
