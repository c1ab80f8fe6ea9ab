// Stand-in for the ak ad engine's entry point (not served): hands out loaders that answer "no
// ads" and keeps the download listener, which no download ever reaches.
package com.ak.android.shell;

import android.content.Context;

import com.ak.android.engine.download.ApkListener;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

public class AKAD {
    private static ApkListener apkListener;

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace space) {
        return new NativeAdLoader(listener, space);
    }

    public static void setApkListener(Context context, ApkListener listener) {
        apkListener = listener;
    }
}
