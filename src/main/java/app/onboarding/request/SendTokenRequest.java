/*
 * Asks the server to send a token to a phone and email, using an unauthenticated POST to a fixed
 * inherited URL, and reports the result to a ResponseListener. buildBody nests the phone and email
 * in a sendTo object and adds the onboarding id as meta, the channel, and the flow as intention.
 * handleResult counts HTTP 200, or a body status of 0 when there is no response, as success.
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

public class SendTokenRequest extends AbstractRequest {
    private TokenRequest data;
    private ResponseListener listener;

    public SendTokenRequest(Context context, TokenRequest data, ResponseListener listener) {
        super(context);
        this.data = data;
        this.listener = listener;
    }

    public static SendTokenRequest create(Context context, TokenRequest data, ResponseListener listener) {
        return new SendTokenRequest(context, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // sendTo is attached only when a token request exists; with null data the body is just the
        // base JSON.
        JSONObject sendTo = new JSONObject();
        if (data != null) {
            // org.json's put removes the key for a null value, so a missing phone or email is left
            // out rather than sent as null.
            sendTo.put("phone", data.getPhone());
            sendTo.put("email", data.getEmail());

            json.put("sendTo", sendTo);

            json.put("meta", data.getOnboardingId());

            json.put("channel", data.getChannel());
            json.put("intention", data.getFlow());
        }

        return json;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return keyHeadOne;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public void handleResult(JSONObject data, HttpResponse response) {
        // Here data is the reply JSON parameter, which hides the TokenRequest field of the same
        // name.
        try {
            if (data == null && response == null) {
                listener.onFailure(data, response);
                return;
            }

            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            // For example, a 400 response gives description "400", calls onFailure and sets
            // finished to false.
            boolean success = description.equalsIgnoreCase("200") ||
                    description.equalsIgnoreCase("0");

            this.finished = success;

            if (success) {
                if (listener != null)
                    listener.onSuccess(data, response);
            } else if (listener != null)
                listener.onFailure(data, response);

        } catch (Exception e) {
            if (listener != null)
                listener.onFailure(data, response);

            Log.e("AuthTokenSendManager", e.getMessage());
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
