/*
 * Callback for loaded app items and refresh requests, plus the inherited progress callbacks.
 */
package unnamed;

import java.util.ArrayList;

public interface AppListListener extends ProgressListener {

    void onAppsLoaded(ArrayList<ModeItem> data);

    void onRefresh();
}
