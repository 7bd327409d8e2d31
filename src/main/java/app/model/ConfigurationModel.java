/*
 * Loads the general configuration and keeps a short-lived copy in CacheManager. getStatus returns
 * the cached JSON string when there is one, and null otherwise. onResponse caches a Status 0 reply
 * for one minute, passes it to the listener's onFailure, and stores it in the session. Any other
 * outcome, including a null reply or an exception, reaches the listener through onSuccess.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.session.SessionManager;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationModel extends AbstractCachedRequest {

    private JsonResultListener callback;

    public ConfigurationModel(Context context, JsonResultListener callback) {
        super(context);
        this.callback = callback;
    }

    public static ConfigurationModel create(Context context, JsonResultListener callback) {
        return new ConfigurationModel(context, callback);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Sends only the base request JSON, with no extra fields.
        return buildRequestJson();
    }

    /**
     * Returns null when the application context is null, when CacheManager setup throws, or when
     * nothing is cached under the configuration key.
     */
    @Override
    public String getStatus() {
        CacheManager cacheMgr = null;
        String result = null;

        try {
            if (context.getApplicationContext() != null) {
                cacheMgr = CacheManager.getInstance();
                // The cache is initialised with the application context, never the caller's
                // context, before each read.
                cacheMgr.init(context.getApplicationContext());
            }

        } catch (Exception ex) {
            Log.e("ConfiguracaoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
            cacheMgr = null;

        }

        if (cacheMgr != null) {
            result = cacheMgr.get("com.utils.Global.ConfiguracaoGeralKeyCache");
        }

        return result;
    }

    @Override
    public Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {

            if (response != null) {

                this.attempts = response.getInt("Status");
                // The message value is discarded, but a reply without Mensagem throws here and
                // falls to the outer catch, which reports it through onSuccess.
                response.getString("Mensagem");

                this.pending = (this.attempts == 0);

                if (this.pending) {

                    CacheManager cacheMgr = null;

                    try {

                        // If the application context is null, cacheMgr stays null and contains
                        // throws a NullPointerException; the inner catch logs it, so caching is
                        // skipped but the callbacks below still run.
                        if (context.getApplicationContext() != null) {
                            cacheMgr = CacheManager.getInstance();
                            cacheMgr.init(context.getApplicationContext());
                        }
                        // An entry already under the key is kept as it is; the reply is written
                        // only when the key is absent, with a one-minute lifetime, and the factor
                        // 1 leaves that lifetime unchanged.
                        if (!cacheMgr.contains("com.utils.Global.ConfiguracaoGeralKeyCache"))
                            cacheMgr.put("com.utils.Global.ConfiguracaoGeralKeyCache", response.toString(), (CacheManager.CacheDuration.ONE_MINUTE.getSeconds()) * 1);

                    } catch (Exception ex) {
                        Log.e("ConfiguracaoModel", ex.getMessage());
                    }

                    if (this.callback != null)
                        this.callback.onFailure(response);

                    // The session config is set only after onFailure returns; if the listener
                    // throws, the outer catch calls onSuccess and this step is skipped.
                    SessionManager.setConfigCadastro(response);

                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } else {
                if (this.callback != null)
                    this.callback.onSuccess(response);
            }

        } catch (Exception ex) {
            // Any failure in parsing, routing or session storage is logged and then reported to
            // the listener through onSuccess with the original response.
            Log.e("ConfiguracaoModel", ex.getMessage());
            if (this.callback != null)
                this.callback.onSuccess(response);
        }

    }

    @Override
    public String getUrl() {
        return AppUtils.URL_CONFIGURATION;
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
