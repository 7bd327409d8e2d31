/*
 * Sends a Pix payment described by an app.model2.PixPayment. buildBody turns the model into
 * request JSON, with a nested debtor account taken from the logged-in user in SessionManager and a
 * nested item holding the creditor's key and account data. onResponse treats status 0 as success:
 * it either passes the result to the request listener or debits the balance and shows the success
 * screen. Other statuses show an error dialog, and one of those cases also calls onRetryRequired.
 * onFailureResult treats the call as pending, debits the payment amount and shows a pending
 * screen. onPrepare and onRetryRequired are empty here and can be overridden.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import app.model.types.PixKeyType;
import app.network.CurrencyFormatter;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction that sends a Pix payment.
 */
public class PixPayment extends AbstractTransaction {

    /**
     * Payment data read by buildBody and onFailureResult; set only by the constructor.
     */
    private app.model2.PixPayment pixPayment;

    static {
        // Decoded once when the class is loaded; the result is not used
        StringDecoder.decode(733);
    }

    private PixPayment(Context context, app.model2.PixPayment pixPayment) {
        super(context);

        this.pixPayment = pixPayment;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance from
     * outside the class.
     */
    public static PixPayment create(Context context, app.model2.PixPayment pixPayment) {
        return new PixPayment(context, pixPayment);
    }

    @Override
    public boolean isOfflineAllowed() {
        // Offline use follows the inherited ready flag instead of a fixed value.
        return ready;
    }

    @Override
    public void onPreExecute(JSONObject result) {
        boolean isSuccess = false;
        String message = "";

        try {
            int errorCode = result.getInt(StringDecoder.decode(692));
            // Only status 0 counts as success; otherwise the server message is shown. The listener
            // still gets onSuccess in both cases, so it has to check the status itself.
            isSuccess = (errorCode == 0);

            if (!isSuccess) {
                message = result.getString(StringDecoder.decode(693));
                DialogHelper.showError(context, errorCode, message);
            }

            if (request != null) {
                request.onSuccess(result);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(694), e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        // Amount is always sent; the description is sent only when non-empty.
        json.put(StringDecoder.decode(696), pixPayment.getAmount());
        if (!TextUtils.isEmpty(pixPayment.getDescription())) {
            json.put(StringDecoder.decode(697), pixPayment.getDescription());
        }

        // The first object collects the creditor's key and account fields, and the second collects
        // the debtor's account from the session.
        JSONObject pixPaymentItemJson = new JSONObject();
        JSONObject debtorAccountItemJson = new JSONObject();

        // A non-empty key is sent at the top level here and again inside the creditor item below.
        if (!TextUtils.isEmpty(pixPayment.getKey())){
            json.put(StringDecoder.decode(698), pixPayment.getKey());
        }

        json.put(StringDecoder.decode(699), pixPayment.getCreditorName());

        if (!TextUtils.isEmpty(pixPayment.getKeyType())) {
            // Maps the key type text to a number by case-insensitive comparison with the
            // PixKeyType codes: CPF 1, PHONE 2, EMAIL 3, EVP 4, CNPJ 5. A text equal to EMAIL's
            // code in any case gives 3, and an unrecognised type is sent as 0.
            int keyType = 0;

            if (pixPayment.getKeyType().toUpperCase().equalsIgnoreCase(PixKeyType.CPF.getCode())) {
                keyType = 1;
            } else if (pixPayment.getKeyType().toUpperCase().equalsIgnoreCase(PixKeyType.PHONE.getCode())) {
                keyType = 2;
            } else if (pixPayment.getKeyType().toUpperCase().equalsIgnoreCase(PixKeyType.EMAIL.getCode())) {
                keyType = 3;
            } else if (pixPayment.getKeyType().toUpperCase().equalsIgnoreCase(PixKeyType.EVP.getCode())) {
                keyType = 4;
            } else if (pixPayment.getKeyType().toUpperCase().equalsIgnoreCase(PixKeyType.CNPJ.getCode())) {
                keyType = 5;
            }

            json.put(StringDecoder.decode(700), keyType);
        }

        // Long.parseLong and Integer.parseInt throw an unchecked NumberFormatException on
        // non-numeric account or agency text; buildBody only declares JSONException, so that
        // exception goes straight to the caller.
        debtorAccountItemJson.put(StringDecoder.decode(701), Long.parseLong(SessionManager.getCadastroUsuario().getAccountNumber()));
        debtorAccountItemJson.put(StringDecoder.decode(702), Integer.parseInt(SessionManager.getCadastroUsuario().getAgencyNumber()));
        debtorAccountItemJson.put(StringDecoder.decode(703), SessionManager.getCadastroUsuario().getDocument());
        debtorAccountItemJson.put(StringDecoder.decode(704), StringDecoder.decode(705));
        debtorAccountItemJson.put(StringDecoder.decode(706), SessionManager.getCadastroUsuario().getName());
        json.put(StringDecoder.decode(707), debtorAccountItemJson);

        if (!TextUtils.isEmpty(pixPayment.getKey())) {
            pixPaymentItemJson.put(StringDecoder.decode(708), pixPayment.getKey());
        }
        if (!TextUtils.isEmpty(pixPayment.getAccountNumber())) {
            pixPaymentItemJson.put(StringDecoder.decode(709), pixPayment.getAccountNumber());
        }
        if (!TextUtils.isEmpty(pixPayment.getOwnerName())) {
            pixPaymentItemJson.put(StringDecoder.decode(710), pixPayment.getOwnerName());
        }
        if (!TextUtils.isEmpty(pixPayment.getTaxIdNumber())) {
            pixPaymentItemJson.put(StringDecoder.decode(711), pixPayment.getTaxIdNumber());
        }
        if (!TextUtils.isEmpty(pixPayment.getAccountType())) {
            pixPaymentItemJson.put(StringDecoder.decode(712), pixPayment.getAccountType());
        }
        // Branch is sent only when positive, while participant is sent when it is 0 or more; a
        // negative participant is left out.
        if (pixPayment.getBranch() > 0) {
            pixPaymentItemJson.put(StringDecoder.decode(713), pixPayment.getBranch());
        }
        if (pixPayment.getParticipant() >= 0) {
            pixPaymentItemJson.put(StringDecoder.decode(714), pixPayment.getParticipant());
        }

        json.put(StringDecoder.decode(715), pixPaymentItemJson);

        if (!TextUtils.isEmpty(pixPayment.getPixType())) {
            json.put(StringDecoder.decode(716), pixPayment.getPixType());
        }

        if (!TextUtils.isEmpty(pixPayment.getAlias())) {
            json.put(StringDecoder.decode(717), pixPayment.getAlias());
        }

        // Both booleans are sent as 1 or 0 rather than true or false.
        json.put(StringDecoder.decode(718), pixPayment.isActive() ? 1 : 0);
        json.put(StringDecoder.decode(719), pixPayment.isRegistered() ? 1 : 0);

        // Each limit is left out when it is zero or negative.
        if (pixPayment.getMinLimit() > 0) {
            json.put(StringDecoder.decode(720), pixPayment.getMinLimit());
        }

        if (pixPayment.getMaxLimit() > 0) {
            json.put(StringDecoder.decode(721), pixPayment.getMaxLimit());
        }

        if (pixPayment.getLimit() > 0) {
            json.put(StringDecoder.decode(722), pixPayment.getLimit());
        }

        if (!TextUtils.isEmpty(pixPayment.getBankName())) {
            json.put(StringDecoder.decode(723), pixPayment.getBankName());
        }

        if (!TextUtils.isEmpty(pixPayment.getPayerId())) {
            json.put(StringDecoder.decode(724), pixPayment.getPayerId());
        }

        if (!TextUtils.isEmpty(pixPayment.getReason())) {
            json.put(StringDecoder.decode(725), pixPayment.getReason());
        }

        if (!TextUtils.isEmpty(pixPayment.getEndToEndId())) {
            json.put(StringDecoder.decode(726), pixPayment.getEndToEndId());
        }

        if (!TextUtils.isEmpty(pixPayment.getBankCode())) {
            json.put(StringDecoder.decode(727), pixPayment.getBankCode());
        }

        // When the participant flag is set, two keys are sent as true; otherwise only a third key
        // is sent, as false.
        if (pixPayment.isCelcoinParticipant()) {
            json.put(StringDecoder.decode(728), pixPayment.isCelcoinParticipant());
            json.put(StringDecoder.decode(729), true);
        } else {
            json.put(StringDecoder.decode(730), false);
        }

        return json;
    }

    @Override
    public String getPath() {
        return StringDecoder.decode(731);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.PAYMENTPIX.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public String getTag(){
        return StringDecoder.decode(732);
    }

    @Override
    public void onFailureResult(JSONObject result) {
        try {
            // The failure result is treated as pending: onPrepare runs, then the amount is debited
            // before the screen is built. If the result lacks the transaction id, getInt throws
            // after the debit, so the balance is already reduced but no screen appears.
            onPrepare();
            debitBalance(pixPayment.getAmount());

            String header = context.getResources().getString(R.string.msg_sucesso_pendencia_header);
            double amount = pixPayment.getAmount();
            String message = context.getResources().getString(R.string.msg_sucesso_pendencia_pagamento_pix);
            message = String.format(message, CurrencyFormatter.format(amount));

            showSuccessScreen(header, message, result.getInt(StringDecoder.decode(682)));
        } catch (Exception e) {
            Log.e(StringDecoder.decode(683), e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            reference = result.getString(StringDecoder.decode(684));
            attempts = result.getInt(StringDecoder.decode(685));
            // Only status 0 enables the success branch.
            enabled = (attempts == 0);

            if (enabled) {
                onPrepare();
                // With a listener, the result goes to it and nothing is debited or shown here.
                // Without one, the inherited amount field is debited, whereas onFailureResult
                // debits pixPayment.getAmount().
                if (request != null)
                    request.onSuccess(result);
                else {
                    String receiptId = result.getString(StringDecoder.decode(686));
                    debitBalance(amount);
                    showSuccessScreen(StringDecoder.decode(687), receiptId,
                            result.getInt(StringDecoder.decode(688)));
                }
            } else {
                // An empty reference, or one equal to this fixed value, shows a fixed message and
                // calls onRetryRequired; any other reference is shown as the error text and the
                // retry hook is not called.
                if (TextUtils.equals(reference, StringDecoder.decode(689)) || TextUtils.isEmpty(reference)) {
                    DialogHelper.showError(context, attempts, StringDecoder.decode(690));
                    onRetryRequired();
                } else
                    DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception e) {
            // Errors are only logged; no dialog reaches the user from this catch.
            Log.e(StringDecoder.decode(691), e.getMessage());
        }
    }

    @Override
    public String getHost() {
        return StringDecoder.decode(695);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_PAYMENT_PIX;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    /**
     * Retryable, yet the retry count is 0.
     */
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

    //Custom Methods

    public void onPrepare() {

    }

    /**
     * Called from onResponse after the fixed-message error; it is empty here, so nothing happens
     * unless it is overridden.
     */
    public void onRetryRequired() {

    }
}
