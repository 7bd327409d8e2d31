/*
 * Fetches the terms of use from TERMS_URL and keeps a successful reply in CacheManager under the
 * "TermoDeUso" key. The body is just the common request JSON. On a reply with Status 0, the JSON
 * text is stored for one day if no entry exists yet, and then the listener's onSuccess runs. Any
 * other Status goes to onFailure. getStatus reads that same cache entry back and gives null when
 * nothing is stored or the cache cannot be set up.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import app.session.CacheManager;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfUseModel extends AbstractCachedRequest {

    private JsonResultListener listener;

    public TermsOfUseModel(Context context, JsonResultListener listener) {
        super(context);
        this.listener = listener;
    }

    public static TermsOfUseModel create(Context context, JsonResultListener listener) {
        return new TermsOfUseModel(context, listener);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // A null reply is dropped without calling the listener at all.
        if (jsonObject != null) {
            try {
                attempts = jsonObject.getInt("Status");
                String mensage = jsonObject.optString("Mensagem");
                pending = attempts == 0;
                // Here Status 0 leads to onSuccess, unlike the other models, which send 0 to
                // onFailure.
                if (pending) {
                    CacheManager cacheManager = null;
                    try {
                        if (context.getApplicationContext() != null) {
                            cacheManager = CacheManager.getInstance();
                            cacheManager.init(context.getApplicationContext());
                        }
                        // An entry that is already present is kept and not overwritten. Errors
                        // from the cache steps are logged by the inner catch, including a null
                        // cacheManager when there is no application context, and delivery still
                        // goes on to onSuccess.
                        if (!cacheManager.contains("TermoDeUso")) {
                            cacheManager.put("TermoDeUso", jsonObject.toString(),
                                    CacheManager.CacheDuration.ONE_DAY.getSeconds() * 1);
                        }
                    } catch (Exception erro) {
                        Log.e("TTermoDeUsoModel", erro.getMessage());
                        CrashlyticsLogger.logException(erro);
                    }
                    listener.onSuccess(jsonObject);
                } else {
                    listener.onFailure(jsonObject);
                }
            } catch (Exception erro) {
                Log.e("TTermoDeUsoModel", erro.getMessage());
                CrashlyticsLogger.logException(erro);
            }
        }
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    /**
     * This method override the standard method and get the cached data.
     *
     * @return The cached data, or <code>null</code> if there isn't cached data.
     */
    @Override
    public String getStatus() {
        CacheManager cacheManager = null;
        try {
            if (context.getApplicationContext() != null) {
                cacheManager = CacheManager.getInstance();
                cacheManager.init(context.getApplicationContext());
            }
        } catch (Exception erro) {
            Log.e("TTermoDeUsoModel", erro.getMessage());
            CrashlyticsLogger.logException(erro);
            cacheManager = null;
        }
        // Any set-up failure forces cacheManager to null, so the method returns null rather than
        // throwing.
        return cacheManager == null ? null : cacheManager.get("TermoDeUso");
    }

    /**
     * Returns the endpoint URL of this request.
     *
     * @return The endpoint URL.
     */
    @Override
    public String getUrl() {
        return AppUtils.TERMS_URL;
    }
}
