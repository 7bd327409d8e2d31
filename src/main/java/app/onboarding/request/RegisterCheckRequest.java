/*
 * Posts one register value to a URL chosen by the caller, without authentication, and reports the
 * reply to a ResponseListener. buildBody adds the value to the base request JSON from
 * buildRequestJson when it is not empty. handleResult takes the status from the HTTP code, or from
 * the JSON status field when there is no response, sets the inherited description and finished
 * fields, and calls onSuccess or onFailure.
 */
package app.onboarding.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.session.AbstractRequest;

import app.net.callbacks.ResponseListener;

import app.model.types.HttpMethod;

import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckRequest extends AbstractRequest {

    private ResponseListener listener;
    /**
     * url is given per instance, so getUrl returns whatever the caller passed rather than an
     * inherited value.
     */
    private String registerValue, url;


    public RegisterCheckRequest(
            Context context, String url, String registerValue, ResponseListener listener){
        super(context);
        this.registerValue = registerValue;
        this.listener = listener;
        this.url = url;

    }

    public static RegisterCheckRequest create(Context context, String url, String registerValue, ResponseListener listener) {
        return new RegisterCheckRequest(context, url, registerValue, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject rootObject = buildRequestJson();

        // A null or empty value sends only the base request fields, with no register_to_check key.
        if (!TextUtils.isEmpty(registerValue)){
            rootObject.put("register_to_check", registerValue);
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


                // With the literals on the left, a null description gives false and takes the
                // failure path instead of throwing.
                this.finished =  "200".equalsIgnoreCase(this.description) ||
                                    "0".equalsIgnoreCase(this.description);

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
            Log.e("RegisterCheckManager", e.getMessage());
            CrashlyticsLogger.logException(e);

        }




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
