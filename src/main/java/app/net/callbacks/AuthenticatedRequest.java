/*
 * Adds an HTTP method, an auth flag and a result handler that takes the parsed JSON and the raw
 * response.
 */
package app.net.callbacks;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import app.model.types.HttpMethod;

public interface AuthenticatedRequest extends ApiRequest {
    HttpMethod getMethod();
    boolean requiresAuth();
    void handleResult(JSONObject data, HttpResponse response);
}
