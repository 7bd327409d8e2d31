/*
 * Sends an EMV payload and passes the decoded reply to a listener. buildBody adds only the emv
 * string to the base request JSON. The request runs on AsyncTask's thread pool, and onResponse
 * routes the reply by its Status: 0 goes to onFailure and any other value goes to onSuccess.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class BrCodeInformationModel extends AbstractCachedRequest {

    private String emv;
    /**
     * May be null; each callback call below checks it first.
     */
    private JsonResultListener callback;


    public BrCodeInformationModel(Context context, String emv, JsonResultListener callback) {
        super(context);
        this.emv = emv;
        this.callback = callback;
    }

    public static BrCodeInformationModel create(Context context, String emv, JsonResultListener callback) {
        return new BrCodeInformationModel(context, emv, callback);
    }


    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();
        json.put("emv", emv);
        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        // Uses the shared AsyncTask thread pool, so the request does not run on the calling
        // thread.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        // A null response is ignored, and the listener hears nothing in that case.
        if (response != null) {

            try {

                // A reply without Status throws; the exception is reported to Crashlytics and no
                // callback fires.
                this.attempts = response.getInt("Status");

                // Status 0 sends the reply to onFailure; any other status sends it to onSuccess.
                this.pending = (this.attempts == 0);

                if (this.pending) {
                    if (this.callback != null)
                        this.callback.onFailure(response);
                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } catch (Exception ex) {
                CrashlyticsLogger.logExceptionWithMessage(ex, "BRCodeInformationModel onResult ");
            }
        }
    }


    @Override
    public String getUrl() {
        return AppUtils.URL_BRCODE_INFORMATION;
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
