package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import android.os.Bundle;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;

/**
 * Rule page of the lucky-money activity: the page at extra "key_url" in the in-app browser.
 */
public class RuleActivity extends LudashiBrowserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ARG_URL, getIntent().getStringExtra("key_url"));
        getIntent().putExtra(ARG_TITLE, getString(R.string.lucky_money_rule_title));
        super.onCreate(savedInstanceState);
    }
}
