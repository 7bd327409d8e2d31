/*
 * Reverses an earlier operation, built either from a Refund with a result listener or from just a
 * transaction id. buildBody adds the original transaction id and metadata only when a Refund is
 * present and those values are set. onResponse sends status 0 to the listener's onSuccess and
 * other statuses to onFailure. Without a listener, a non-zero status instead shows an error dialog
 * with the server's message. A parse error also reaches onFailure when a listener exists.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.payment.Refund;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction that reverses an earlier operation.
 */
public class ReverseOperation extends AbstractTransaction {

    private Refund refund;

    static {
        // Decoded once when the class is loaded; the result is not used
        StringDecoder.decode(660);
    }

    private ReverseOperation(Context context, Refund refund, JsonResultListener request) {
        super(context);

        this.refund = refund;
        // The listener stored here decides whether onResponse notifies it or shows a dialog
        // itself.
        this.request = request;
    }

    public static ReverseOperation create(Context context, Refund refund, JsonResultListener request) {
        return new ReverseOperation(context, refund, request);
    }

    /**
     * No Refund is stored on this path, so buildBody sends only the base request JSON.
     */
    public static ReverseOperation createFromTransactionId(Context context, String transactionId) {
        return new ReverseOperation(context, transactionId);
    }

    /**
     * Build ReverseOperation from existing transaction id
     */
    private ReverseOperation(Context context, String transactionId) {
        super(context);
        // The id goes through the inherited setter rather than through a field of this class.
        setTransactionId(transactionId);
    }

    @Override
    public void onPreExecute(JSONObject result) {
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        if (refund != null) {
            // Only a positive id is sent, and metadata only when non-empty.
            if (refund.getOriginalTransactionId() > 0) {
                json.put(StringDecoder.decode(658), refund.getOriginalTransactionId());
            }
            if (!TextUtils.isEmpty(refund.getMetadata())) {
                json.put(StringDecoder.decode(659), refund.getMetadata());
            }
        }
        return json;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.REVERSE.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void onFailureResult(JSONObject result) {
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            attempts = result.getInt(StringDecoder.decode(655));
            enabled = (attempts == 0);
            if (enabled) {
                // With status 0 and no listener, nothing further happens.
                if (request != null)
                    request.onSuccess(result);
            } else {
                if (request != null)
                    request.onFailure(result);
                else {
                    // reference is read only when there is no listener; a missing key throws into
                    // the catch, which logs it and, with no listener, shows nothing.
                    reference = result.getString(StringDecoder.decode(656));

                    DialogHelper.showError(context, attempts, reference);
                }
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(657), e.getMessage());
            // The listener receives the same raw result, which may lack the status key that caused
            // the error.
            if (request != null)
                request.onFailure(result);
        }
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_desfazimento);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_REVERSE;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        // Offline use is refused, so the reversal needs a live connection.
        return false;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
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
