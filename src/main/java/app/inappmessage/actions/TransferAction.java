/*
 * Sends a transfer between accounts for a given amount and message, and reacts to the server's
 * reply with dialogs, balance debits and analytics events. create stores the amount and message in
 * inherited fields. The setters for token, payer and payee have to run before the body is built or
 * events are logged, or those values stay null. onResponse treats an attempt count of zero as
 * success: it debits the balance and shows a receipt. Otherwise it shows an error and logs an
 * event. Both tracking methods and the error branch reuse the shared extras bundle, clearing it
 * first.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.network.CurrencyFormatter;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class TransferAction - Transferência Entre Contas
 */
public class TransferAction extends AbstractTransaction {

    static {
        StringDecoder.decode(1025);
    }

    /**
     * Names sent in the request body; the payee name also goes into the fallback receipt text.
     * Both stay null until their setters run.
     */
    private String payeeName;
    private String payerName;
    /**
     * Read only by trackSuccessEvent, for its extras.
     */
    private String transactionToken;

    private TransferAction(Context context, double amount, String message) {
        super(context);

        this.amount = amount;
        // The message is kept in the inherited label field and sent as a body field by buildBody.
        this.label = message;
    }

    public static TransferAction create(Context context, double amount, String message) {
        return new TransferAction(context, amount, message);
    }

    public void trackFailureEvent() {
        // extras is shared with trackSuccessEvent and onResponse, so it is cleared before each
        // use; otherwise keys from an earlier event would go out with this one.
        this.extras.clear();

        this.extras.putString(StringDecoder.decode(1012), StringDecoder.decode(1013));
        // The formatted amount passes through two string replacements before logging, so the
        // logged text differs from what CurrencyFormatter returns.
        this.extras.putString(StringDecoder.decode(1014), CurrencyFormatter.format(this.amount).replace(
                StringDecoder.decode(1015), StringDecoder.decode(1016)).replace(
                StringDecoder.decode(1017), StringDecoder.decode(1018)));

        // The same bundle goes to both loggers, each under its own event name.
        this.analytics.logEvent(StringDecoder.decode(1019), this.extras);
        this.facebookLogger.logEvent(StringDecoder.decode(1020), this.extras);
    }

    public void trackSuccessEvent() {
        this.extras.clear();

        // A token that was never set is logged as null.
        this.extras.putString(StringDecoder.decode(1004), this.transactionToken);
        this.extras.putString(StringDecoder.decode(1005), CurrencyFormatter.format(this.amount).replace(StringDecoder
                .decode(1006), StringDecoder.decode(1007)).replace(
                StringDecoder.decode(1008), StringDecoder.decode(1009)));

        this.analytics.logEvent(StringDecoder.decode(1010), this.extras);
        this.facebookLogger.logEvent(StringDecoder.decode(1011), this.extras);
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject params = buildRequestJson();

        // Amount, label and both names are put with no emptiness check. A null name leaves its key
        // out, since JSONObject.put with a null value removes the key.
        params.put(StringDecoder.decode(1021), this.amount);
        params.put(StringDecoder.decode(1022), this.label);
        params.put(StringDecoder.decode(1023), this.payerName);
        params.put(StringDecoder.decode(1024), this.payeeName);

        return params;
    }

    @Override
    public String getPath() {
        // Path and tag are read from string resources through the context on each call.
        return this.context.getString(R.string.view_sucesso_transferencia_titulo_1);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.MONEYTRANSFER.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(this.context);
    }

    @Override
    public String getTag() {
        return this.context.getString(R.string.view_sucesso_transferencia_titulo_2);
    }

    @Override
    public void onFailureResult(JSONObject result) {
        try {
            // Logs the event and debits the amount before the screen is built. A missing int key
            // in the result is caught only after the debit has happened.
            trackSuccessEvent();

            debitBalance(this.amount);

            showSuccessScreen(this.context.getResources().getString(
                    R.string.msg_sucesso_pendencia_header), String.format(
                    this.context.getResources().getString(R.string.msg_sucesso_pendencia_transferencia), CurrencyFormatter.format(this.amount)),
                    result.getInt(StringDecoder.decode(981)));

        } catch (Exception e) {

            Log.e(StringDecoder.decode(982), e.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.MONEY_TRANSFER_URL;
    }

    @Override
    public String getHost() {
        return this.context.getResources().getString(R.string.descricao_curta_transferencia);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // receiptId is read with getString, so a missing key throws to the catch. Nothing is
            // debited in that case, because all reads come before any branch.
            this.reference = response.getString(StringDecoder.decode(983));
            this.receiptId = response.getString(StringDecoder.decode(984));
            this.attempts = response.getInt(StringDecoder.decode(985));
            this.enabled = this.attempts == 0;

            if (this.enabled) {

                trackSuccessEvent();

                debitBalance(this.amount);

                // When the receipt equals either decoded value, a text receipt is built instead:
                // the payee name between two decoded pieces, then a third piece and the formatted
                // amount. A payee name that was never set is joined in as the text "null".
                if (StringDecoder.decode(986).equals(receiptId) || receiptId
                        .equals(StringDecoder.decode(987))) {
                    receiptId = StringDecoder.decode(988) + this.payeeName + StringDecoder.decode(989);
                    receiptId = receiptId + StringDecoder.decode(990) + CurrencyFormatter.format(this.amount);
                }

                showSuccessScreen(StringDecoder.decode(991), receiptId, response
                        .getInt(StringDecoder.decode(992)));

            } else if (TextUtils.isEmpty(this.reference) || this.reference
                    .equalsIgnoreCase(StringDecoder.decode(993))) {
                // An empty reference, or one equal to that decoded value ignoring case, gets the
                // generic error text and the failure event.
                DialogHelper.showError(this.context, this.attempts,
                        StringDecoder.decode(994));

                trackFailureEvent();

            } else {

                // Any other reference is shown as the error text. It is logged with the amount
                // under a separate event rather than through trackFailureEvent.
                DialogHelper.showError(this.context, this.attempts, this.reference);

                this.extras.clear();

                this.extras.putString(StringDecoder.decode(995), this.reference);
                this.extras.putString(StringDecoder.decode(996), CurrencyFormatter.format(this.amount).replace(
                        StringDecoder.decode(997), StringDecoder.decode(998)).replace(
                        StringDecoder.decode(999), StringDecoder.decode(1000)));

                this.analytics.logEvent(StringDecoder.decode(1001), this.extras);
                this.facebookLogger.logEvent(StringDecoder.decode(1002), this.extras);
            }
        } catch (Exception e) {

            Log.e(StringDecoder.decode(1003), e.getMessage());
        }
    }

    @Override
    public String getCacheKey() {
        return null;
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
    public boolean isOfflineAllowed() {
        // Offline use is never allowed for this transfer.
        return false;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public void onPreExecute(JSONObject requestJSON) {

    }

    @Override
    public Executor getExecutor() {
        return null;
    }

}
