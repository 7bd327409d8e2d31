/*
 * Sends the shared request JSON plus a caller-supplied key under a decoded field name, then reads
 * a decoded status and message from the reply. Here a status of 0 calls onSuccess and any other
 * value calls onFailure, the reverse of most other models in this package. Nothing is cached and
 * getStatus returns null.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;

import app.session.AbstractCachedRequest;
import app.net.callbacks.JsonResultListener;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedRequestModel extends AbstractCachedRequest {
    static {
        // The decoded value is discarded; this runs once at class initialisation.
        StringDecoder.decode(1139);
    }

    KeyedRequestModel(Context context, String key, JsonResultListener listeners) {
        super(context);
        this.key = key;
        this.request = listeners;
    }

    public static KeyedRequestModel create(Context context, String key, JsonResultListener listeners) {
        return new KeyedRequestModel(context, key, listeners);
    }

    /**
     * Set only by the constructor. org.json's put with a null value removes the name, so a null
     * key leaves the field out of the body.
     */
    private String key;


    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jo = buildRequestJson();

        jo.put(StringDecoder.decode(1138), this.key);

        return jo;
    }

    @Override
    public String getStatus() {
        return null;
    }


    @Override
    public void onResponse(JSONObject response) {

        try {
            // A null response or a missing field throws here; the exception is only logged and no
            // listener is called.
            this.attempts = response.getInt(StringDecoder.decode(1135));
            String mensagem = response.getString(StringDecoder.decode(1136));
            this.pending = (this.attempts == 0);
            if (this.pending) {
                this.request.onSuccess(response);
            } else this.request.onFailure(response);
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(1137), ex.getMessage());
        }
    }

    @Override
    public String getUrl() {

        return AppUtils.keyedRequestUrl;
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
