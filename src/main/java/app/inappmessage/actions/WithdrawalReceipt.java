/*
 * Sends a withdrawal to a bank account and handles its result. The constructor stores the amount
 * and document number in inherited fields, and buildBody turns them and the WithdrawalRequest bank
 * details into the request JSON. onResponse treats a zero code with an acceptable receipt id as
 * success, which logs events, debits the amount and opens the success screen. Anything else shows
 * a dialog. The protocol is set only through setProtocol; until then, events carry null under its
 * key.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.payment.WithdrawalRequest;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.network.CurrencyFormatter;
import app.strings.StringDecoder;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalReceipt extends AbstractTransaction {

    private WithdrawalRequest withdrawal;
    private String protocol;
    /**
     * A fixed fee, reported as the purchase value in sendSuccessEvents; the amount sent and
     * debited is the separate inherited amount.
     */
    private double fee = 5.9;

    // Runs the decoder once when the class is loaded
    static {
        StringDecoder.decode(980);
    }

    /**
     * The value goes into the inherited amount and docNumber into the inherited label, and
     * buildBody sends both.
     */
    private WithdrawalReceipt(Context context, double value, WithdrawalRequest withdrawal, String docNumber) {
        super(context, withdrawal);
        this.amount = value;
        this.label = docNumber;
        this.withdrawal = withdrawal;
    }

    public static WithdrawalReceipt create(Context context, double value, WithdrawalRequest withdrawal, String docNumber) {
        return new WithdrawalReceipt(context, value, withdrawal, docNumber);
    }

    /**
     * Logs a failure event with a fixed reason and the current protocol.
     */
    public void trackWithdrawalFailure() {
        extras.clear();
        extras.putString(StringDecoder.decode(965), StringDecoder.decode(966));
        extras.putString(StringDecoder.decode(967), protocol);
        analytics.logEvent(StringDecoder.decode(968), extras);
        facebookLogger.logEvent(StringDecoder.decode(969), extras);
    }

    public void sendSuccessEvents() {
        extras.clear();
        extras.putString(StringDecoder.decode(952), String.valueOf(withdrawal.getBankCode()));

        // Only an account type of 1 selects the first label; every other value, including 0, takes
        // the else branch.
        if (withdrawal.getAccountType() == 1)
            extras.putString(StringDecoder.decode(953), StringDecoder.decode(954));
        else
            extras.putString(StringDecoder.decode(955), StringDecoder.decode(956));

        extras.putString(StringDecoder.decode(957), protocol);
        analytics.logEvent(StringDecoder.decode(958), extras);
        facebookLogger.logEvent(StringDecoder.decode(959), extras);

        extras.clear();
        // The logged purchase is the fixed 5.9 fee, which BigDecimal.valueOf keeps as exactly 5.9.
        extras.putDouble(StringDecoder.decode(960), fee);
        extras.putString(StringDecoder.decode(961), StringDecoder.decode(962));
        analytics.logEvent(StringDecoder.decode(963), extras);
        facebookLogger.logPurchase(BigDecimal.valueOf(fee), Currency.getInstance(StringDecoder.decode(964)));
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_saque_titulo_1);
    }

    @Override
    public String getUrl() {
        return AppUtils.WITHDRAWAL_URL;
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_saque_titulo_2);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject body = buildRequestJson();

        body.put(StringDecoder.decode(970), true);
        body.put(StringDecoder.decode(971), withdrawal.getBankCode());
        body.put(StringDecoder.decode(972), withdrawal.getAgency());
        body.put(StringDecoder.decode(973), withdrawal.getAccount());

        // The account digit is sent only when it is non-null, non-empty and not equal to one
        // decoded sentinel string; otherwise the key is left out.
        if (withdrawal.getAccountDigit() != null && !withdrawal.getAccountDigit().isEmpty() && !withdrawal.getAccountDigit().equals(StringDecoder.decode(974)))
            body.put(StringDecoder.decode(975), withdrawal.getAccountDigit());

        body.put(StringDecoder.decode(976), withdrawal.getAccountType());
        body.put(StringDecoder.decode(977), withdrawal.getPhone());
        // label holds the document number and amount holds the value passed to create.
        body.put(StringDecoder.decode(978), label);
        body.put(StringDecoder.decode(979), amount);

        return body;
    }

    @Override
    public String getBody() {
        // Returns the WITHDRAWALTOBANK code value rather than JSON; buildBody produces the
        // payload.
        return ProductCode.WITHDRAWALTOBANK.getValue();
    }

    @Override
    public void onPreExecute(JSONObject response) {

    }

    @Override
    public boolean isOfflineAllowed() {
        return true;
    }

    @Override
    public void onSuccessResult(JSONObject data) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject data) {
        try {
            // Tracks, debits and then shows the pending screen; the status is read after the
            // debit, so a missing key only skips the screen and is logged.
            sendSuccessEvents();
            debitBalance(amount);
            showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_saque),
                            CurrencyFormatter.format(amount)), data.getInt(StringDecoder.decode(936)));

        } catch (Exception ex) {
            Log.e(StringDecoder.decode(937), ex.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject responseObject) {
        try {
            reference = responseObject.getString(StringDecoder.decode(938));
            attempts = responseObject.getInt(StringDecoder.decode(939));
            receiptId = responseObject.getString(StringDecoder.decode(940));
            enabled = attempts == 0;

            // A zero code with one specific receipt id is still treated as a failure, and
            // reference is replaced with a fixed message.
            if (enabled && receiptId.equals(StringDecoder.decode(941))) {
                reference = StringDecoder.decode(942);
                enabled = false;
            }
            if (enabled) {
                sendSuccessEvents();
                debitBalance(amount);
                showSuccessScreen(StringDecoder.decode(943),
                        receiptId, responseObject.getInt(StringDecoder.decode(944)));
            } else {
                // Codes that DialogHelper.isBlockingCode accepts get the error dialog; other
                // failures show a simple dialog and log an event.
                if (DialogHelper.isBlockingCode(attempts)) {
                    DialogHelper.showError(context, attempts, reference);
                } else {
                    // One specific reference value is replaced by fixed dialog text and logged
                    // through trackWithdrawalFailure; any other reference is shown as received and
                    // logged together with the protocol.
                    if (reference.equals(StringDecoder.decode(945))) {
                        DialogHelper.showSimpleDialog(context, StringDecoder.decode(946));
                        trackWithdrawalFailure();
                    } else {
                        DialogHelper.showSimpleDialog(context, reference);
                        extras.clear();
                        extras.putString(StringDecoder.decode(947), reference);
                        extras.putString(StringDecoder.decode(948), protocol);
                        analytics.logEvent(StringDecoder.decode(949), extras);
                        facebookLogger.logEvent(StringDecoder.decode(950), extras);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(951), ex.getMessage());
        }

    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_saque_banco);
    }

    /**
     * Fixed settings: retryable with a retry count of zero, and no status, executor or cache key.
     */
    @Override
    public boolean isRetryable() {
        return true;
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
