/*
 * Builds a request body that adds a fixed title id to the common request JSON, and routes the JSON
 * reply to a listener according to its Status field. The static create factory is the public way
 * to get an instance, since the constructor is package-private. When Status is 0, the onApproved
 * hook runs before the listener's onFailure. Any other Status goes to onSuccess. Cache key,
 * executor and status are all left null, and retries are zero.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;

import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalizationTitleModel extends AbstractCachedRequest {

    CapitalizationTitleModel(Context context, JsonResultListener listener) {
        super(context);
        this.request = listener;
    }

    public static CapitalizationTitleModel create(Context context, JsonResultListener listener) {
        return new CapitalizationTitleModel(context, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject requestJson = this.buildRequestJson();
        // The id is always the constant 1. buildRequestJson supplies every other field.
        requestJson.put("tituloCapitalizacaoId", 1);
        return requestJson;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // A missing Status or Mensagem key throws JSONException, which the catch below only
            // logs, so the listener gets no callback for that reply.
            attempts = jsonObject.getInt("Status");
            String mensage = jsonObject.getString("Mensagem");
            pending = attempts == 0;
            if (pending) {
                onApproved();
                request.onFailure(jsonObject);
            } else {
                request.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            Log.e("TTelesenaModel", erro.getMessage());
        }
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    // No-op by default; subclasses may override.
    public void onApproved() {

    }

    /**
     * Returns the endpoint URL of this request.
     *
     * @return The endpoint URL.
     */
    @Override
    public String getUrl() {
        return AppUtils.CAPITALIZATION_URL;
    }
}
