/*
 * Submits an opt-in choice: buildBody copies the set fields of the ServicePayload's service into a
 * "servico" object nested in the shared request JSON. The reply is routed by "Status": 0 to
 * onFailure, anything else to onSuccess, with the listener held in the inherited request field.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.utils.AppUtils;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServicePayload;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class OptinPostModel extends AbstractCachedRequest {

    OptinPostModel(Context context, ServicePayload optinData, JsonResultListener listeners) {
        super(context);
        this.optinData = optinData;
        this.request = listeners;
    }

    public static OptinPostModel create(Context context, ServicePayload optinData, JsonResultListener listeners) {
        return new OptinPostModel(context, optinData, listeners);
    }

    /**
     * Must be non-null, as must its getService result; buildBody dereferences both.
     */
    private ServicePayload optinData;

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jo = buildRequestJson();

        JSONObject serviceJson = new JSONObject();

        // Fields are added only when set: an id of 0 or less is left out, as is a null or empty
        // isActive value; with both left out, "servico" is sent as an empty object.
        if (this.optinData.getService().getOptinId() > 0) {
            serviceJson.put("optinId", this.optinData.getService().getOptinId());
        }
        if (!TextUtils.isEmpty(this.optinData.getService().isActive())) {
            serviceJson.put("indAceiteOptin", this.optinData.getService().isActive());
        }
        jo.put("servico", serviceJson);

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
            Log.e("TPostOptinServicoModel", ex.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.postOptinServicoUrl;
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
