/*
 * Sends only the shared request JSON and reads a status and message from the reply, both under
 * decoded field names. A status of 0 calls the listener's onFailure and any other value onSuccess.
 * Nothing is cached, getStatus returns null and no retries are set.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleRequestModel extends AbstractCachedRequest {
    static {
        // The decoded value is discarded; this runs once at class initialisation.
        StringDecoder.decode(1143);
    }

    SimpleRequestModel(Context context, JsonResultListener listeners) {
        super(context);
        this.request = listeners;
    }

    public static SimpleRequestModel create(Context context, JsonResultListener listeners) {
        return new SimpleRequestModel(context, listeners);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public String getStatus() {
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            // getInt and getString make both fields required: a missing one, or a null response,
            // throws and is only logged, with no listener called.
            this.attempts = response.getInt(StringDecoder.decode(1140));
            String mensagem = response.getString(StringDecoder.decode(1141));
            this.pending = (this.attempts == 0);
            if (this.pending) {
                this.request.onFailure(response);
            } else this.request.onSuccess(response);
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(1142), ex.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.simpleRequestUrl;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
