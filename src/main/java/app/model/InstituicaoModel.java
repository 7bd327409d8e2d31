/*
 * Fetches institutions either as a full list or, when an ispb code is given, with that code added
 * to the request body. Only the full-list form touches the cache: onResponse stores a status-0
 * reply under "com.utils.Global.instituicaoKeyCache" for a month if the key is absent, and
 * getStatus returns it only after checking that its "InstituicaoISPB" array holds at least 20
 * entries, discarding it otherwise. Status 0 goes to onFailure, any other value to onSuccess.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.net.callbacks.JsonResultListener;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstituicaoModel extends AbstractCachedRequest {
    private JsonResultListener listeners;
    /**
     * Null or empty selects full-list mode in buildBody, getStatus and onResponse alike.
     */
    private String ispb;

    public InstituicaoModel(Context context, JsonResultListener listeners) {
        super(context);
        this.listeners = listeners;
        this.ispb = null;
    }

    public InstituicaoModel(Context context, String ispb, JsonResultListener listeners) {
        super(context);
        this.ispb = ispb;
        this.listeners = listeners;
    }

    /**
     * Removal is done by storing null with a one-second lifetime; any error is logged and
     * otherwise ignored.
     */
    private void removeCache(CacheManager cm, String cacheKey) {
        try {
            cm.put(cacheKey, null, CacheManager.CacheDuration.ONE_SECOND.getSeconds() * 1);
        } catch (Exception ex) {
            Log.e("InstituicaoModel", "removeCache: ", ex);
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jo = buildRequestJson();
        // TextUtils.isEmpty treats null and "" the same, so neither adds an "ispb" field.
        if (!TextUtils.isEmpty(ispb)) {
            jo.put("ispb", ispb);
        }
        return jo;
    }

    @Override
    public String getStatus() {
        // Lookups for a single institution never read the cache.
        if (!TextUtils.isEmpty(ispb)) {
            return null;
        }
        CacheManager cm = null;
        try {
            if (this.context.getApplicationContext() != null) {
                cm = CacheManager.getInstance();
                cm.init(this.context.getApplicationContext());
            }
        }
        catch (Exception ex) {
            Log.e("InstituicaoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
            cm = null;
        }

        if (cm == null) {
            return null;
        }
        else {
            try {

                // Descarta o cache se a lista de instituições estiver ausente ou incompleta
                JSONObject jsonData = new JSONObject(cm.get("com.utils.Global.instituicaoKeyCache"));
                // isNull is true both when the name is missing and when it holds JSON null.
                if (jsonData.isNull("InstituicaoISPB")) {
                    removeCache(cm, "com.utils.Global.instituicaoKeyCache");
                    return null;
                }
                JSONArray jsonArray = jsonData.getJSONArray("InstituicaoISPB");
                // The condition reduces to length below 20: a cached array of 0 or 19 entries is
                // discarded, one of 20 is returned.
                if (jsonArray.length() <= 0 || (jsonArray.length() > 0 && jsonArray.length() < 20)) {
                    removeCache(cm, "com.utils.Global.instituicaoKeyCache");
                    return null;
                }
            } catch (Exception ex) {
                // Also reached when the stored text does not parse as a JSON object or
                // "InstituicaoISPB" is not an array; the entry is then discarded.
                removeCache(cm, "com.utils.Global.instituicaoKeyCache");
                return null;
            }
            // The stored text is fetched again instead of reusing jsonData, so the caller receives
            // the cached string itself.
            return cm.get("com.utils.Global.instituicaoKeyCache");
        }
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            if (response != null) {
                this.attempts = response.getInt("Status");
                String mensagem = response.optString("Mensagem");

                this.pending = (this.attempts == 0);
                if (this.pending) {

                    if (TextUtils.isEmpty(ispb)) {
                        try {
                            if (this.context.getApplicationContext() != null) {
                                CacheManager cm = CacheManager.getInstance();
                                cm.init(this.context.getApplicationContext());

                                if (!cm.contains("com.utils.Global.instituicaoKeyCache")) {
                                    // With the contains check, a month-long entry is only replaced
                                    // after it expires or getStatus discards it.
                                    cm.put("com.utils.Global.instituicaoKeyCache", response.toString(),
                                            CacheManager.CacheDuration.ONE_MONTH.getSeconds() * 1);
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("InstituicaoModel", ex.getMessage());
                            CrashlyticsLogger.logException(ex);
                        }
                    }

                    if (this.listeners != null) this.listeners.onFailure(response);
                } else if (this.listeners != null) this.listeners.onSuccess(response);
            }
        } catch (Exception ex) {
            Log.e("InstituicaoModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.instituicaoUrl;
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
