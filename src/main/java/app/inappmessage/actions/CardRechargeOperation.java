/*
 * Builds and handles the request that loads a value onto a card. Callers get an instance from
 * create and fill the card fields through the setters; the base transaction then sends buildBody
 * to the URL from getUrl under the flags given here. onResponse reads the reply status. A status
 * of zero logs a success event, debits the local balance and opens the success screen, while any
 * other value logs a failure event and shows an error dialog. onSuccessResult and onFailureResult
 * each end in a dialog or a screen.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;

import app.session.AbstractTransaction;
import app.network.CurrencyFormatter;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.strings.StringDecoder;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável pela comunicação com o backend para a solicitação e faturamento de servicos
 */
public class CardRechargeOperation extends AbstractTransaction {

    /**
     * Identifier of the target card; in this class it is only put into the request body.
     */
    private String cardId;

    /**
     * Sent as its own body entry next to the inherited amount; only setRechargeValue sets it.
     */
    private double rechargeValue;
    /**
     * cardNumber and cardHolder feed the analytics extras, and cardHolder also feeds the success
     * title; both stay null until their setters run.
     */
    private String cardNumber;
    private String cardHolder;

    /**
     * Sent as an int in the body; it stays 0 when setCardType is never called.
     */
    private int cardType;

    // Decodes an entry when the class loads; the result is not kept
    static {
        StringDecoder.decode(304);
    }

    /**
     * Private, so instances come only from create; amount and label go into the inherited fields
     * that buildBody and the result hooks read.
     */
    private CardRechargeOperation(Context context, 
            
            
            
            
            
            
            
             double amount, String label) {
        super(context);

        this.amount = amount;
        
        this.label = label;
    }

    public static CardRechargeOperation create(Context context, 
            
            
            
            
            
            
            
            double amount, String label) {
        return new CardRechargeOperation(context, 
                
                
                
                
                
                
                
                amount,
                label);
    }

    @Override
    public void onPreExecute(JSONObject response) {
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Starts from the base request JSON and adds five entries. With org.json a null String
        // value leaves no entry, so an unset cardId is simply absent, and a NaN or infinite double
        // makes put throw JSONException.
        JSONObject body = buildRequestJson();

        body.put(StringDecoder.decode(299), this.cardId);
        body.put(StringDecoder.decode(300), this.cardType);
        body.put(StringDecoder.decode(301), this.amount);
        body.put(StringDecoder.decode(302), this.rechargeValue);
        body.put(StringDecoder.decode(303), label);

        return body;
    }

    @Override
    public String getPath() {
        // Path and tag are read from string resources through the context, so they follow the
        // device locale.
        return context.getString(R.string.view_sucesso_carga_cartao_titulo_1);
    }

    @Override
    public String getBody() {
        return ProductCode.CARDRECHARGE.getValue();
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_carga_cartao_titulo_2);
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
    public int getRetryCount() {
        return 0; 
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_carga_cartao);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_CARD_RECHARGE;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    public void ignoreAmount(double amount) {
        
    }

    @Override
    public void onSuccessResult(JSONObject response) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject response) {
        // The message is formatted before anything else, so a formatting failure stops the handler
        // before any event is logged or the balance is debited; the int for the screen is read
        // last, after tracking and debit have run, and any exception is only logged.
        try {
            String message =
                    String.format(context.getResources()
                                    .getString(R.string.msg_sucesso_pendencia_cartao_carga),
                            CurrencyFormatter
                                    .format(amount));

            trackRechargeSuccess();

            debitBalance(amount);

            showSuccessScreen(
                    context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    message,
                    response.getInt(StringDecoder.decode(277)));

        } catch (Exception e) {
            Log.e(StringDecoder.decode(278), e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        
        try {
            // Only a status of zero counts as success; the receipt text and the status are kept in
            // inherited fields, not in locals.
            receiptId = response.getString(StringDecoder.decode(279));
            attempts = response.getInt(StringDecoder.decode(280));
            enabled = attempts == 0;

            if (enabled) {
                trackRechargeSuccess();

                debitBalance(amount);

                // Read after the event is logged and the balance debited, so a missing key throws
                // JSONException at that point and the catch only logs it.
                int transactionId = response.getInt(StringDecoder.decode(281));

                // The title is prefix, then cardHolder, then suffix; if setCardHolder was never
                // called, Java string concatenation inserts the text null.
                showSuccessScreen(
                        context.getString(R.string.cartao_recarga_sucesso_ini) + cardHolder +
                                context.getString(R.string.cartao_recarga_sucesso_fim),
                        receiptId, transactionId);

            } else {
                // The error reference must be stored before trackFailure runs, because
                // trackFailure copies it into the extras.
                reference = response.getString(StringDecoder.decode(282));

                trackFailure();

                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(283), e.getMessage());
        }
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void trackRechargeSuccess() {
        // extras is a bundle shared with the other track methods; clearing it first keeps entries
        // from an earlier event out of this one, and both loggers receive the same bundle.
        extras.clear();

        extras.putString(StringDecoder.decode(284), cardNumber);
        extras.putString(StringDecoder.decode(285), cardHolder);
        // The formatted amount goes through one substring replacement before it is logged.
        extras.putString(StringDecoder.decode(286),
                CurrencyFormatter
                        .format(amount)
                        .replace(StringDecoder.decode(287), StringDecoder.decode(288)));

        analytics.logEvent(StringDecoder
                .decode(289), extras);
        facebookLogger.logEvent(
                StringDecoder.decode(290),
                extras);
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void trackFailure() {
        // Follows the same pattern as the success event and adds the reference, which onResponse
        // sets just before calling this.
        extras.clear();

        extras.putString(StringDecoder.decode(291), reference);
        extras.putString(StringDecoder.decode(292), cardNumber);
        extras.putString(StringDecoder.decode(293), cardHolder);
        extras.putString(StringDecoder.decode(294),
                CurrencyFormatter
                        .format(amount)
                        .replace(StringDecoder.decode(295), StringDecoder.decode(296)));

        analytics.logEvent(StringDecoder
                .decode(297), extras);
        facebookLogger.logEvent(
                StringDecoder.decode(298),
                extras);
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setRechargeValue(double rechargeValue) {
        this.rechargeValue = rechargeValue;
    }
}
