/*
 * Deletes a Pix favorite by id. buildBody sends the favoritoPixId of the given PixBankAccount. The
 * request runs on AsyncTask's thread pool, and onResponse routes the reply by its Status: 0 goes
 * to the listener's onFailure and any other value goes to onSuccess. A null reply is ignored.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.pix.favorite.PixBankAccount;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteModel extends AbstractCachedRequest {

    /**
     * Only its Pix favorite id is read, when the body is built.
     */
    private PixBankAccount favorite;
    private JsonResultListener callback;


    public DeleteFavoriteModel(Context context, PixBankAccount favorite, JsonResultListener callback) {
        super(context);
        this.favorite = favorite;
        this.callback = callback;
    }

    public static DeleteFavoriteModel create(Context context, PixBankAccount favorite, JsonResultListener callback) {
        return new DeleteFavoriteModel(context, favorite, callback);
    }


    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // Only the favorite's id goes into the body; no other account fields are sent.
        json.put("favoritoPixId", favorite.getPixFavoriteId());

        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        // A null response produces no callback at all.
        if (response != null) {

            try {

                // A missing Status key throws; the exception is logged locally and sent to
                // Crashlytics, and the listener is not called.
                this.attempts = response.getInt("Status");

                // Status 0 goes to onFailure and any other value goes to onSuccess, each only when
                // a callback was supplied.
                this.pending = (this.attempts == 0);

                if (this.pending) {
                    if (this.callback != null)
                        this.callback.onFailure(response);
                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } catch (Exception ex) {
                Log.e("DelFavoritoModel", ex.getMessage());
                CrashlyticsLogger.logException(ex);
            }
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_DELETE_FAVORITE;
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
