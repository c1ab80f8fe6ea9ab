package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Text colours for the app's own notification layouts, taken from the system's notification text
 * appearances so they stay readable on the system's notification background. Without one, dark
 * decides the fallback: light text for a dark background, else dark text.
 */
public class ColorResolver {

    public static int getTitleColor(Context context, boolean dark) {
        return resolve(context, android.R.style.TextAppearance_StatusBar_EventContent_Title,
                dark ? Color.WHITE : Color.BLACK);
    }

    public static int getDescriptionColor(Context context, boolean dark) {
        return resolve(context, android.R.style.TextAppearance_StatusBar_EventContent,
                dark ? Color.LTGRAY : Color.DKGRAY);
    }

    private static int resolve(Context context, int style, int fallback) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
