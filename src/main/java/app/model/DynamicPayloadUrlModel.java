/*
 * Sends a URL and passes the service's reply to a listener. buildBody adds only the given url to
 * the base request JSON. The request runs on AsyncTask's thread pool, and onResponse routes the
 * reply by its Status: 0 goes to onFailure and any other value goes to onSuccess. A null reply is
 * passed to onSuccess as null.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPayloadUrlModel extends AbstractCachedRequest {

    /**
     * The url sent inside the request body; the endpoint itself comes from getUrl.
     */
    private String url;
    private JsonResultListener callback;

    public DynamicPayloadUrlModel(Context context, String url, JsonResultListener callback) {
        super(context);
        this.url = url;
        this.callback = callback;
    }

    public static DynamicPayloadUrlModel create(Context context, String url, JsonResultListener callback) {
        return new DynamicPayloadUrlModel(context, url, callback);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        json.put("url", url);

        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        // Uses AsyncTask's shared thread pool.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {


            // Unlike the delete-favorite model, a null reply here still reaches the listener,
            // through onSuccess(null).
            if (response != null) {

                // A reply without Status throws; the exception is logged and sent to Crashlytics,
                // and no callback fires.
                this.attempts = response.getInt("Status");

                // Status 0 goes to onFailure and any other value goes to onSuccess.
                this.pending = (this.attempts == 0);

                if (this.pending) {
                    if (this.callback != null)
                        this.callback.onFailure(response);
                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } else {
                if (this.callback != null)
                    this.callback.onSuccess(response);
            }

        } catch (Exception ex) {
            Log.e("DynamicPayloadUrlModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_DYNAMIC_PAYLOAD;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return null;
    }


}
