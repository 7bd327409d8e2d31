/*
 * Queries a status with an authenticated GET to a fixed inherited URL, sending only the base JSON,
 * and reports the result to a ResponseListener. handleResult turns the HTTP status code into text
 * in the inherited description field; when there is no response, it uses a status field from the
 * body instead. Only "200" or "0" counts as success, and that outcome is also stored in the
 * inherited finished flag.
 */
package app.onboarding.request;

import android.content.Context;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;
import app.net.callbacks.ResponseListener;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.types.HttpMethod;

public class CheckStatusRequest extends AbstractRequest {
    private ResponseListener listener;

    public CheckStatusRequest(Context context, ResponseListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public String getUrl() {
        return keyEndTwo;
    }

    @Override
    public boolean requiresAuth() {
        // Unlike the other request classes here that override requiresAuth, this one returns true.
        return true;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void handleResult(JSONObject data, HttpResponse response) {
        try {
            if (data == null && response == null) {
                listener.onFailure(data, response);
                return;
            }

            // With no response and no status in the body, description keeps its previous value.
            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            boolean success = description.equalsIgnoreCase("200") ||
                    description.equalsIgnoreCase("0");

            // finished is overwritten on every decision, so a later failure clears an earlier
            // success.
            this.finished = success;

            if (success) {
                if (listener != null)
                    listener.onSuccess(data, response);
            } else if (listener != null)
                listener.onFailure(data, response);

        } catch (Exception e) {
            if (listener != null)
                listener.onFailure(data, response);

            Log.e("CheckStatusCadastro", e.getMessage());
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
