/*
 * Posts a claim confirmation, built from a ClaimUserRequest, to CONFIRM_CLAIM_URL and passes the
 * reply to the inherited cabecalho listener. The body is the montarJson base plus claimId, reason,
 * key and claimDate. onResponse stores the parsed status in tentativas and sets conectado when it
 * is 0. It then calls onFailure for 0 and onSuccess otherwise. Parse failures are logged and also
 * end in onSuccess.
 */
package app.net.pix;

import android.content.Context;
import android.util.Log;

import app.claims.ClaimUserRequest;
import app.net.callbacks.JsonResultListener;
import app.session.BaseRequest;
import app.model.types.HttpMethod;

import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmClaimModel extends BaseRequest {

    /**
     * Read by buildBody, so it must be non-null when the body is built.
     */
    private ClaimUserRequest claimData;

    ConfirmClaimModel(Context context, ClaimUserRequest claimData, JsonResultListener listener) {
        super(context);
        this.claimData = claimData;
        this.cabecalho = listener;
    }

    public static ConfirmClaimModel create(Context context, ClaimUserRequest claimData, JsonResultListener listener) {
        return new ConfirmClaimModel(context, claimData, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject info = this.montarJson();
        info.put("claimId", claimData.getClaimId());
        info.put("reason", claimData.getReason());
        info.put("key", claimData.getKey());
        info.put("claimDate", claimData.getClaimDate());
        return info;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // A missing status, a missing message or a null reply all throw into the catch.
            tentativas = jsonObject.getInt("status");
            String mensage = jsonObject.getString("message");
            conectado = tentativas == 0;
            // An exception thrown by either listener call is also caught below, so the listener
            // can then get a second callback, onSuccess.
            if (conectado) {
                cabecalho.onFailure(jsonObject);
            } else {
                cabecalho.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            // Log.e rejects a null message, so the message is passed through String.valueOf.
            Log.e("ConfirmDictClaimModel", String.valueOf(erro.getMessage()));
            // onSuccess is the listener's error branch, as for a non-zero status.
            cabecalho.onSuccess(jsonObject);
        }
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getUrl() {
        return AppUtils.CONFIRM_CLAIM_URL;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }
}
