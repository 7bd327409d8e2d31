/*
 * Saves a Pix favorite, new or existing. buildBody wraps the PixBankAccount fields in a
 * FavoritoPix object; the id, the Pix key and the key type are added only when they are set. The
 * request runs on AsyncTask's thread pool, and onResponse routes the reply by its Status: 0 goes
 * to onFailure and any other value goes to onSuccess. The reply reaches a listener only when the
 * model was built with createWithCallback.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.utils.CrashlyticsLogger;

import app.pix.favorite.PixBankAccount;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteModel extends AbstractCachedRequest {

    private PixBankAccount favorite;
    /**
     * Null when the model comes from create, and then replies are parsed but never passed on.
     */
    private JsonResultListener callback;

    public FavoriteModel(Context context, PixBankAccount favorite) {
        super(context);
        this.favorite = favorite;
    }

    /**
     * Builds the model without a listener, so the outcome of the request is not reported anywhere.
     */
    public static FavoriteModel create(Context context, PixBankAccount favorite) {
        return new FavoriteModel(context, favorite);
    }

    public static FavoriteModel createWithCallback(Context context, PixBankAccount favorite, JsonResultListener callback) {
        return new FavoriteModel(context, favorite, callback);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        JSONObject favo = new JSONObject();
        // favoritoPixId is included only when it is positive; with 0 or less the favorite is sent
        // without an id.
        if (favorite.getPixFavoriteId() > 0) {
            favo.put("favoritoPixId", favorite.getPixFavoriteId());
        }
        // Name, holder document, ISPB id, agency, account, digit and combined account number are
        // always put, and org.json drops any that are null.
        favo.put("nome", favorite.getName());
        favo.put("documentoTitular", favorite.getHolderDocument());
        favo.put("instituicaoISPBId", favorite.getIspbId());
        favo.put("agencia", favorite.getAgency());
        favo.put("conta", favorite.getAccount());
        favo.put("digitoConta", favorite.getAccountDigit());
        favo.put("numeroContaDigito", favorite.getAccountNumberDigit());

        // The Pix key is sent only when it is non-empty, and the key type only when it is
        // positive, so each can be sent without the other.
        if (!TextUtils.isEmpty(favorite.getPixKey()))
            favo.put("key", favorite.getPixKey());

        if (favorite.getPixKeyTypeId() > 0) {
            favo.put("keyTypePixId", favorite.getPixKeyTypeId());
        }

        json.put("FavoritoPix", favo);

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

        if (response != null) {

            try {

                // A reply without Status throws; the exception is logged and sent to Crashlytics,
                // and no callback fires.
                this.attempts = response.getInt("Status");

                // Status 0 goes to onFailure and any other value goes to onSuccess.
                this.pending = (this.attempts == 0);

                if (this.pending) {
                    if (this.callback != null)
                        this.callback.onFailure(response);
                } else {
                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }


            } catch (Exception ex) {
                Log.e("FavoritoModel", ex.getMessage());
                CrashlyticsLogger.logException(ex);
            }
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_FAVORITE;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return null;
    }


    /**
     * The only path that sets callback; createWithCallback uses it.
     */
    public FavoriteModel(Context context, PixBankAccount favorite, JsonResultListener callback) {
        super(context);
        this.favorite = favorite;
        this.callback = callback;
    }
}
