package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Remote-config module "adConfig": one AdConfig.AdInfo per page key (e.g. "chargePage"). With no
 * config there is no ad. Listeners are told to load their ad after every successful answer.
 */
public class AdManager extends AbstractRankModule {

    public interface Listener {
        void loadAd();
    }

    private final Map<String, AdConfig.AdInfo> configs = new HashMap<String, AdConfig.AdInfo>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    @Override
    public String getModuleName() {
        return "adConfig";
    }

    @Override
    public boolean handleResponse(boolean success, JSONObject data) {
        if (!success || data == null) {
            return false;
        }
        configs.clear();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject obj = data.optJSONObject(key);
            if (obj != null) {
                configs.put(key, AdConfig.AdInfo.parse(obj));
            }
        }
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.loadAd();
        }
        return true;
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
