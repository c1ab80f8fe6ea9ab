package unnamed;

import android.content.Context;

/** Reads whether mobile data is on: 1 on, 0 off, -1 when the device can't tell. */
public abstract class BaseDataChecker {
    protected Context context;

    public BaseDataChecker(Context context) {
        this.context = context;
    }

    public abstract int isMobileDataEnabled();
}
