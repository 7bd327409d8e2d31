/*
 * Submits signup data (CPF, email, phone) by an unauthenticated POST to a fixed inherited URL and
 * reports the outcome to a ResponseListener. buildBody copies the OnboardingData fields onto the
 * base JSON. handleResult turns the HTTP status code into text in the inherited description field,
 * or uses the body's status field when there is no response. Only "200" or "0" means success.
 */
package app.onboarding.request;

import android.content.Context;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;
import app.net.callbacks.ResponseListener;
import api.errors.OnboardingData;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.types.HttpMethod;

public class SignupRequest extends AbstractRequest {
    private OnboardingData data;
    private ResponseListener listener;

    public SignupRequest(Context context, OnboardingData data, ResponseListener listener) {
        super(context);

        this.data = data;
        this.listener = listener;
    }

    public static SignupRequest create(Context context, OnboardingData data, ResponseListener listener) {
        return new SignupRequest(context, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // With null data only the base JSON is sent, and null field values drop their keys under
        // org.json's put.
        if (data != null) {
            json.put("cpf", data.getCpf());
            json.put("email", data.getEmail());
            json.put("phone", data.getPhone());

            // The same CPF is sent a second time under taxpayer_id, so both keys carry one value.
            json.put("taxpayer_id", data.getCpf());
        }

        return json;
    }

    @Override
    public String getUrl() {
        return keyHeadFive;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * The data parameter is the reply JSON and hides the OnboardingData field of the same name.
     */
    @Override
    public void handleResult(JSONObject data, HttpResponse response) {
        try {
            if (data == null && response == null) {
                listener.onFailure(data, response);
                return;
            }

            // A response takes precedence: a 201, for example, gives description "201" and a
            // failure.
            if (response != null) {
                description = String.valueOf(response.getStatusLine().getStatusCode());
            } else if(data != null && !data.isNull("status"))
                description = data.getString("status");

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
