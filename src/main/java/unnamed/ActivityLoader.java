/*
 * Wraps WithdrawApi calls for callers. It loads the online activity through
 * ThreadUtils.runInBackground and keeps the result in a static field, and it queues withdraw and
 * AlipayBindRequest modules through RemoteConfig.requestNormal.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class ActivityLoader {
    /**
     * Overwritten by every loadActivityAsync run, including with null when WithdrawApi finds no
     * valid, unexpired activity.
     */
    private static WithdrawApi.OnlineActivityInfo cachedActivity;

    public static void loadActivityAsync(final Context context, final Converter<WithdrawApi.OnlineActivityInfo, Void> callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                cachedActivity = WithdrawApi.loadActivity(context);
                if (callback != null) {
                    // The callback receives null when no activity was found, and runs on the
                    // thread that ThreadUtils.runInBackground uses.
                    callback.convert(cachedActivity);
                }
            }
        });
    }

    public static WithdrawApi.OnlineActivityInfo getCachedActivity() {
        return cachedActivity;
    }

    public static void submitWithdraw(final String account, final String name, final String amount, final Converter<JSONObject, Void> callback) {
        RemoteConfig.requestNormal(new WithdrawApi.WithdrawRequest(account, name, amount, new Converter<JSONObject, Void>() {
            @Override
            public Void convert(JSONObject data) {
                if (callback != null) {
                    callback.convert(data);
                }
                return null;
            }
        }));
    }

    public static void bindAlipay(final Converter<JSONObject, Void> callback) {
        RemoteConfig.requestNormal(new WithdrawApi.AlipayBindRequest(callback));
    }
}
