// Stand-in for the GDT ad SDK's splash listener (com.qq.e.ads.splash, not served): the callbacks SplashActivity takes.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
