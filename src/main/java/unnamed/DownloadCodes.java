/*
 * Static classification of the integer status codes stored on jobs and records, plus a tag helper
 * for URLs.
 */
package unnamed;

public class DownloadCodes {
    public static int bufferSize = 16384;

    public static boolean isUnauthorized(int code) {
        return code == 490;
    }

    /**
     * True for 400–599, 10495, 10501–11000 and every negative code except -2, the default
     * resultCode of DownloadRecord.
     */
    public static boolean isRetryableError(int code) {
        return (code >= 400 && code < 600)
                || code == 10495
                || (code > 10500 && code <= 11000)
                || (code < 0 && code != -2);
    }

    /**
     * A code can match both this and isRetryableError; for example, -405 is negative and not -2.
     */
    public static boolean isPermanentError(int code) {
        return code == 468
                || code == 492
                || code == 488
                || code == 493

                || code == 487
                || code == -401
                || code == -402
                || code == -403
                || code == -404
                || code == -405
                || code == -408
                || code == -409
                || code == -411
        ;
    }

    /**
     * Besides 200–299, the range 1000–2000 inclusive also counts as success.
     */
    public static boolean isSuccessCode(int code) {
        return (code >= 200 && code < 300)
                || (code >= 1000 && code <= 2000);
    }

    public static boolean isPausedCode(int code) {
        return code == 193;
    }

    /**
     * Appends the fixed tag only when the url contains the host substring; otherwise tags is
     * returned unchanged.
     */
    public static String appendPicassoTag(String url, String tags) {
        StringBuilder builder = new StringBuilder(tags);
        if (url.contains("images.example")) {
            builder.append(",PICASSO@Vendor");
        }
        return builder.toString();
    }
}
