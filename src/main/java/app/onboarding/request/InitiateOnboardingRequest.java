/*
 * Builds the authenticated POST that starts onboarding for one cadastroId and passes the server
 * reply to a ResponseListener. buildBody nests the CPF under initiate_onboarding, and puts the
 * personal details together with the base fields from buildRequestJson under personal_info.
 * handleResult turns the HTTP status code, or the JSON status field when there is no response,
 * into the inherited description and finished fields, then calls onSuccess or onFailure. The
 * listener, data and id are set only in the constructor, so each instance carries one call's data.
 */
package app.onboarding.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;

import app.net.callbacks.ResponseListener;

import app.model.types.HttpMethod;

import api.errors.OnboardingData;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateOnboardingRequest extends AbstractRequest {


    private ResponseListener listener;
    private OnboardingData onboardingData;
    /**
     * Sent as cadastro_id inside personal_info, not at the top level of the body.
     */
    private int cadastroId;

    public InitiateOnboardingRequest(Context context, int cadastroId, OnboardingData data, ResponseListener listener){
        super(context);
        onboardingData = data;
        this.listener = listener;
        this.cadastroId = cadastroId;

    }

    public static InitiateOnboardingRequest create(
            final Context context,
            final int cadastroId,
            final OnboardingData data,
            final ResponseListener listener) {

        return new InitiateOnboardingRequest(context, cadastroId, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // The base fields go into the nested personal_info object; when onboardingData is null
        // this object is never attached and an empty body is returned.
        JSONObject personalInfoObject = buildRequestJson();

        JSONObject bodyObject = new JSONObject();

        if (onboardingData != null){

            personalInfoObject.put("birth_date",onboardingData.getBirthDate());

            if (!TextUtils.isEmpty(onboardingData.getMotherName())){
                personalInfoObject.put("mother_name",onboardingData.getMotherName());
            }
            else {
                // With org.json, putting a null value removes the key, so a null or empty mother
                // name leaves mother_name out of personal_info.
                personalInfoObject.put("mother_name",null);
            }
            personalInfoObject.put("name",onboardingData.getName());
            personalInfoObject.put("cadastro_id",cadastroId);

            JSONObject initiateOnboardingObject = new JSONObject();
            initiateOnboardingObject.put("cpf",onboardingData.getCpf());


            bodyObject.put("initiate_onboarding", initiateOnboardingObject);
            bodyObject.put("personal_info", personalInfoObject);


        }


        return bodyObject;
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


                // Only "200" or "0" count as success; for example an HTTP 201 yields "201" and
                // goes to onFailure, while a JSON status of "0" with no response goes to
                // onSuccess.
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
            // Any exception, such as a JSONException from getString, still ends in one onFailure
            // call before it is logged.
            if (listener != null) {
                listener.onFailure(json, response);

            }
            Log.e("PersonalInfoManager", e.getMessage());
            CrashlyticsLogger.logException(e);


        }




    }

    @Override
    public String getUrl() {
        return keyEndOne;
    }

    @Override
    public boolean requiresAuth() {
        // Unlike the other requests in this package, this one asks for authentication.
        return true;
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
