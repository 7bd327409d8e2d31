/*
 * Sends the password chosen for an onboarding, along with device details, as an unauthenticated
 * POST and reports the outcome to a ResponseListener. buildBody adds its fields straight onto the
 * base request JSON from buildRequestJson. handleResult takes the status from the HTTP code, or
 * from the JSON status field when there is no response, stores it in the inherited description and
 * finished fields and then calls onSuccess or onFailure.
 */
package app.onboarding.request;

import android.content.Context;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;

import app.net.callbacks.ResponseListener;

import app.model.types.HttpMethod;

import app.model2.DeviceInfo;

import api.errors.OnboardingData;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequest extends AbstractRequest {


    private ResponseListener listener;
    private OnboardingData onboardingData;


    public PasswordRequest(Context context, OnboardingData data, ResponseListener listener){
        super(context);
        onboardingData = data;
        this.listener = listener;

    }

    public static PasswordRequest create(
            final Context context,
            final OnboardingData data,
            final ResponseListener listener) {

        return new PasswordRequest(context, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject rootObject = buildRequestJson();

        // With no onboardingData the body holds only the base request fields.
        if (onboardingData != null){
            // Ties the password to the onboarding identified by this id.
            rootObject.put("on_boarding_id", onboardingData.getOnboardingId());
            rootObject.put("password", onboardingData.getPassword());
            // The device entry is the JSON from DeviceInfo.create, called with an empty first
            // argument and the inherited context.
            rootObject.put("device",DeviceInfo.create("" , context).toJson());
        }
        return rootObject;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void handleResult(JSONObject json, HttpResponse response) {

        try {
            if (response == null && json == null) {

                listener.onFailure(null, response);

            } else {

                // status comes from the HTTP code, else from the JSON "status" field
                if (response != null) {
                    this.description = String.valueOf(response.getStatusLine().getStatusCode());
                }

                else if (json != null && !json.isNull("status")) {
                    this.description = json.getString("status");
                }


                // Success is exactly "200" or "0", compared ignoring case; any other value, such
                // as "400", goes to onFailure.
                this.finished =
                        this.description.equalsIgnoreCase("200") ||
                                this.description.equalsIgnoreCase("0");

                if (this.finished) {

                    if (listener != null) {
                        listener.onSuccess(json, response);
                    }


                } else {

                    if (listener != null) {
                        listener.onFailure(json, response);
                    }


                }

            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(json, response);

            }
            // The exception is reported only through CrashlyticsLogger with a prefix message; this
            // class writes nothing to the Android log.
            CrashlyticsLogger.logExceptionWithMessage(e,"PasswordManager onResult: ");


        }




    }

    @Override
    public String getUrl() {
        return keyTopTwo;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public Executor getExecutor() {
        return null;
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
    public String getStatus() {
        return null;
    }
}
