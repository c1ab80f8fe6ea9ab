package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Keeps the splash ad images on local storage so a splash can show one without a download.
 */
public class AdCacheManager {
    private final File dir;

    public AdCacheManager(Context context) {
        dir = new File(context.getCacheDir(), "splash_ads");
    }

    /** Readies the cache: makes the folder and drops files left broken by a failed write. */
    public void preload() {
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.length() == 0) {
                    file.delete();
                }
            }
        }
    }

    /** One ad image on local storage. */
    public static class CachedAd {
        public int adId;
        public String path;
    }
}
