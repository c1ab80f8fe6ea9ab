package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A remote-config module whose answer holds one config per key. A successful answer replaces the
 * configs and is announced to the listeners; with no config there is nothing to show.
 */
public abstract class ConfigModule<L> extends AbstractRankModule {
    private final Map<String, Object> configs = new HashMap<String, Object>();
    private final List<L> listeners = new ArrayList<L>();

    /** The config for key, or null to skip it. */
    protected abstract Object parse(String key, JSONObject obj);

    protected abstract void announce(L listener);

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
            Object config = obj != null ? parse(key, obj) : null;
            if (config != null) {
                configs.put(key, config);
            }
        }
        for (L listener : new ArrayList<L>(listeners)) {
            announce(listener);
        }
        return true;
    }

    public Object getConfig(String key) {
        return configs.get(key);
    }

    public void addListener(L listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }
}
