package unnamed;

import org.json.JSONObject;

/**
 * Remote-config module "popConfig" for the main page: "mainPagePop" (PopConfig.PopPageConfig)
 * and "mainPagePopView" (PopConfig.EntryConfig).
 */
public class PopConfigManager extends ConfigModule<PopConfigManager.Listener> {

    public interface Listener {
        void onConfigUpdated();
    }

    @Override
    public String getModuleName() {
        return "popConfig";
    }

    @Override
    protected Object parse(String key, JSONObject obj) {
        if ("mainPagePop".equals(key)) {
            return PopConfig.PopPageConfig.parse(obj);
        }
        return "mainPagePopView".equals(key) ? PopConfig.EntryConfig.parse(obj) : null;
    }

    @Override
    protected void announce(Listener listener) {
        listener.onConfigUpdated();
    }
}
