/*
 * Fetches data for a UF code by an unauthenticated GET and reports the outcome to a
 * ResponseListener. The URL is an inherited base string followed by the code, and buildBody also
 * puts the code under uf when it is not empty. handleResult derives status text from the HTTP code
 * or the body's status field and stores it in the inherited description field. It then sets
 * finished and calls onSuccess or onFailure.
 */
package app.onboarding.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;
import app.net.callbacks.ResponseListener;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.types.HttpMethod;

public class StateRequest extends AbstractRequest {
    private String uf;
    private ResponseListener listener;

    public StateRequest(Context context, String uf, ResponseListener listener) {
        super(context);

        this.uf = uf;
        this.listener = listener;
    }

    public static StateRequest create(Context context, String uf, ResponseListener listener) {
        return new StateRequest(context, uf, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        if (!TextUtils.isEmpty(uf))
            json.put("uf", uf);

        return json;
    }

    @Override
    public String getUrl() {
        // The code is appended as-is to the base string; nothing here validates or encodes it.
        return keyTopFour + uf;
    }

    @Override
    public boolean requiresAuth() {
        return false;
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

            // The status code is preferred over the body; the JSON status field is read only when
            // there is no response.
            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            // For example, no response with a body status of "0" is a success, while a status of
            // "ERR" is a failure.
            boolean success = description.equalsIgnoreCase("200") ||
                    description.equalsIgnoreCase("0");

            this.finished = success;

            if (success) {
                if (listener != null)
                    listener.onSuccess(data, response);
            } else if (listener != null)
                listener.onFailure(data, response);

        } catch (Exception e) {
            // Exceptions, such as one from reading the response status line, still end in
            // onFailure before logging.
            if (listener != null)
                listener.onFailure(data, response);

            Log.e("CepManager", e.getMessage());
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
