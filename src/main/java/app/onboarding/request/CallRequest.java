/*
 * Posts a phone number to a fixed URL and reports the reply to a JsonResultListener. Before
 * sending, the number is prefixed with the R.string.txt_codigo_area_br text when that text is not
 * already in it. buildBody adds the number to the base JSON from the cached-request superclass.
 * onResponse reads the reply's numeric Status into the inherited attempts field, sets the
 * inherited pending flag and treats only zero as success.
 */
package app.onboarding.request;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.AppUtils;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;
import api.errors.TokenRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequest extends AbstractCachedRequest {
    private TokenRequest tokenRequest;
    private JsonResultListener listener;

    public CallRequest(Context context, TokenRequest request, JsonResultListener listener) {
        super(context);
        this.tokenRequest = request;
        this.listener = listener;
    }

    public static CallRequest create(Context context, TokenRequest request, JsonResultListener listener) {
        return new CallRequest(context, request, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // With no token request the body is just the base JSON. Otherwise the prefix is added at
        // most once: a number that already contains the prefix text is sent unchanged.
        if (tokenRequest != null) {
            String phone = tokenRequest.getPhone();
            if (phone.contains(context.getString(R.string.txt_codigo_area_br)))
                json.put("NumeroTelefone", tokenRequest.getPhone());
            else
                json.put("NumeroTelefone", context.getString(R.string.txt_codigo_area_br) + tokenRequest.getPhone());
        }

        return json;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response != null) {
                // getInt throws if Status is missing or not numeric, and the catch then reports
                // failure.
                attempts = response.getInt("Status");
                // Fails when the message field is missing
                response.getString("Mensagem");

                // A Status of 0 calls onSuccess; any other value, for example 3, calls onFailure.
                pending = (attempts == 0);

                if (pending) {
                    if (listener != null)
                        listener.onSuccess(response);
                } else if (listener != null)
                    listener.onFailure(response);
            } else if (listener != null)
                listener.onFailure(response);

        } catch (Exception e) {
            if (listener != null)
                listener.onFailure(response);

            Log.e("MeajudaManager", e.getMessage());
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.callRequestUrl;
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
