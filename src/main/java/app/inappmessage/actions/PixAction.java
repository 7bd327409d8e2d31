/*
 * Builds and sends a PIX payment request from a PixPayment, then turns the server's replies into
 * dialogs, screens and balance changes. buildBody starts from buildRequestJson and adds payment
 * fields, a nested user object taken from the session's current user, and a nested account object
 * built from the recipient data. onResponse reads the returned reference and attempt count. A
 * count of zero is success: the response either goes to the callback, or the balance is debited
 * and the success screen is shown. Any other count shows an error dialog. The remaining overrides
 * return the route, URL, product code and fixed settings of this transaction.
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
import app.session.SessionManager;
import app.model2.PixPayment;
import app.model.types.PixKeyType;
import app.network.CurrencyFormatter;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class PixAction - Pagamento de PIX
 */
public class PixAction extends AbstractTransaction {

    static {
        StringDecoder.decode(1076);
    }

    /**
     * Payment data read by buildBody and onFailureResult; it is set once, at construction.
     */
    private PixPayment pixRequest;

    private PixAction(Context context, PixPayment pixRequest) {
        super(context);
        this.pixRequest = pixRequest;
    }

    /**
     * This is the only way to get an instance, since the constructor is private. pixRequest is
     * stored as given, with no null check, and buildBody calls its getters without one.
     */
    public static PixAction create(Context context, PixPayment pixRequest) {
        return new PixAction(context, pixRequest);
    }

    @Override
    public boolean isOfflineAllowed() {
        // Returns the inherited ready flag rather than a constant, so offline use follows that
        // flag's current value.
        return ready;
    }

    @Override
    public void onPreExecute(JSONObject response) {
        try {
            // A status of 0 means success; any other value shows an error dialog with the response
            // message. The callback, when set, receives the response in both cases. A missing key
            // throws, and the catch only logs the exception message, so no dialog appears.
            int status = response.getInt(StringDecoder.decode(1036));
            boolean done = status == 0;

            if (!done) {
                String message = response.getString(StringDecoder.decode(1037));

                DialogHelper.showError(this.context, status, message);
            }

            if (request != null) {
                request.onSuccess(response);
            }

        } catch (Exception e) {
            Log.e(StringDecoder.decode(1038), e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Optional text fields are added only when TextUtils.isEmpty is false, so null and empty
        // values are left out rather than sent as blanks. Amount and creditor name are put without
        // that check.
        JSONObject params = buildRequestJson();
        params.put(StringDecoder.decode(1040), pixRequest.getAmount());

        if (!TextUtils.isEmpty(pixRequest.getDescription())) {
            params.put(StringDecoder.decode(1041), pixRequest.getDescription());
        }

        // Both nested objects are filled further down and attached under their own keys; the
        // account object is attached even when it stays empty.
        JSONObject userJson = new JSONObject();

        JSONObject accountJson = new JSONObject();

        if (!TextUtils.isEmpty(pixRequest.getKey())) {
            // The key is written here at the top level and again inside the account object further
            // down.
            params.put(StringDecoder.decode(1042), pixRequest.getKey());
        }

        params.put(StringDecoder.decode(1043), pixRequest.getCreditorName());

        if (!TextUtils.isEmpty(pixRequest.getKeyType())) {
            // Maps the key type text to a numeric code, comparing case-insensitively against each
            // PixKeyType code: CPF gives 1, PHONE 2, EMAIL 3, EVP 4 and CNPJ 5. A non-empty type
            // that matches none of these is still sent, as 0.
            int keyTypeCode = 0;
            if (pixRequest.getKeyType().toUpperCase().equalsIgnoreCase(
                    PixKeyType.CPF.getCode())) {
                keyTypeCode = 1;
            } else if (pixRequest.getKeyType().toUpperCase().equalsIgnoreCase(
                    PixKeyType.PHONE.getCode())) {
                keyTypeCode = 2;
            } else if (pixRequest.getKeyType().toUpperCase().equalsIgnoreCase(
                    PixKeyType.EMAIL.getCode())) {
                keyTypeCode = 3;
            } else if (pixRequest.getKeyType().toUpperCase().equalsIgnoreCase(
                    PixKeyType.EVP.getCode())) {
                keyTypeCode = 4;
            } else if (pixRequest.getKeyType().toUpperCase().equalsIgnoreCase(
                    PixKeyType.CNPJ.getCode())) {
                keyTypeCode = 5;
            }

            params.put(StringDecoder.decode(1044), keyTypeCode);
        }

        // The user's registration id is sent as both the customer and the user id.
        userJson.put(StringDecoder.decode(1045), SessionManager.getCurrentUser().getRegistrationId());
        userJson.put(StringDecoder.decode(1046), SessionManager.getCurrentUser().getRegistrationId());
        userJson.put(StringDecoder.decode(1047), SessionManager.getCurrentUser().getLoginRegistration());
        // The value here is a fixed decoded string, the same for every user.
        userJson.put(StringDecoder.decode(1048), StringDecoder.decode(1049));
        userJson.put(StringDecoder.decode(1050), SessionManager.getCurrentUser().getName());

        params.put(StringDecoder.decode(1051), userJson);

        if (!TextUtils.isEmpty(pixRequest.getKey())) {
            accountJson.put(StringDecoder.decode(1052), pixRequest.getKey());
        }

        if (!TextUtils.isEmpty(pixRequest.getAccountNumber())) {
            accountJson.put(StringDecoder.decode(1053), pixRequest.getAccountNumber());
        }

        if (!TextUtils.isEmpty(pixRequest.getOwnerName())) {
            accountJson.put(StringDecoder.decode(1054), pixRequest.getOwnerName());
        }

        if (!TextUtils.isEmpty(pixRequest.getTaxIdNumber())) {
            accountJson.put(StringDecoder.decode(1055), pixRequest.getTaxIdNumber());
        }

        if (!TextUtils.isEmpty(pixRequest.getAccountType())) {
            accountJson.put(StringDecoder.decode(1056), pixRequest.getAccountType());
        }

        // Branch is sent only when above zero, while participant below is sent when zero or above,
        // so a participant of 0 is included and a branch of 0 is not.
        if (pixRequest.getBranch() > 0) {
            accountJson.put(StringDecoder.decode(1057), pixRequest.getBranch());
        }

        if (pixRequest.getParticipant() >= 0) {
            accountJson.put(StringDecoder.decode(1058), pixRequest.getParticipant());
        }

        params.put(StringDecoder.decode(1059), accountJson);

        if (!TextUtils.isEmpty(pixRequest.getPixType())) {
            params.put(StringDecoder.decode(1060), pixRequest.getPixType());
        }
        if (!TextUtils.isEmpty(pixRequest.getAlias())) {
            params.put(StringDecoder.decode(1061), pixRequest.getAlias());
        }

        // Both flags are always sent as integers, 1 for true and 0 for false.
        params.put(StringDecoder.decode(1062), pixRequest.isActive() ? 1 : 0);
        params.put(StringDecoder.decode(1063), pixRequest.isRegistered() ? 1 : 0);

        // Each limit is sent only when above zero, so a value of 0 or below leaves its key out.
        if (pixRequest.getMinLimit() > 0) {
            params.put(StringDecoder.decode(1064), pixRequest.getMinLimit());
        }

        if (pixRequest.getMaxLimit() > 0) {
            params.put(StringDecoder.decode(1065), pixRequest.getMaxLimit());
        }

        if (pixRequest.getLimit() > 0) {
            params.put(StringDecoder.decode(1066), pixRequest.getLimit());
        }

        if (!TextUtils.isEmpty(pixRequest.getBankName())) {
            params.put(StringDecoder.decode(1067), pixRequest.getBankName());
        }

        if (!TextUtils.isEmpty(pixRequest.getPayerId())) {
            params.put(StringDecoder.decode(1068), pixRequest.getPayerId());
        }

        if (!TextUtils.isEmpty(pixRequest.getReason())) {
            params.put(StringDecoder.decode(1069), pixRequest.getReason());
        }

        if (!TextUtils.isEmpty(pixRequest.getEndToEndId())) {
            params.put(StringDecoder.decode(1070), pixRequest.getEndToEndId());
        }


        // The participant flag selects which keys are written. When true, the flag goes under one
        // key and true under a second. When false, only false goes under a third key.
        if (pixRequest.isCelcoinParticipant()) {
            params.put(StringDecoder.decode(1071), pixRequest.isCelcoinParticipant());
            params.put(StringDecoder.decode(1072), true);
        } else {
            params.put(StringDecoder.decode(1073), false);
        }

        return params;
    }

    @Override
    public String getPath() {
        // Route, tag and host are fixed decoded strings.
        return StringDecoder.decode(1074);
    }

    @Override
    public String getBody() {
        // Product code for PIX transfers, taken from the RequestManager enum.
        return RequestManager.ProductCode.TRANSFERPIX.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        // Shows the pending dialog; the result is not read.
        DialogHelper.showPendencyDialog(this.context);
    }

    @Override
    public String getTag() {
        return StringDecoder.decode(1075);
    }

    @Override
    public void onFailureResult(JSONObject result) {
        try {
            // Logs the success event and subtracts the payment amount from the balance, then shows
            // the success screen. The screen uses the pending header and the PIX pending message
            // filled in with the formatted amount. The screen's third argument is an int read from
            // the result. If that key is missing, the exception is only logged, after the balance
            // has already been debited.
            trackSuccessEvent();

            debitBalance(pixRequest.getAmount());

            showSuccessScreen(this.context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(this.context.getResources().getString(R.string.msg_sucesso_pendencia_pagamento_pix),
                            CurrencyFormatter.format(pixRequest.getAmount())), result.getInt(StringDecoder.decode(1026)));
        } catch (Exception e) {

            Log.e(StringDecoder.decode(1027), e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The reference and attempt count are read first, so a missing key throws before any
            // dialog or debit, and only the log entry remains. An attempt count of 0 marks success
            // through the inherited enabled flag.
            reference = response.getString(StringDecoder.decode(1028));

            attempts = response.getInt(StringDecoder.decode(1029));
            enabled = attempts == 0;


            if (enabled) {

                trackSuccessEvent();

                // With a callback set, it receives the success response through onSuccess. In that
                // case the balance is not debited here.
                if (request != null) {
                    request.onSuccess(response);

                } else {

                    // The response message is read before the debit, so a missing message key
                    // leaves the balance untouched.
                    String message = response.getString(StringDecoder.decode(1030));

                    debitBalance(amount);

                    showSuccessScreen(StringDecoder.decode(1031), message, response.getInt(StringDecoder.decode(1032)));
                }

            } else if (!StringDecoder.decode(1033).equals(reference) && !TextUtils.isEmpty(reference)) {

                // A non-empty reference that differs from that decoded value is shown as the error
                // text itself. An empty reference, or one equal to it, falls to the generic
                // message below, which also records the failure event.
                DialogHelper.showError(this.context, this.attempts, reference);

            } else {

                DialogHelper.showError(this.context, this.attempts, StringDecoder.decode(1034));

                trackFailureEvent();

            }
        } catch (Exception e) {

            Log.e(StringDecoder.decode(1035), e.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.PIX_TRANSFER_URL;
    }

    @Override
    public String getHost() {
        return StringDecoder.decode(1039);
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
    public boolean isRetryable() {
        return true;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public void trackFailureEvent() {
    }

    public void trackSuccessEvent() {
    }
}
