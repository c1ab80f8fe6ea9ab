package unnamed;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write downloads to: the primary shared storage and any other
 * volume that holds an app-specific folder.
 */
public class StorageVolumes {

    public static class StorageVolume {
        public String path;
        public boolean emulated;
        public boolean writable;
    }

    /**
     * One entry per volume, primary first. The volume root is the part of the app folder's path
     * before "/Android/data".
     */
    public static List<StorageVolume> getVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int end = path.indexOf("/Android/data");
            StorageVolume volume = new StorageVolume();
            volume.path = end > 0 ? path.substring(0, end) : path;
            volume.emulated = i == 0 && Environment.isExternalStorageEmulated();
            volume.writable = new File(volume.path).canWrite();
            volumes.add(volume);
        }
        return volumes;
    }

    public static File getPrimaryVolume() {
        return Environment.getExternalStorageDirectory();
    }
}
