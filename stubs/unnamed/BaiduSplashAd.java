// Stand-in for the Baidu ad SDK's splash ad (not served): there is no ad service here, so every request
// answers "no ad" through onAdFailed, posted to the main thread as the SDK would.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BaiduSplashAd {
    public BaiduSplashAd(Activity activity, ViewGroup container, final BaiduSplashListener listener,
                         String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }
}
