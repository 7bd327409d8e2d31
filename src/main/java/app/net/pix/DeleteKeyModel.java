/*
 * Sends a DELETE for one key id, appended to DELETE_KEY_URL, with only the montarJson base as the
 * body. onResponse first parses status and message. If either fails, the listener gets onSuccess
 * and the method returns. Otherwise conectado is set when status is 0, which leads to onFailure,
 * and any other status leads to onSuccess.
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

public class DeleteKeyModel extends BaseRequest {

    /**
     * getUrl joins this straight onto DELETE_KEY_URL, with nothing added between them.
     */
    private String keyId;

    DeleteKeyModel(Context context, String keyId, JsonResultListener listener) {
        super(context);
        this.keyId = keyId;
        this.cabecalho = listener;
    }

    public static DeleteKeyModel create(Context context, String keyId, JsonResultListener listener) {
        return new DeleteKeyModel(context, keyId, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return this.montarJson();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            tentativas = jsonObject.getInt("status");
            String mensage = jsonObject.getString("message");
        } catch (Exception erro) {
            // onSuccess is the listener's error branch, as for a non-zero status.
            cabecalho.onSuccess(jsonObject);
            Log.e("DeleteKeyModel", erro.getMessage());
            return;
        }
        // The dispatch sits outside the try, so an exception thrown by a listener callback is not
        // caught here and does not cause a second callback.
        conectado = tentativas == 0;
        if (conectado) {
            cabecalho.onFailure(jsonObject);
        } else {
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
        return AppUtils.DELETE_KEY_URL + keyId;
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
