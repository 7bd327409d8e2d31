/*
 * Sends a ServiceRequest payload, serialised by its own toJson, and routes the reply by "Status":
 * 0 goes to onFailure after the reply text is cached under "FuncionalidadeNegada" for one day, any
 * other value goes to onSuccess. getStatus returns what that key holds, so a later instance can
 * read what an earlier onResponse stored. Any exception in response handling still passes the raw
 * reply to onSuccess.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.net.callbacks.JsonResultListener;
import i.l.feature.request.ServiceRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DeniedFeatureModel extends AbstractCachedRequest {

    /**
     * Field initialisers run after super and before this body, so the payload passed here replaces
     * the default instance; a null payload makes buildBody throw.
     */
    public DeniedFeatureModel(Context context, ServiceRequest payload, JsonResultListener listeners) {
        super(context);
        this.payload = payload;
        this.listeners = listeners;
    }

    public static DeniedFeatureModel create(Context context, ServiceRequest payload, JsonResultListener listeners) {
        return new DeniedFeatureModel(context, payload, listeners);
    }

    /**
     * Public and mutable, so a caller can swap it after construction as long as that happens
     * before buildBody runs.
     */
    public ServiceRequest payload = new ServiceRequest();

    private JsonResultListener listeners;

    @Override
    public JSONObject buildBody() throws JSONException {
        // The body is only the payload's JSON; buildRequestJson is not called here, unlike the
        // other models.
        return payload.toJson();
    }

    /**
     * Same guarded pattern as the others: cache errors are logged and reported and produce null
     * rather than an exception.
     */
    @Override
    public String getStatus() {
        CacheManager cm = null;
        try {
            if (this.context.getApplicationContext() != null) {
                cm = CacheManager.getInstance();
                cm.init(this.context.getApplicationContext());
            }
        }
        catch (Exception ex) {
            Log.e("TFuncionalidadeNegada", ex.getMessage());
            CrashlyticsLogger.logException(ex);
            cm = null;
        }

        if (cm == null) {
            return null;
        }
        else {
            // The key matches the one written in onResponse, so this returns the last status-0
            // reply stored while it is still cached.
            return cm.get("FuncionalidadeNegada");
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response != null) {
                this.attempts = response.getInt("Status");
                String mensagem = response.getString("Mensagem");
                this.pending = (this.attempts == 0);
                if (this.pending) { // Information cached
                    CacheManager cm = null;
                    try {
                        if (this.context.getApplicationContext() != null) {
                            cm = CacheManager.getInstance();
                            cm.init(this.context.getApplicationContext());
                        }

                        // put is called without a contains check, so each status-0 reply is
                        // written with a lifetime of ONE_DAY in seconds.
                        cm.put("FuncionalidadeNegada", response.toString(),
                                CacheManager.CacheDuration.ONE_DAY.getSeconds() * 1);
                    }
                    catch (Exception ex) {
                        Log.e("TFuncionalidadeNegada", ex.getMessage());
                        CrashlyticsLogger.logException(ex);
                    }

                    if (this.listeners != null) this.listeners.onFailure(response);
                }
                else if (this.listeners != null) this.listeners.onSuccess(response);
            }
        } catch (Exception ex) {
            // Reached when "Status" or "Mensagem" is missing or a listener throws; the reply is
            // then still handed to onSuccess, and the report call is wrapped so a failure inside
            // the logger cannot escape onResponse.
            Log.e("TFuncionalidadeNegada", ex.getMessage());
            if (this.listeners != null) this.listeners.onSuccess(response);
            try {
                CrashlyticsLogger.logException(ex);
            }
            catch (Exception ex2) {
            }
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.funcionalidadeNegadaUrl;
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
