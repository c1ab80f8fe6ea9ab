/*
 * Process-wide static flags for a guide; marking it shown also clears its pending state.
 */
package unnamed;

public class GuideFlags {

    private static final String tag = GuideFlags.class.getSimpleName();
    private static boolean guidePending = false;
    private static boolean guideShown = false;

    public static void markGuideShown() {
        guideShown = true;
        guidePending = false;
    }
}
