/*
 * Wraps a RequestManager.OperationCode in a request to DATA_URL and hands the JSON reply to its
 * own listener field. Each JSON key and log text it uses comes from StringDecoder, not from a
 * literal. buildBody adds the operation code to the common request JSON. onResponse reads a status
 * and a message, then calls onFailure for status 0 and onSuccess for anything else. Parse errors
 * are logged and recorded in Crashlytics instead of reaching the listener.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import app.session.RequestManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

/**
 * Request that sends a {@link RequestManager.OperationCode}.
 *
 * @see AbstractCachedRequest
 */
public class DataModel extends AbstractCachedRequest {

    /**
     * Must be non-null before buildBody runs, since buildBody reads its getCode result.
     */
    private RequestManager.OperationCode params;

    private JsonResultListener listener;

    static {
        StringDecoder.decode(1149);
    }

    DataModel(Context context, JsonResultListener listener, RequestManager.OperationCode params) {
        super(context);
        this.listener = listener;
        this.params = params;
    }

    public static DataModel create(Context context, JsonResultListener listener, RequestManager.OperationCode params) {
        return new DataModel(context, listener, params);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject requestJson = this.buildRequestJson();
        requestJson.put(StringDecoder.decode(1148), this.params.getCode());
        return requestJson;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // Reading the status or the message throws if either key is absent. That case goes to
            // the catch, and no listener method is called.
            attempts = jsonObject.getInt(StringDecoder.decode(1144));
            String mensage = jsonObject.getString(StringDecoder.decode(1145));
            pending = attempts == 0;
            if (pending) {
                listener.onFailure(jsonObject);
            } else {
                listener.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            // getMessage may be null, so a decoded fallback text is logged in its place, along
            // with the exception itself.
            String message = erro.getMessage() == null ? StringDecoder.decode(1146) : erro.getMessage();
            Log.e(StringDecoder.decode(1147), message, erro);
            FirebaseCrashlytics.getInstance().recordException(erro);
        }
    }

    @Override
    public String getCacheKey() {
        return null;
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
    public String getStatus() {
        return null;
    }

    /**
     * Returns the endpoint URL of this request.
     *
     * @return The endpoint URL.
     */
    @Override
    public String getUrl() {
        return AppUtils.DATA_URL;
    }
}
