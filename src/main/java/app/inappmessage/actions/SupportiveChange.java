/*
 * Sends a payment request for the inherited amount together with a reference text and a campaign
 * text, then turns the reply into a screen intent or an error. create fixes the amount and label,
 * and setReference and setCampaign supply the two texts that buildBody sends. On a zero status
 * onResponse logs payment events, debits the balance and launches an intent carrying the receipt;
 * on any other status it shows an error and logs an event with the reference. trackPayment reports
 * a 17% share of the amount to analytics, a purchase logger and a revenue tracker that also
 * receives the session user's document and email.
 */
package app.inappmessage.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evroren.celcoin.R;

import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.SessionManager;
import app.session.RequestManager.ProductCode;
import app.network.CurrencyFormatter;
import app.strings.StringDecoder;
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
 * Classe responsável pela comunicação com o backend para a solicitação e faturamento de servicos
 */
public class SupportiveChange extends AbstractTransaction {

    /**
     * The share of the amount reported as revenue; 0.17 has no exact binary form, so the product
     * can carry a tiny residue.
     */
    private double solidarityRate = 0.17;

    /**
     * Set by setReference and sent in the body; it is separate from the inherited reference, which
     * onResponse fills with the error text.
     */
    private String reference2;
    private String campaign;

    // Decodes an entry when the class loads; the result is not kept
    static {
        StringDecoder.decode(1127);
    }

    /**
     * Private, so instances come only from create.
     */
    private SupportiveChange(Context context, 
            
            
            
            
            
            
            
             double amount, String label) {
        super(context);

        this.amount = amount;
        
        this.label = label;
    }

    public static SupportiveChange create(Context context, 
            
            
            
            
            
            
            
            double amount, String label) {
        return new SupportiveChange(context, 
                
                
                
                
                
                
                
                amount, label);
    }

    @Override
    public void onPreExecute(JSONObject response) {
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // The four values are added to the base request JSON, and a null reference or campaign
        // leaves no entry.
        JSONObject body = buildRequestJson();

        body.put(StringDecoder.decode(1123), amount);
        body.put(StringDecoder.decode(1124), label);
        body.put(StringDecoder.decode(1125), reference2);
        body.put(StringDecoder.decode(1126), campaign);

        return body;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_troco_titulo_1);
    }

    @Override
    public String getBody() {
        return ProductCode.SUPPORTIVE_CHANGE.getValue();
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_troco_titulo_2);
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
        return context.getResources().getString(R.string.descricao_curta_troco_solidario);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_SUPPORTIVE_CHANGE;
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

    @Override
    public void onSuccessResult(JSONObject response) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject response) {
        try {
            // Logs the payment and debits the balance before building the intent; the int extra is
            // read last, so a missing key leaves both done and the exception is only logged.
            trackPayment();

            debitBalance(amount);

            // Unlike the one in onResponse, this intent carries the pendency header, a message
            // with the formatted amount, and this operation's path and tag.
            Intent intent = new Intent(StringDecoder.decode(1077));
            intent
                    .putExtra(
                            StringDecoder.decode(1078),
                            context.getResources()
                                    .getString(R.string.msg_sucesso_pendencia_header));
            String message = String
                    .format(context.getResources().getString(
                            R.string.msg_sucesso_pendencia_troco_solidario),
                            CurrencyFormatter
                                    .format(amount));
            intent.putExtra(StringDecoder.decode(1079), message);
            intent.putExtra(StringDecoder.decode(1080), StringDecoder.decode(1081));
            intent.putExtra(StringDecoder.decode(1082), getPath());
            intent.putExtra(StringDecoder.decode(1083), getTag());
            intent.putExtra(StringDecoder.decode(1084), response.getInt(StringDecoder.decode(1085)));

            launchIntent(intent);
        } catch (Exception e) {
            Log.e(StringDecoder.decode(1086), e.getMessage());
        }
    }

    @Override
    @SuppressLint("InvalidAnalyticsName")
    public void onResponse(JSONObject response) {
        try {
            receiptId = response.getString(StringDecoder.decode(1087));
            attempts = response.getInt(StringDecoder.decode(1088));
            // Only a status of zero counts as success; the receipt and status are kept in
            // inherited fields.
            enabled = attempts == 0;

            if (enabled) {
                trackPayment();

                // Read after trackPayment but before the debit, so a missing key means the events
                // are logged but the balance is left untouched.
                int transactionId = response.getInt(StringDecoder.decode(1089));

                debitBalance(amount);

                Intent intent = new Intent(StringDecoder.decode(1090));
                intent.putExtra(StringDecoder.decode(1091), StringDecoder.decode(1092));
                intent.putExtra(StringDecoder.decode(1093), receiptId);
                intent.putExtra(StringDecoder.decode(1094), StringDecoder.decode(1095));
                intent.putExtra(StringDecoder.decode(1096), transactionId);

                launchIntent(intent);
            } else {
                // On failure the error dialog comes first, and then trackSuccess logs the amount
                // together with this reference.
                reference = response.getString(StringDecoder.decode(1097));

                DialogHelper.showError(context, attempts, reference);

                trackSuccess();
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(1098), e.getMessage());
        }
    }

    @SuppressLint("InvalidAnalyticsName")
    public void trackSuccess() {
        // This method does not clear extras, so entries left in the shared bundle by an earlier
        // event are sent along with these two.
        String value = CurrencyFormatter
                .format(amount)
                .replace(StringDecoder.decode(1118), StringDecoder.decode(1119));

        extras.putString(StringDecoder.decode(1117), value);
        extras.putString(StringDecoder.decode(1120), reference);

        analytics.logEvent(StringDecoder.decode(1121), extras);
        facebookLogger.logEvent(StringDecoder.decode(1122), extras);
    }

    public void trackPayment() {
        // For example, an amount of 50.00 gives about 8.50, which is logged as a double and passed
        // as a BigDecimal purchase with a decoded currency code.
        double solidarityValue = this.amount * solidarityRate;

        // The bundle is cleared before each of the two events, so the second carries only the
        // formatted amount.
        extras.clear();
        extras.putDouble(StringDecoder.decode(1099), solidarityValue);
        extras.putString(StringDecoder.decode(1100), StringDecoder.decode(1101));
        analytics.logEvent(StringDecoder.decode(1102),
                extras);
        facebookLogger.logPurchase(BigDecimal
                        .valueOf
                                (solidarityValue),
                Currency.getInstance(StringDecoder.decode(1103)));

        extras.clear();
        extras.putString(StringDecoder.decode(1104), CurrencyFormatter
                .format(amount)
                .replace(StringDecoder.decode(1105), StringDecoder.decode(1106)));
        analytics.logEvent(StringDecoder.decode(1107), extras);
        facebookLogger.logEvent(StringDecoder.decode(1108), extras);


        // Revenue tracking runs last in its own try block; any failure here, such as a null
        // session user, goes to the crash logger with a message, and by then the analytics events
        // above have already been sent.
        try {
            AdjustTracker.trackRevenue(
                    StringDecoder.decode(1109),
                    solidarityValue
            );

            // Two external ids are sent: one holds the session user's document and the other the
            // email, each under a decoded type.
            List<JSONObject> externalIds = new ArrayList<>();

            JSONObject externalId1 = new JSONObject();
            externalId1.put(StringDecoder.decode(1110), StringDecoder.decode(1111));
            externalId1.put(StringDecoder.decode(1112),
                    SessionManager.getCadastroUsuario().getDocument());
            externalIds.add(externalId1);

            JSONObject externalId2 = new JSONObject();
            externalId2.put(StringDecoder.decode(1113), StringDecoder.decode(1114));
            externalId2.put(StringDecoder.decode(1115),
                    SessionManager.getCadastroUsuario().getEmail());
            externalIds.add(externalId2);

            AdjustTracker.trackPendingEvent(externalIds);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,
                    StringDecoder.decode(1116));
        }
    }

    /**
     * Writes reference2, not the inherited reference field.
     */
    public void setReference(String text) {
        this.reference2 = text;
    }

    public void setCampaign(String text) {
        this.campaign = text;
    }
}
