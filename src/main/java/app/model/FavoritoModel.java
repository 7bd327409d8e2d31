/*
 * Posts the shared request JSON to the favourites URL on the AsyncTask thread pool. A reply whose
 * "Status" is 0 is stored as text under "com.utils.Global.favoritoKeyCache" for one day, only if
 * that key is not already present, and then passed to onFailure; other status values go to
 * onSuccess. getStatus returns null, so this class never reads the stored reply back.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.net.callbacks.JsonResultListener;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritoModel extends AbstractCachedRequest {
    private JsonResultListener listeners;

    public FavoritoModel(Context context, JsonResultListener listeners) {
        super(context);
        this.listeners = listeners;
    }

    public static FavoritoModel create(Context context, JsonResultListener listeners) {
        return new FavoritoModel(context, listeners);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            if (response != null) {
                this.attempts = response.getInt("Status");
                // optString makes the message optional, so only a missing or non-integer "Status"
                // aborts handling.
                String mensagem = response.optString("Mensagem");

                this.pending = (this.attempts == 0);
                if (this.pending) {
                    try {
                        // With a null application context the cache step is skipped, but the
                        // listener below is still called.
                        if (this.context.getApplicationContext() != null) {
                            CacheManager cm = CacheManager.getInstance();
                            cm.init(this.context.getApplicationContext());

                            // The contains check keeps the first stored reply until it expires;
                            // newer status-0 replies do not replace it.
                            if (!cm.contains("com.utils.Global.favoritoKeyCache")) {
                                cm.put("com.utils.Global.favoritoKeyCache", response.toString(),
                                        CacheManager.CacheDuration.ONE_DAY.getSeconds() * 1);
                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.e("FavoritoModel", ex.getMessage());
                        CrashlyticsLogger.logException(ex);
                    }

                    if (this.listeners != null) this.listeners.onFailure(response);
                }
                else if (this.listeners != null) this.listeners.onSuccess(response);
            }
        } catch (Exception ex) {
            Log.e("FavoritoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.favoritoUrl;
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
