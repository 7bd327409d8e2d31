/*
 * Submits a received token for checking by an unauthenticated POST to a fixed inherited URL and
 * reports the outcome to a ResponseListener. buildBody maps the TokenRequest onto the base JSON:
 * the message id becomes tokenId, the code becomes token, and the flow becomes intention; the
 * channel and the onboarding id (as meta) are added too. handleResult treats HTTP 200, or a body
 * status of 0 when there is no response, as success.
 */
package app.onboarding.request;

import android.content.Context;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;
import app.net.callbacks.ResponseListener;
import api.errors.TokenRequest;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.types.HttpMethod;

public class ValidationRequest extends AbstractRequest {
    private TokenRequest data;
    private ResponseListener listener;

    public ValidationRequest(Context context, TokenRequest data, ResponseListener listener) {
        super(context);
        this.data = data;
        this.listener = listener;
    }

    public static ValidationRequest create(Context context, TokenRequest data, ResponseListener listener) {
        return new ValidationRequest(context, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // Without a TokenRequest only the base JSON is posted; a null getter value removes its key
        // rather than sending null.
        if (data != null) {
            json.put("tokenId", data.getMessageId());
            json.put("token", data.getCode());
            json.put("channel", data.getChannel());
            json.put("intention", data.getFlow());
            json.put("meta", data.getOnboardingId());
        }

        return json;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return keyMidTwo;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    /**
     * In this method, data is the reply JSON parameter, which hides the TokenRequest field of the
     * same name.
     */
    @Override
    public void handleResult(JSONObject data, HttpResponse response) {
        try {
            if (data == null && response == null) {
                listener.onFailure(data, response);
                return;
            }

            // For example, a 200 response with any body is a success; a 401 response gives
            // description "401" and a failure.
            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            boolean success = description.equalsIgnoreCase("200") ||
                    description.equalsIgnoreCase("0");

            // finished is rewritten on every call, so it reflects only the last result.
            this.finished = success;

            if (success) {
                if (listener != null)
                    listener.onSuccess(data, response);
            } else if (listener != null)
                listener.onFailure(data, response);

        } catch (Exception e) {
            if (listener != null)
                listener.onFailure(data, response);

            Log.e("ValidateManager", e.getMessage());
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }
}
