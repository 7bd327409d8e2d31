/*
 * Callback split into success and failure paths, each given the reply JSON.
 */
package app.net.callbacks;

import org.json.JSONObject;

public interface JsonResultListener {
    void onSuccess(JSONObject result);
    void onFailure(JSONObject result);
}
