package app.net.callbacks;

import app.model.types.HttpMethod;

/**
 * Requisição com método explícito.
 */
public interface TypedRequest extends ApiRequest {
    /**
     * Narrows the inherited method declaration without changing its signature.
     */
    @Override
    HttpMethod getMethod();
}
