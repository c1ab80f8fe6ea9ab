/*
 * Holds one static prepare hook whose body is empty, so calling it does nothing.
 */
package unnamed;

import android.content.Context;

public class DialogUtils {
	public static void prepare(Context context) {
	}
}
