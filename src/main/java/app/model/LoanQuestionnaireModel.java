/*
 * Requests the loan questionnaire with the shared request JSON and caches a reply whose "Status"
 * is 0 under "QuestionarioEmprestimo" for one hour, only when that key is not already stored.
 * getStatus returns that cached text, so later instances can reuse it within the hour. Status 0
 * calls the listener's onSuccess and any other value calls onFailure.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.net.callbacks.JsonResultListener;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanQuestionnaireModel extends AbstractCachedRequest {
    /**
     * Package-private; create is the public way to build one.
     */
    LoanQuestionnaireModel(Context context, JsonResultListener listeners) {
        super(context);
        this.listeners = listeners;
    }

    public static LoanQuestionnaireModel create(Context context, JsonResultListener listeners) {
        return new LoanQuestionnaireModel(context, listeners);
    }

    /**
     * Called with no null check in onResponse, so a null listener makes that call throw, which is
     * then logged and reported.
     */
    private JsonResultListener listeners;

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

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
            // Errors while getting or initialising the cache are logged and reported and make
            // getStatus return null.
            Log.e("TEmprestimoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
            cm = null;
        }

        if (cm == null) {
            return null;
        }
        else {
            // Same key as written in onResponse.
            return cm.get("QuestionarioEmprestimo");
        }
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            if (response != null) {
                this.attempts = response.getInt("Status");
                // optString makes the message optional; only "Status" must be present and numeric.
                String mensagem = response.optString("Mensagem");
                this.pending = (this.attempts == 0);
                if (this.pending) { // Information cached
                    CacheManager cm = null;
                    try {
                        if (this.context.getApplicationContext() != null) {
                            cm = CacheManager.getInstance();
                            cm.init(this.context.getApplicationContext());
                        }
                        // The contains check keeps the first stored questionnaire until its
                        // one-hour lifetime ends.
                        if (!cm.contains("QuestionarioEmprestimo")) {
                            cm.put("QuestionarioEmprestimo", response.toString(),
                                    CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 1);
                        }
                    }
                    catch (Exception ex) {
                        // Cache errors are caught separately so the listener below is still
                        // called.
                        Log.e("TEmprestimoModel", ex.getMessage());
                        CrashlyticsLogger.logException(ex);
                    }
                    this.listeners.onSuccess(response);
                }
                else this.listeners.onFailure(response);
            }
        } catch (Exception ex) {
            Log.e("TEmprestimoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.emprestimoUrl;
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
