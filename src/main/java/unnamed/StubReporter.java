/*
 * Both reporting methods ignore their arguments and do nothing.
 */
package unnamed;

import android.content.Context;

public class StubReporter {

    public static void reportEvent(Context ctx, String category, String event) {

    }
    public static void reportName(String name) {

    }
}
