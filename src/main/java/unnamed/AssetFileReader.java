package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bundled data files under assets/, and tells whether a network is up.
 */
public class AssetFileReader {

    public static InputStream open(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    public static InputStream openStream(Context context, String name) throws IOException {
        return open(context, name);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
