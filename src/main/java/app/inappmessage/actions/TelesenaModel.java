/*
 * Sends a capitalization-bond sale as a transaction and handles the reply. buildBody turns the
 * SaleRequest, the holder phone and the optional security label into the request JSON. onResponse
 * and onPreExecute both read statusResposta, and only status 0 counts as a completed sale. A
 * completed sale runs completeSale, which logs tracking events, and then either hands the reply to
 * the attached request listener or launches a success intent built from a CapitalizationPrize. Any
 * other status logs an error event and shows an error dialog. The inherited extras bundle and
 * amount field are overwritten by each tracking step, so they hold only the most recent values.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.model2.CapitalizationPrize;
import app.payment.Consumer;
import app.payment.SaleRequest;
import app.network.CurrencyFormatter;
import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.SessionManager;
import app.session.RequestManager.ProductCode;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class TelesenaModel extends AbstractTransaction {

    /**
     * Set by the constructor and replaceable through setSale; its amount, quantity, consumer and
     * campaign id feed buildBody, completeSale, onFailureResult and the prize built in onResponse.
     */
    private SaleRequest sale;
    /**
     * Stays null until setHolderPhone is called, and org.json drops a key whose value is null, so
     * telefoneTitular is then left out of the body.
     */
    private String holderPhone;
    /**
     * Used both as the Logcat tag and as the message attached to exceptions sent to Crashlytics.
     */
    private String logTag = "TTelesenaModel";

    /**
     * The sale goes to the superclass and is also kept here; the amount stored now is overwritten
     * with 18% of the sale amount as soon as completeSale runs.
     */
    protected TelesenaModel(Context context, double amount, SaleRequest sale) {
        super(context, sale);
        this.sale = sale;
        this.amount = amount;
    }

    /**
     * Public factory, because the constructor is protected.
     */
    public static TelesenaModel create(Context context, double amount, SaleRequest sale) {
        return new TelesenaModel(context, amount, sale);
    }

    /**
     * Clearing extras first means the error event is sent with no parameters left over from an
     * earlier event.
     */
    public void trackError() {
        extras.clear();
        analytics.logEvent("ERRO_TELESENA", extras);
        facebookLogger.logEvent("ERRO_TELESENA", extras);
    }

    /**
     * Sends a finished-sale event, then a purchase event with the computed revenue, then a pending
     * event carrying the user's registration id and document. Any exception, such as a missing
     * session user, goes to Crashlytics and stops the steps that come after it.
     */
    public void completeSale() {

        try {


            extras.clear();
            extras.putString("Produto", "Telesena");
            // Any comma in the formatted amount becomes a dot before the value is sent as the
            // Valor parameter.
            extras.putString("Valor", CurrencyFormatter.format(sale.getAmount()).replace(",", "."));
            analytics.logEvent("FINALIZOU_VENDA_TELESENA", extras);
            facebookLogger.logEvent("FINALIZOU_VENDA_TELESENA", extras);

            // revenue is reported as 18% of the sale amount
            amount = (sale.getAmount() * .18);

            // Cleared again so the purchase event carries only value and currency, not Produto or
            // Valor.
            extras.clear();
            extras.putDouble("value", amount);
            extras.putString("currency", "BRL");

            analytics.logEvent("purchase", extras);
            // The revenue passes through BigDecimal.valueOf, which keeps the double's decimal
            // string form; for a 50.0 sale that is 9.0.
            facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("BRL"));
            AdjustTracker.trackRevenue("BRL", amount);

            // Each entry is a key/valor pair; the list holds two entries, and Adjust receives them
            // as one pending event.
            List<JSONObject> params = new ArrayList();
            JSONObject param1 = new JSONObject();
            param1.put("key", "cadastro_id");
            param1.put("valor", SessionManager.getCadastroUsuario().getRegistrationId());
            params.add(param1);


            JSONObject param2 = new JSONObject();
            param2.put("key", "cpf");
            param2.put("valor", SessionManager.getCadastroUsuario().getDocument());
            params.add(param2);

            AdjustTracker.trackPendingEvent(params);

        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, logTag);
        }

    }

    public void setHolderPhone(String phone) {
        this.holderPhone = phone;
    }

    public void setSale(SaleRequest sale) {
        this.sale = sale;
    }

    /**
     * Shows the error dialog only for a nonzero status, but passes the result to the request
     * listener whatever the status. A missing statusResposta or mensagemErro throws, and the
     * exception is only logged.
     */
    @Override
    public void onPreExecute(JSONObject result) {

        try {

            int status = result.getInt("statusResposta");
            boolean success = (status == 0);

            if (!success) {
                String error = result.getString("mensagemErro");
                DialogHelper.showError(context, status, error);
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

        // Starts from the base request JSON, and the sale-specific fields are added on top of it.
        JSONObject json = buildRequestJson();

        json.put("valor", sale.getAmount());
        json.put("telefoneTitular", holderPhone);
        json.put("confirmacaoAutomatica", true);

        // The security PIN key is sent only when label is non-empty.
        if (!TextUtils.isEmpty(label)) {
            json.put("securityPinTransacao", label);
        }

        // The nested consumidor object is included only when the sale has a consumer.
        if (sale.getConsumer() != null) {

            Consumer consumer = sale.getConsumer();
            JSONObject conJson = new JSONObject();
            conJson.put("documento", consumer.getDocument());
            conJson.put("numeroTelefone", consumer.getPhone());

            json.put("consumidor", conJson);

        }

        json.put("tituloCapitalizacaoCampanhaId", sale.getCapitalizationCampaignId());
        json.put("quantidadeTitulos", sale.getQuantity());

        return json;
    }

    @Override
    public String getPath() {
        // This string resource is also placed in the success intent as EXTRA_SUCESSO_TITULO1.
        return context.getString(R.string.view_sucesso_telesena_titulo_1);
    }

    @Override
    public String getTag() {
        // This string resource is also placed in the success intent as EXTRA_SUCESSO_TITULO2.
        return context.getString(R.string.view_sucesso_telesena_titulo_2);
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        return true;
    }

    @Override
    public String getBody() {
        // Returns the capitalization product code, not JSON; the request body itself comes from
        // buildBody.
        return ProductCode.CAPTALIZATION_BONDS.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(context);
    }

    /**
     * completeSale and debitBalance run before transactionIdOriginal is read, so if that key is
     * missing only the success screen is skipped and the exception is logged.
     */
    @Override
    public void onFailureResult(JSONObject result) {

        try {

            completeSale();

            debitBalance(sale.getAmount());

            String title = context.getResources().getString(R.string.msg_sucesso_pendencia_header);
            // The formatted sale amount fills the format placeholder in the pending-transaction
            // message.
            String subtitle = String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_transacao_default), CurrencyFormatter.format(sale.getAmount()));
            int transId = result.getInt("transactionIdOriginal");

            showSuccessScreen(title, subtitle, transId);

        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {

            // optString yields an empty string when the reply has no mensagemComprovante, so the
            // prize never receives null from here.
            receiptId = response.optString("mensagemComprovante");
            attempts = response.getInt("statusResposta");
            // Only status 0 counts as a completed sale; the status is kept in attempts and the
            // flag in enabled.
            enabled = (attempts == 0);

            if (enabled) {

                completeSale();

                // With a listener attached, the reply is handed over through onFailure and no
                // success intent is launched.
                if (request != null) {
                    request.onFailure(response);
                } else {

                    final int transactionId = response.getInt("transactionId");
                    // The amount is rounded up to cents with ROUND_UP, which rounds away from
                    // zero; for example 10.001 becomes 10.01.
                    CapitalizationPrize prize = new CapitalizationPrize(transactionId,
                            receiptId,
                            this.sale.getQuantity(),
                            BigDecimal.valueOf(this.sale.getAmount()).setScale(2, BigDecimal.ROUND_UP).doubleValue());

                    Intent intent = new Intent("CELCOIN_SUCESSO");
                    intent.putExtra("com.utils.Global.EXTRA_MENSAGEM_HEADER", "Tele Sena vendida");
                    intent.putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO1", getPath());
                    intent.putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO2", getTag());
                    intent.putExtra("com.utils.Global.EXTRA_MENSAGEM_WEB", prize.getSuccessMessage());
                    intent.putExtra("com.utils.Global.EXTRA_TRANSACAOID", prize.getTransactionId());

                    launchIntent(intent);
                }

            } else {

                // The error path logs ERRO_TELESENA, stores mensagemErro in reference, shows it
                // with the status, and then notifies the listener through onSuccess.
                trackError();
                reference = response.getString("mensagemErro");
                DialogHelper.showError(context, attempts, reference);

                if (request != null) {
                    request.onSuccess(response);
                }
            }

        } catch (Exception e) {

            Log.e(logTag, e.getMessage());
        }

    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_telesena);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_TELESENA;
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
