/*
 * Static device and storage helpers. They hash strings to hex, check network and Wi-Fi state,
 * measure free space on internal or external storage, read the first signer hash of an APK
 * archive, and format byte counts as text. isSpaceShort picks external storage when it is mounted
 * and internal storage otherwise. Both free-space methods go through pathExists and StatFs and
 * return kilobytes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();
    private static final char[] HEX_DIGITS = "".toCharArray();

    /**
     * Digests the string's default-charset bytes and returns them as hex; if the digest algorithm
     * is not available the input is returned unchanged.
     */
    public static String hashString(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(str.getBytes());
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Each byte becomes two characters, high nibble first: for byte 0x3A the table is indexed at 3
     * and then at 10. The result is always twice the array length.
     */
    public static String toHexString(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            r.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            r.append(HEX_DIGITS[data[i] & 0xF]);
        }
        return r.toString();
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isAvailable();
    }

    /**
     * size is in bytes, so the free kilobytes are multiplied by 1024 before comparing; for
     * example, 2048 KB free means any size above 2097152 counts as short.
     */
    public static boolean isSpaceShort(Context context, long size) {
        if (isExternalStorageMounted())
            return (size > 1024 * getExternalAvailableKb(context));
        else
            return (size > 1024 * getInternalAvailableKb(context));
    }

    /**
     * Measures the filesystem holding the app's cache directory parent; it falls back to 1024 KB
     * when that path is missing.
     */
    public static long getInternalAvailableKb(Context context) {
        long available = 1024;
        File internalStorage = context.getCacheDir();
        String parentPath = internalStorage.getParent();
        if (pathExists(parentPath)) {
            StatFs statfs = new StatFs(parentPath);
            @SuppressWarnings("deprecation")
            long block = statfs.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableblock = statfs.getAvailableBlocks();
            // Block size times free blocks gives bytes, then /1024 gives kilobytes; 4096-byte
            // blocks with 1000 free give 4000.
            available = block * availableblock / 1024;
        }
        return available;
    }

    public static long getExternalAvailableKb(Context context) {
        long available;
        if (isExternalStorageMounted()) {
            File sdcard = Environment.getExternalStorageDirectory();
            if (pathExists(sdcard.getPath())) {
                StatFs statfs = new StatFs(sdcard.getPath());
                @SuppressWarnings("deprecation")
                long block = statfs.getBlockSize();
                @SuppressWarnings("deprecation")
                long availableblock = statfs.getAvailableBlocks();
                available = block * availableblock / 1024;
            } else {
                // The path is missing even though storage reports mounted: 1024 KB is returned as
                // a fallback.
                available = 1024;
            }
        } else {
            // With no external storage, the maximum long is returned; isSpaceShort never reaches
            // this branch, because it checks the mount state first.
            available = Long.MAX_VALUE;
        }
        return available;
    }

    /**
     * check path
     *
     * @param path path
     * @return true if path exists
     */
    public static boolean pathExists(final String path) {
        if (TextUtils.isEmpty(path))
            return false;
        return new File(path).exists();
    }

    /**
     * is extternal storage mounted?
     *
     * @return extternal storage mount state
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Returns null when the archive cannot be parsed or has no signatures; otherwise it returns
     * the uppercase hex digest of the first signature only.
     */
    public static String getApkSignatureMd5(Context context, String path) {
        String md5Sign = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (packageInfo != null && packageInfo.signatures != null) {
            Signature sign = (packageInfo.signatures.length > 0) ? packageInfo.signatures[0] : null;
            if (sign != null)
                md5Sign = MD5.hexdigest(sign.toByteArray()).toUpperCase();
        }
        return md5Sign;
    }

    /**
     * True when either side is null or empty, or when both are equal, so only two different
     * non-empty strings give false.
     */
    public static boolean isEqualOrEmpty(final String oldStr, final String newStr) {
        return newStr == null || oldStr == null || "".equals(newStr) || ""
                .equals(oldStr) || newStr.equals(oldStr);
    }


    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        // Only the active network is checked, so Wi-Fi that is connected but not active gives
        // false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 转换文件大小
     *
     * @param fileS 文件字节长度
     */
    public static String formatFileSize(long fileS, boolean isDecimal) {
        String fileSizeString = "";
        // Zero and negative sizes give an empty string rather than "0".
        if (fileS <= 0) {
            return fileSizeString;
        }

        // The thresholds are 1024, 1024², and 1024³ bytes; for example, 500 bytes gives "500",
        // with no unit added.
        if (fileS < 1024) {
            fileSizeString = fileS + "";
        } else if (fileS < 1048576) {
            fileSizeString = String.format("", toKilobytes(fileS));
        } else if (fileS < 1073741824) {
            fileSizeString = String.format("", toMegabytes(fileS));
        } else {
            fileSizeString = String.format("", toGigabytes(fileS));
        }

        // With isDecimal set, every ".0" in the text is removed, not only a trailing one.
        if (isDecimal && fileSizeString.contains(".0"))
            fileSizeString = fileSizeString.replace(".0", "");
        return fileSizeString;
    }

    /**
     * Converts File length to megabytes
     *
     * @param length File length bytes
     * @return megabytes
     */
    public static float toMegabytes(long length) {
        return length / 1024f / 1024f;
    }

    /**
     * Converts File length to kilobytes
     *
     * @param length File length bytes
     * @return kilobytes
     */
    public static float toKilobytes(long length) {
        return (float) length / 1024f;
    }

    /**
     * Converts File length to gigabytes
     *
     * @param length File length bytes
     * @return gigabytes
     */
    public static float toGigabytes(long length) {
        return length / 1024f / 1024f / 1024f;
    }
}
