package app.net.callbacks;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contrato de requisição de rede: corpo JSON, URL e tempo limite. getStatus and getCacheKey give a
 * reply body to use instead of the network; the timeout comes from getRetryCount.
 */
public interface ApiRequest {
    /**
     * Implementations here return null for cache key, executor and status and a timeout of zero, so
     * callers must accept those values.
     */
    String getUrl();
    JSONObject buildBody() throws JSONException;
    int getRetryCount();
    Executor getExecutor();
    String getCacheKey();
    String getStatus();
}
