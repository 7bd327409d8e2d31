/*
 * Asks the server for the status of an earlier transaction whose id is given to create. The body
 * is the base request plus an optional retry count. The response itself is ignored by onResponse.
 * Only the result callbacks act: success shows the pendency dialog, and failure shows a pending
 * screen with a generic message.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;

import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import com.utils.AppUtils;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AbstractTransaction} implementation for Transaction Status
 */
public class TransactionStatusModel extends AbstractTransaction {

    static {
        StringDecoder.decode(531);
    }

    private int retryCount;

    private TransactionStatusModel(Context context, String transactionId) {
        // The transaction id is handed to the parent constructor; this class keeps no copy of it.
        super(context, transactionId);

    }

    /**
     * Fill the context and transactionId attributes
     *
     * @param context       context for use
     * @param transactionId id of the transaction to check
     */
    public static TransactionStatusModel create(Context context, String transactionId) {
        return new TransactionStatusModel(context, transactionId);
    }

    @Override
    public void onPreExecute(JSONObject jsonObject) {
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();
        // The retry key is added only when retryCount is positive, so a count of 0 leaves the body
        // as the base request JSON.
        if (this.retryCount > 0) {
            json.put(StringDecoder.decode(530), this.retryCount);
        }
        return json;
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
    public String getPath() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.GETSTATUS_TRAN.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject jsonObject) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Do nothing
    }

    @Override
    public void onFailureResult(JSONObject jsonObject) {
        try {
            // A failure is presented as a pending outcome with a generic message that has no
            // amount. The screen also takes an integer read from the response, and a missing key
            // is only logged.
            showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    context.getResources().getString(R.string.msg_sucesso_pendencia_transacao_default_sem_valor),
                    jsonObject.getInt(StringDecoder.decode(528)));
        } catch (Exception e) {
            Log.e(StringDecoder.decode(529), e.getMessage());
        }
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_consulta_status);

    }

    @Override
    public String getUrl() {
        return AppUtils.TRANSACTION_STATUS_URL;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
