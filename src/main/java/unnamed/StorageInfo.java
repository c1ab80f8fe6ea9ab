/*
 * Reports partition sizes in bytes as block size times block count from StatFs, for example 4096 ×
 * 1000000 = 4096000000. An empty path or any failure yields 0.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public class StorageInfo {
    public static long getPartitionSize(String path) {
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                final StatFs partition = new StatFs(path);
                final long blockSize = partition.getBlockSize();
                final long blockCount = partition.getBlockCount();
                size = blockSize * blockCount;
            } catch (Throwable t) {
            }
        }
        return size;
    }

    public static long getExternalStorageSize() {
        long size = 0;
        try {
            // Measures the partition that holds the primary external storage directory. Errors
            // while getting that path also give 0.
            size = getPartitionSize(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
        }
        return size;
    }
}
