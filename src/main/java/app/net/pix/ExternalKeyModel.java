/*
 * Looks up one key by id with a GET to EXTERNAL_KEY_URL plus that id, sending the montarJson base
 * as the body. onResponse handles a null reply and a missing listener explicitly. A null reply
 * goes straight to onSuccess, and each callback is skipped when cabecalho is null. A reply with
 * status 0 calls onFailure. Any other status, or a parse error, calls onSuccess.
 */
package app.net.pix;

import android.content.Context;
import android.util.Log;

import app.net.callbacks.JsonResultListener;
import app.session.BaseRequest;
import app.model.types.HttpMethod;

import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalKeyModel extends BaseRequest {

    /**
     * getUrl concatenates this directly after EXTERNAL_KEY_URL.
     */
    private String keyId;

    ExternalKeyModel(Context context, String keyId, JsonResultListener listener) {
        super(context);
        this.keyId = keyId;
        this.cabecalho = listener;
    }

    public static ExternalKeyModel create(Context context, String keyId, JsonResultListener listener) {
        return new ExternalKeyModel(context, keyId, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return this.montarJson();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                tentativas = jsonObject.getInt("status");
                // getString makes a missing message throw, so such a reply ends in the catch and
                // onSuccess.
                String mensage = jsonObject.getString("message");
                conectado = tentativas == 0;
                if (conectado) {
                    if (this.cabecalho != null)
                        this.cabecalho.onFailure(jsonObject);
                } else {
                    if (this.cabecalho != null)
                        this.cabecalho.onSuccess(jsonObject);
                }
            } else {
                // A null reply never reaches getInt, and onSuccess is passed null.
                if (this.cabecalho != null)
                    this.cabecalho.onSuccess(jsonObject);
            }

        } catch (Exception erro) {
            if (this.cabecalho != null)
                this.cabecalho.onSuccess(jsonObject);

            Log.e("ExternalKeyModel", erro.getMessage());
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
        return AppUtils.EXTERNAL_KEY_URL + keyId;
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
