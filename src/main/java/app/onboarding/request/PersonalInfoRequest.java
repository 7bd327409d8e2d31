/*
 * Submits an applicant's name, birth date, mother's name and postal address for an onboarding as
 * an unauthenticated POST and reports the reply to a ResponseListener. buildBody adds these fields
 * to the base request JSON from buildRequestJson, with the address as a nested object.
 * handleResult takes the status from the HTTP code, or from the JSON status field when there is no
 * response, sets the inherited description and finished fields, and calls onSuccess or onFailure.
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

public class PersonalInfoRequest extends AbstractRequest {


    private ResponseListener listener;
    private OnboardingData onboardingData;


    public PersonalInfoRequest(Context context, OnboardingData data, ResponseListener listener){
        super(context);
        onboardingData = data;
        this.listener = listener;

    }

    public static PersonalInfoRequest create(
            final Context context,
            final OnboardingData data,
            final ResponseListener listener) {

        return new PersonalInfoRequest(context, data, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject rootObject = buildRequestJson();

        // With no onboardingData only the base request fields are sent, without an address object.
        if (onboardingData != null){

            rootObject.put("on_boarding_id", onboardingData.getOnboardingId());
            rootObject.put("birth_date",onboardingData.getBirthDate());

            // has_mother is sent as the string "true" or "false", not as a JSON boolean.
            if (!TextUtils.isEmpty(onboardingData.getMotherName())){
                rootObject.put("has_mother" , "true");
                rootObject.put("mother_name",onboardingData.getMotherName());
            }
            else {
                rootObject.put("has_mother" , "false");
                // Putting null removes the key in org.json, so mother_name is absent whenever
                // has_mother is "false".
                rootObject.put("mother_name",null);
            }
            rootObject.put("name",onboardingData.getName());



            JSONObject addressObject = new JSONObject();
            addressObject.put("street",onboardingData.getLogradouro());
            addressObject.put("city",onboardingData.getCidade());
            addressObject.put("state",onboardingData.getEstado());

            // a missing number or "0" means the address has no number
            if(onboardingData.getNumero() == null || onboardingData.getNumero().equals("0")){
                addressObject.put("number", "0");
                addressObject.put("has_number", false);
            }else{
                addressObject.put("number", onboardingData.getNumero());
                addressObject.put("has_number", true);

            }
            // These values are copied as given; a null from any getter leaves that key out of the
            // address, since org.json drops null values.
            addressObject.put("city_id", onboardingData.getCidadeCodigo());
            addressObject.put("address_complement", onboardingData.getComplemento());
            addressObject.put("neighborhood",  onboardingData.getBairro());
            addressObject.put("postal_code", onboardingData.getCep());

            rootObject.put("address", addressObject);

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


                // Only "200" or "0" mark success, so an HTTP 422 yields "422" and the failure
                // path.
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
            // Any exception during handling still reaches the listener as one onFailure call, and
            // is then logged locally and to CrashlyticsLogger.
            if (listener != null) {
                listener.onFailure(json, response);

            }
            Log.e("PersonalInfoManager", e.getMessage());
            CrashlyticsLogger.logException(e);

        }




    }

    @Override
    public String getUrl() {
        return keyTopOne;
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
