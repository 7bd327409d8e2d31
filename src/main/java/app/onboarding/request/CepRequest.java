/*
 * Looks up a CEP with an unauthenticated GET and reports the outcome to a ResponseListener. getUrl
 * appends the CEP to an inherited base string, and buildBody also puts it in the JSON.
 * handleResult turns the reply into status text in the inherited description field, sets the
 * inherited finished flag and then calls onSuccess or onFailure.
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

public class CepRequest extends AbstractRequest {
    private String cep;
    private ResponseListener listener;

    public CepRequest(Context context, String cep, ResponseListener listener) {
        super(context);
        this.cep = cep;
        this.listener = listener;
    }

    public static CepRequest create(Context context, String cep, ResponseListener listener) {
        return new CepRequest(context, cep, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        if (!TextUtils.isEmpty(cep))
            json.put("cep", cep);

        return json;
    }

    @Override
    public String getUrl() {
        // The CEP is concatenated as-is onto the inherited base string; nothing here encodes it.
        return keyTopThree + cep;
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

            // The HTTP status code takes precedence over the body. A 500 response is a failure
            // even if the JSON says status 0, because the body's status is read only when there is
            // no response.
            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            // The match against "200" or "0" ignores case. For example, 201 gives "201", which
            // fails.
            boolean success = description.equalsIgnoreCase("200") ||
                    description.equalsIgnoreCase("0");

            this.finished = success;

            if (success) {
                if (listener != null)
                    listener.onSuccess(data, response);
            } else if (listener != null)
                listener.onFailure(data, response);

        } catch (Exception e) {
            // Any exception thrown while deciding still reaches the listener as a failure before
            // it is logged.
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
