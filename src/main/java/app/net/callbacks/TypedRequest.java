/*
 * Request contract with an explicit HTTP method and a callback that takes the reply JSON.
 */
package app.net.callbacks;

import org.json.JSONObject;

import app.model.types.HttpMethod;

/**
 * Requisição com método explícito.
 */
public interface TypedRequest extends ApiRequest {
    HttpMethod getMethod();
    void onResponse(JSONObject data);
}
