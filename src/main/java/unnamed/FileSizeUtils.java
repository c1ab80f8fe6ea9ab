package unnamed;

public class FileSizeUtils {

    /**
     * Converts long value of bytes into a float value of Kilobytes.
     */
    public static float toKilobytes(long bytes) {
        return bytes / (1024.0f);
    }

    /**
     * Converts long value of bytes into a long value of whole Megabytes.
     */
    public static long toWholeMegabytes(long bytes) {
        // This uses integer division and truncates. For example, 1,572,864 bytes gives 1.
        return bytes / (1024 * 1024);
    }

    /**
     * Converts long value of bytes into a float value of Megabytes.
     */
    public static float toMegabytes(long bytes) {
        return bytes / (1024 * 1024f);
    }

    /**
     * Converts long value of bytes into a float value of Gigabytes.
     */
    public static float toGigabytes(long bytes) {
        return bytes / (1024 * 1024 * 1024f);
    }

    /**
     * 格式化文件大小,由字节转换成单位
     * 
     * @param sizeInBytes 文件大小
     * @param trimZero 是否去掉 ".0"
     * @return 格式化后的文件大小
     */
    public static String formatSize(long sizeInBytes, boolean trimZero) {

        String formattedString;

        // Zero and negative sizes print as "0.00B" with two decimals, unlike the other branches.
        // Sizes under 1024 print as whole bytes.
        if (sizeInBytes <= 0) {
            formattedString = "0.00B";
        } else if (sizeInBytes < 1024) {
            formattedString = sizeInBytes + "B";
        } else if (sizeInBytes < (1024 * 1024)) {
            // For example, 1536 gives "1.5K" and 5,242,880 gives "5.0M". trimZero turns "5.0M"
            // into "5M".
            formattedString = String.format("%.1fK", toKilobytes(sizeInBytes));
        } else if (sizeInBytes < (1024 * 1024 * 1024)) {
            formattedString = String.format("%.1fM", toMegabytes(sizeInBytes));
        } else {
            formattedString = String.format("%.1fG", toGigabytes(sizeInBytes));
        }

        // replace drops every ".0" in the string, not just a trailing one.
        if (trimZero && sizeInBytes > 0 && formattedString.contains(".0")) {
            return formattedString.replace(".0", "");
        }

        return formattedString;
    }
}
