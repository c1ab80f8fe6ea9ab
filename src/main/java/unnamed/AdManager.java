package unnamed;

import org.json.JSONObject;

/**
 * Remote-config module "adConfig": one AdConfig.AdInfo per page key (e.g. "chargePage"). Listeners
 * load their ad after each answer.
 */
public class AdManager extends ConfigModule<AdManager.Listener> {

    public interface Listener {
        void loadAd();
    }

    @Override
    public String getModuleName() {
        return "adConfig";
    }

    @Override
    protected Object parse(String key, JSONObject obj) {
        return AdConfig.AdInfo.parse(obj);
    }

    @Override
    protected void announce(Listener listener) {
        listener.loadAd();
    }
}
