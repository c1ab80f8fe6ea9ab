/*
 * Takes percent*0.3 percent of since, capped at 3 percent and at least 1 when percent is positive:
 * since 1000 with percent 5 gives 15.
 */
package unnamed;

public class TimeUtil {
    private static final String tag = TimeUtil.class.getSimpleName();

    public static long scaleByPercent(long since, int percent) {

        float ratio = percent * 0.3f;
        if (ratio > 3f) {
            ratio = 3f;
        }

        long fix = (long) (ratio * since) / 100;
        if (percent > 0 && fix <= 1L)
            fix = 1L;
        return fix;
    }
}
