// Stand-in for the Baidu ad SDK's splash listener (not served): the callbacks SplashActivity takes.
package unnamed;

public interface BaiduSplashListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClicked();
}
