package app.net.callbacks;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.types.HttpMethod;

/**
 * Contrato de requisição de rede: corpo JSON, URL, método e tratamento da resposta.
 */
public interface ApiRequest {
    /**
     * Implementations here return null for cache key, executor and tag and a timeout of zero, so
     * callers must accept those values.
     */
    boolean isEnabled();
    String getUrl();
    HttpMethod getMethod();
    JSONObject buildBody() throws JSONException;
    int getTimeout();
    Executor getExecutor();
    void onResponse(JSONObject data);
    String getCacheKey();
    String getTag();
}
