/*
 * Single-method callback that hands back one JSON object.
 */
package app.net.callbacks;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject data);
}
