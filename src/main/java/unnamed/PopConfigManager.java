package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote-config module "popConfig" for the main page: "mainPagePop" (PopConfig.PopPageConfig)
 * and "mainPagePopView" (PopConfig.EntryConfig). Listeners hear of every answer.
 */
public class PopConfigManager extends AbstractRankModule {

    public interface Listener {
        void onConfigUpdated();
    }

    private final Map<String, Object> configs = new HashMap<String, Object>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    @Override
    public String getModuleName() {
        return "popConfig";
    }

    @Override
    public boolean handleResponse(boolean success, JSONObject data) {
        if (success && data != null) {
            JSONObject pop = data.optJSONObject("mainPagePop");
            if (pop != null) {
                configs.put("mainPagePop", PopConfig.PopPageConfig.parse(pop));
            }
            JSONObject entry = data.optJSONObject("mainPagePopView");
            if (entry != null) {
                configs.put("mainPagePopView", PopConfig.EntryConfig.parse(entry));
            }
        }
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onConfigUpdated();
        }
        return success;
    }

    public Object getConfig(String key) {
        return configs.get(key);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
