package app.net.callbacks;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * A request that states whether it needs auth and receives the HTTP response.
 */
public interface AuthenticatedRequest extends ApiRequest {
    boolean requiresAuth();
    void handleResult(JSONObject data, HttpResponse response);
}
