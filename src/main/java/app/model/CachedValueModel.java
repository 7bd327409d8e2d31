/*
 * Sends the shared request JSON from buildRequestJson and reads a cached string through
 * CacheManager in getStatus, under a key produced by StringDecoder. onResponse reads an integer
 * status and a message from the reply, field names also decoded. A status of 0 caches the reply
 * and calls the listener's onFailure; any other value calls onSuccess. The listener is held in the
 * inherited request field, and no retries, executor or cache key are set here.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AbstractCachedRequest;
import app.session.CacheManager;
import app.net.callbacks.JsonResultListener;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedValueModel extends AbstractCachedRequest {
    static {
        // The decoded value is discarded; the call runs once, when the class is first initialised.
        StringDecoder.decode(1134);
    }

    /**
     * Package-private, so callers outside app.model construct it through create.
     */
    CachedValueModel(Context context, JsonResultListener listeners) {
        super(context);
        this.request = listeners;
    }

    public static CachedValueModel create(Context context, JsonResultListener listeners) {
        return new CachedValueModel(context, listeners);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        return buildRequestJson();
    }

    @Override
    public String getStatus() {
        String key = StringDecoder.decode(1128);

        CacheManager cm = null;
        // The cache is initialised with the application context before every read. Any exception
        // while getting or initialising it is logged and reported, and getStatus then returns null
        // instead of throwing.
        try {
            if (this.context.getApplicationContext() != null) {
                cm = CacheManager.getInstance();
                cm.init(this.context.getApplicationContext());
            }
        }
        catch (Exception ex) {
            String test = StringDecoder.decode(1129);
            Log.e(test, ex.getMessage());
            CrashlyticsLogger.logException(ex);
            cm = null;
        }

        // cm is also still null when the application context is null, since no init was attempted
        // then.
        if (cm == null) {
            return null;
        }
        else {
            return cm.get(key);
        }
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            // A null response, or a reply missing either field, throws before any listener is
            // called; the exception is only logged here, not reported.
            this.attempts = response.getInt(StringDecoder.decode(1130));
            String mensagem = response.getString(StringDecoder.decode(1131));
            // pending is true only for a status of exactly 0, e.g. status 1 goes straight to
            // onSuccess.
            this.pending = (this.attempts == 0);
            if (this.pending) {
                // The reply is stored by the inherited cacheResponse under a second decoded key
                // before the listener hears of it.
                cacheResponse(response, StringDecoder.decode(1132));
                this.request.onFailure(response);
            } else this.request.onSuccess(response);
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(1133), ex.getMessage());
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.cachedValueUrl;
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
