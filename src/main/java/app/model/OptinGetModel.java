/*
 * Requests opt-in data by adding a fixed "tipoOptinId" to the shared request JSON, then routes the
 * reply by "Status": 0 to onFailure, anything else to onSuccess. Nothing is cached and getStatus
 * returns null.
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

public class OptinGetModel extends AbstractCachedRequest {

    OptinGetModel(Context context, JsonResultListener listeners) {
        super(context);
        this.request = listeners;
    }

    public static OptinGetModel create(Context context, JsonResultListener listeners) {
        return new OptinGetModel(context, listeners);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jo = buildRequestJson();

        // The type id is fixed at 2 for every request; callers cannot choose another.
        jo.put("tipoOptinId", 2);

        return jo;
    }

    @Override
    public String getStatus() {
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            // A null response or a missing or non-integer "Status" throws here; it is only logged
            // and no listener is called.
            this.attempts = response.getInt("Status");
            String mensagem = response.optString("Mensagem");
            this.pending = (this.attempts == 0);
            if (this.pending) {
                this.request.onFailure(response);
            } else this.request.onSuccess(response);
        } catch (Exception ex) {
            Log.e("TGetOptinServicoModel", ex.getMessage());
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.getOptinServicoUrl;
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
