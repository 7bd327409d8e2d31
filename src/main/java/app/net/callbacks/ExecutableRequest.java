package app.net.callbacks;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Adds service, operation and version metadata plus separate success, failure and completion
 * callbacks.
 */
public interface ExecutableRequest extends ApiRequest {
    boolean isOfflineAllowed();
    void onSuccessResult(JSONObject result);

    @Override
    Executor getExecutor();

    String getService();
    String getOperation();
    void onFailureResult(JSONObject result);
    String getVersion();
    void onCompleteResult(JSONObject result);
    String getDescription();
}
