package app.net.callbacks;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Adds the transaction's product code, titles and short description plus separate reply,
 * success, failure and reversal callbacks.
 */
public interface ExecutableRequest extends ApiRequest {
    boolean isOfflineAllowed();
    boolean isRetryable();
    void onResponse(JSONObject result);
    void onSuccessResult(JSONObject result);

    @Override
    Executor getExecutor();

    String getBody();
    String getPath();
    void onFailureResult(JSONObject result);
    String getTag();
    void onPreExecute(JSONObject result);
    String getHost();
}
