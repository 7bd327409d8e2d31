/*
 * Posts the shared request JSON to the configuration URL and sorts the reply by its "Status"
 * field: 0 goes to the listener's onFailure, any other number to onSuccess. It keeps its own
 * listener, neither reads nor writes the cache, and asks for the AsyncTask thread pool as its
 * executor.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoModel extends AbstractCachedRequest {
    /**
     * Optional: each call on it is guarded by a null check, so a null listener simply drops the
     * result.
     */
    private JsonResultListener listeners;

    public ConfiguracaoModel(Context context, JsonResultListener listeners) {
        super(context);
        this.listeners = listeners;
    }

    public static ConfiguracaoModel create(Context context, JsonResultListener listeners) {
        return new ConfiguracaoModel(context, listeners);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public Executor getExecutor() {
        // The platform's shared AsyncTask pool, so this request may run alongside other tasks
        // submitted to it.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public String getStatus() {
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            // A null response is ignored: no listener is called and nothing is logged.
            if (response != null) {
                this.attempts = response.getInt("Status");
                // getString makes "Mensagem" required: a reply without it throws before either
                // listener is called, and the error is logged and reported.
                String mensagem = response.getString("Mensagem");

                this.pending = (this.attempts == 0);
                if (this.pending) {
                    if (this.listeners != null) this.listeners.onFailure(response);
                }
                else if (this.listeners != null) this.listeners.onSuccess(response);
            }
        } catch (Exception ex) {
            Log.e("ConfiguracaoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.configuracaoUrl;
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
