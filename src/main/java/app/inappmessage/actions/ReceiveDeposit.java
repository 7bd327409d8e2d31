/*
 * Sends a request to deposit money into a bank account for a customer. The request is built from a
 * BankAccountTransfer plus the amount, a transaction PIN kept in the inherited label field, and
 * the holder's phone, which setHolderPhone must set before buildBody runs. onResponse reads
 * statusResposta: for 0, trackDeposit logs the revenue and tracking events, then the result goes
 * to the listener or the transfer amount is debited and a receipt screen is shown. Any other
 * status shows the server's error message. onFailureResult treats the call as pending: it tracks,
 * debits and shows a pending screen with the original transaction id.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.payment.BankAccountTransfer;
import app.payment.Consumer;
import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import app.network.CurrencyFormatter;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the sibling actions, this class uses plain literal JSON keys and event names.
 */
public class ReceiveDeposit extends AbstractTransaction {

    /**
     * Tag used both for Log output and for CrashlyticsLogger reports.
     */
    private String logTag = "TDepositoCli";
    private BankAccountTransfer transfer;

    /**
     * Sent as telefoneTitular; if setHolderPhone was never called, it is null, and org.json's put
     * with a null value leaves the key out.
     */
    private String holderPhone;

    /**
     * The transfer is also passed to the base constructor; the password goes into label, which
     * buildBody sends only when non-empty.
     */
    private ReceiveDeposit(Context context, double amount, BankAccountTransfer transfer, String password) {
        super(context, transfer);
        this.transfer = transfer;
        this.amount = amount;
        this.label = password;
    }

    public static ReceiveDeposit create(Context context, double amount, BankAccountTransfer transfer, String password) {
        return new ReceiveDeposit(context, amount, transfer, password);
    }

    /**
     * Replaces the transfer that buildBody and both result handlers read.
     */
    public void setRequest(BankAccountTransfer transfer) {
        this.transfer = transfer;
    }

    /**
     * Logs a fixed value of 3.50 BRL rather than the deposit amount. It logs a product event with
     * the formatted value, then a purchase event, then AdjustTracker revenue, then a pending event
     * carrying the user's registration id and document. Only the AdjustTracker part is inside the
     * try, so only its failures are reported through CrashlyticsLogger.
     */
    public void trackDeposit() {
        extras.clear();
        extras.putString("Produto", "Receber depósito");
        // Any comma in the formatted text becomes a dot before logging.
        extras.putString("Valor", CurrencyFormatter.format(3.50).replace(",", "."));
        analytics.logEvent("RECEBER_DEPOSITO_REALIZADA", extras);
        facebookLogger.logEvent("RECEBER_DEPOSITO_REALIZADA", extras);


        extras.clear();
        extras.putDouble("value", 3.50);
        extras.putString("currency", "BRL");
        analytics.logEvent("purchase", extras);
        facebookLogger.logPurchase(BigDecimal.valueOf(3.50), Currency.getInstance("BRL"));

        try {
            AdjustTracker.trackRevenue("BRL", 3.50);
            // Each entry is a small object with a key name and its valor.
            List<JSONObject> params = new ArrayList<>();

            JSONObject json = new JSONObject();
            json.put("key", "cadastro_id");
            json.put("valor", SessionManager.getCadastroUsuario().getRegistrationId());
            params.add(json);

            json = new JSONObject();
            json.put("key", "cpf");
            json.put("valor", SessionManager.getCadastroUsuario().getDocument());
            params.add(json);

            AdjustTracker.trackPendingEvent(params);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, logTag);
        }
    }

    public void setHolderPhone(String holderPhone) {
        this.holderPhone = holderPhone;
    }

    @Override
    public void onPreExecute(JSONObject result) {
        boolean isSuccess = false;
        String message = "";

        try {
            int errorCode = result.getInt("statusResposta");
            // Only status 0 counts as success; the listener still gets onSuccess in both cases.
            isSuccess = (errorCode == 0);

            if (!isSuccess) {
                message = result.getString("mensagemErro");
                DialogHelper.showError(context, errorCode, message);
            }

            if (request != null) {
                request.onSuccess(result);
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        json.put("valor", transfer.getAmount());
        // The PIN is sent only when non-empty, and automatic confirmation is always true.
        if (!TextUtils.isEmpty(label))
            json.put("securityPinTransacao", label);
        json.put("telefoneTitular", holderPhone);
        json.put("confirmacaoAutomatica", true);
        // The consumer block is sent only when the transfer has a consumer, and its email only
        // when non-empty.
        if (transfer.getConsumer() != null) {
            Consumer consumer = transfer.getConsumer();
            JSONObject consumerJson = new JSONObject();
            consumerJson.put("documento", consumer.getDocument());
            consumerJson.put("tipoDocumentoId", consumer.getDocumentType());
            consumerJson.put("numeroTelefone", consumer.getPhone());
            if(!TextUtils.isEmpty(consumer.getEmail())){
                consumerJson.put("email", consumer.getEmail());
            }

            json.put("consumidor", consumerJson);

        }
        json.put("bancoId", transfer.getBankId());
        json.put("nomeBanco", transfer.getBankName());
        json.put("agencia", transfer.getAgency());
        json.put("conta", transfer.getAccount());
        json.put("digitoVerificador", transfer.getCheckDigit());
        json.put("tipoContaBancariaId", transfer.getAccountTypeId());
        json.put("tipoDocumento", transfer.getHolderType());
        json.put("documentoTitular", transfer.getHolderDocument());
        json.put("nomeTitular", transfer.getHolderName());

        return json;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_receber_deposito_titulo_1);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.DEPOSITTOCUSTOMERS.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public String getTag(){
        return context.getString(R.string.view_sucesso_receber_deposito_titulo_2);
    }

    @Override
    public void onFailureResult(JSONObject result) {
        try {
            // Tracking and the debit happen before the transaction id is read, so a missing
            // transactionIdOriginal leaves both done but shows no screen.
            trackDeposit();
            debitBalance(transfer.getAmount());

            String header = context.getResources().getString(R.string.msg_sucesso_pendencia_header);
            String message = context.getResources().getString(R.string.msg_sucesso_pendencia_transacao_default);
            message = String.format(message, CurrencyFormatter.format(transfer.getAmount()));

            showSuccessScreen(header, message, result.getInt("transactionIdOriginal"));
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            String message = "";

            // optString yields an empty string instead of throwing when the receipt text is
            // missing.
            receiptId = result.optString("mensagemComprovante");
            attempts = result.getInt("statusResposta");
            enabled = (attempts == 0);

            if (enabled) {
                trackDeposit();

                if (request != null) {
                    request.onFailure(result);
                } else {
                    // Without a listener, the transfer amount is debited and the receipt screen
                    // shows receiptId with the returned transactionId.
                    debitBalance(transfer.getAmount());
                    showSuccessScreen("Depósito efetuado com sucesso", receiptId, result.getInt("transactionId"));
                }
            } else {
                // The server error text is kept in both the local message and the inherited
                // reference.
                message = reference = result.getString("mensagemErro");
                DialogHelper.showError(context, attempts, message);
                if (request != null) {
                    request.onSuccess(result);
                }
            }
        } catch (Exception e) {
            // String.valueOf avoids passing a null message to Log when the exception has none.
            Log.e(logTag, String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_receber_deposito);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_RECEIVE_DEPOSIT;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        // Offline use is allowed, unlike DepositBoleto and ReverseOperation.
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
