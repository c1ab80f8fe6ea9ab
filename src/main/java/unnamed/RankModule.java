/*
 * Contract for one named module whose JSON goes into a rank request.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 单个模块
 */
public interface RankModule {
    String getModuleName();

    boolean handleResponse(boolean success, JSONObject data);

    JSONObject toJson();
}
