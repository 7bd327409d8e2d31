/*
 * Posts an unauthenticated check for a registration value to a URL the caller supplies, and
 * reports the result to a ResponseListener. buildBody puts the value under register_to_check on
 * top of the base JSON. handleResult decides success from the HTTP status code or, when there is
 * no response, from the body's status field. It stores that text in the inherited description
 * field and the outcome in finished.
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

public class EnrollCheckRequest extends AbstractRequest {
    private String registerTo;
    private ResponseListener listener;
    /**
     * The target URL is given at construction, and getUrl returns it unchanged instead of using a
     * fixed endpoint.
     */
    private String url;

    public EnrollCheckRequest(Context context, String enrollStatusUrl, String registerTo, ResponseListener listener) {
        super(context);
        this.registerTo = registerTo;
        this.listener = listener;
        this.url = enrollStatusUrl;
    }

    public static EnrollCheckRequest create(Context context, String enrollStatusUrl, String registerTo, ResponseListener listener) {
        return new EnrollCheckRequest(context, enrollStatusUrl, registerTo, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // A null or empty value leaves the key out entirely rather than sending an empty string.
        if (!TextUtils.isEmpty(registerTo))
            json.put("register_to_check", registerTo);

        return json;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void handleResult(JSONObject data, HttpResponse response) {
        try {
            // With neither a body nor a response there is nothing to judge, so failure is reported
            // at once.
            if (data == null && response == null) {
                listener.onFailure(data, response);
                return;
            }

            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if (data != null && !data.isNull("status"))
                description = data.getString("status");

            // For example, a 200 response is a success, as is no response with a body status of
            // "0"; a body status of "1" is a failure.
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

            Log.e("CheckEnrollCompleted", e.getMessage());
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
