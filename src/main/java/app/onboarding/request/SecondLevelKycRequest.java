/*
 * Sends a token string as an unauthenticated POST to the keyMidThree URL and reports the reply to
 * a ResponseListener. buildBody nests the token in a body object inside the base request JSON from
 * buildRequestJson. handleResult takes the status from the HTTP code, or from the JSON status
 * field when there is no response, sets the inherited description and finished fields, and calls
 * onSuccess or onFailure.
 */
package app.onboarding.request;

import android.content.Context;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;

import app.net.callbacks.ResponseListener;

import app.model.types.HttpMethod;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondLevelKycRequest extends AbstractRequest{

    private ResponseListener listener;
    private String token;

    /**
     * The constructor is protected, so code outside the package and its subclasses builds
     * instances through create.
     */
    protected SecondLevelKycRequest(Context context, String token, ResponseListener listener){
        super(context);
        this.token = token;
        this.listener = listener;
    }

    public static SecondLevelKycRequest create(Context context, String token, ResponseListener listener) {
        return new SecondLevelKycRequest(context, token, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // The token goes in as body.tokenSdk, one level down, rather than at the top of the
        // request; a null token leaves body as an empty object, since org.json drops null values.
        JSONObject data = buildRequestJson();
        JSONObject body = new JSONObject();
        body.put("tokenSdk",token);
        data.put("body",body);

        return data;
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


                // Only "200" or "0" count as success; for example a JSON status of "0" with no
                // HTTP response succeeds, while "500" fails.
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
            // Any exception still ends in one onFailure call, then is logged locally and to
            // CrashlyticsLogger.
            if (listener != null) {
                listener.onFailure(json, response);

            }
            Log.e("SecondLevelKYCManager", e.getMessage());
            CrashlyticsLogger.logException(e);

        }




    }

    @Override
    public String getUrl() {
        return keyMidThree;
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
