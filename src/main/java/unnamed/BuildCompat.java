/*
 * Flag that is 0 on SDK level 10 or lower, otherwise 1.
 */
package unnamed;

import android.os.Build;

public class BuildCompat {
    public static final int modernSdkFlag = Build.VERSION.SDK_INT <= 10 ? 0 : 1;
}
