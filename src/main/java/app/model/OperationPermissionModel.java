/*
 * Requests per-operation permissions using only the shared request JSON and routes the reply by
 * "Status": 0 to the listener's onFailure, anything else to onSuccess. The listener lives in the
 * inherited request field; nothing is cached and no retries are set.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationPermissionModel extends AbstractCachedRequest {

    OperationPermissionModel(Context context, JsonResultListener listeners) {
        super(context);
        this.request = listeners;
    }

    public static OperationPermissionModel create(Context context, JsonResultListener listeners) {
        return new OperationPermissionModel(context, listeners);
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
            // A null response or a missing or non-integer "Status" throws here; it is only logged,
            // not reported, and no listener is called.
            this.attempts = response.getInt("Status");
            String mensagem = response.optString("Mensagem");
            // pending holds only for status 0; e.g. status 1 reaches onSuccess.
            this.pending = (this.attempts == 0);
            if (this.pending) {
                this.request.onFailure(response);
            } else this.request.onSuccess(response);
        } catch (Exception ex) {
            Log.e("TGetPerOperacaoModel", ex.getMessage());
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.getPerOperacaoUrl;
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
