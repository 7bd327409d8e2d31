/*
 * Fetches keys with a GET to KEY_URL, sending only the montarJson base. onResponse reads just the
 * status field and, unlike the other key models, reads no message. Status 0 calls the cabecalho
 * listener's onFailure, and other values call onSuccess. Parse errors are recorded in Crashlytics,
 * logged when they carry a message, and then passed to onSuccess. Each callback is skipped while
 * cabecalho is null.
 */
package app.net.pix;

import android.content.Context;
import android.util.Log;

import app.net.callbacks.JsonResultListener;
import app.session.BaseRequest;
import app.model.types.HttpMethod;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyModel extends BaseRequest {

    KeyModel(Context context, JsonResultListener listener) {
        super(context);
        this.cabecalho = listener;
    }

    public static KeyModel create(Context context, JsonResultListener listener) {
        return new KeyModel(context, listener);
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
            // Only status is required. A missing or non-integer status, or a null reply, sends
            // control to the catch.
            tentativas = jsonObject.getInt("status");
            conectado = tentativas == 0;
            if (conectado) {
                if (this.cabecalho != null)
                    this.cabecalho.onFailure(jsonObject);
            } else {
                if (this.cabecalho != null)
                    this.cabecalho.onSuccess(jsonObject);
            }
        } catch (Exception erro) {
            FirebaseCrashlytics.getInstance().recordException(erro);
            // The guard skips the log line when the exception carries no message.
            if (erro.getMessage() != null)
                Log.e("KeyModel", erro.getMessage());

            if (this.cabecalho != null)
                this.cabecalho.onSuccess(jsonObject);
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
        return AppUtils.KEY_URL;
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
