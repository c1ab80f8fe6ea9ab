// Stand-in for the ak ad engine (not served): one native app ad. The stand-in loader never
// returns any, so no instance exists at run time.
package com.ak.android.engine.nav;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public interface NativeAd {
    int getAPPStatus();

    JSONObject getAPPInfo();

    JSONObject getContent();

    int getProgress();

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view);
}
