/*
 * Posts a key registration to CREATE_KEY_URL, where the body is the montarJson base plus the key
 * from a KeyEntry. For the EVP key type the key is cleared first, so no key value is sent.
 * onResponse maps status 0 to the cabecalho listener's onFailure and other values to onSuccess. A
 * parse error goes to onSuccess when a listener is set.
 */
package app.net.pix;

import android.content.Context;
import android.util.Log;

import app.claims.KeyEntry;
import app.net.callbacks.JsonResultListener;
import app.session.BaseRequest;
import app.model.types.HttpMethod;
import app.model.types.PixKeyType;

import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateKeyModel extends BaseRequest {

    private KeyEntry keyData;

    CreateKeyModel(Context context, KeyEntry keyData, JsonResultListener listener) {
        super(context);
        this.keyData = keyData;
        this.cabecalho = listener;
    }

    public static CreateKeyModel create(Context context, KeyEntry keyData, JsonResultListener listener) {
        return new CreateKeyModel(context, keyData, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject info = this.montarJson();
        // The type comparison ignores case and needs a non-null key type. setKey changes the
        // caller's KeyEntry itself, so its key stays null after the call.
        if (keyData.getKeyType().equalsIgnoreCase(PixKeyType.EVP.getCode())) {
            keyData.setKey(null);
        }
        // With a null key, JSONObject.put drops the mapping, so an EVP body has no key field at
        // all.
        info.put("key", keyData.getKey());
        return info;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            tentativas = jsonObject.getInt("status");
            String mensage = jsonObject.getString("message");
            conectado = tentativas == 0;
            if (conectado) {
                cabecalho.onFailure(jsonObject);
            } else {
                cabecalho.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            if (this.cabecalho != null)
                this.cabecalho.onSuccess(jsonObject);

            Log.e("CreateKeyModel", erro.getMessage());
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
        return AppUtils.CREATE_KEY_URL;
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
