/*
 * Base RankModule whose toJson returns a new empty JSONObject and whose handleResponse always
 * returns false, leaving getModuleName to subclasses.
 */
package unnamed;

import org.json.JSONObject;

public abstract class AbstractRankModule implements RankModule {

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public boolean handleResponse(boolean success, JSONObject data) {
        return false;
    }
}
