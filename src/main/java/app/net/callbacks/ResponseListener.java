/*
 * Success and failure callbacks, each given the parsed JSON body and the raw HTTP response.
 */
package app.net.callbacks;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public interface ResponseListener {
    void onSuccess(JSONObject data, HttpResponse response);
    void onFailure(JSONObject data, HttpResponse response);
}
