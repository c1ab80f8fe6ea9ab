package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the bundled data files under assets/.
 */
public class AssetFileReader {

    public static InputStream open(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    public static InputStream openStream(Context context, String name) throws IOException {
        return open(context, name);
    }
}
