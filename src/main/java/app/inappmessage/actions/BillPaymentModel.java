/*
 * Sends a bill payment request and turns the server's reply into user feedback, balance debits and
 * analytics events. buildBody assembles the payload from the held BoletoPayment. It uses the
 * bill's payment source details when the bill has a source, and fixed method and payment type
 * codes when it has none. onResponse reads a status from the reply. Zero tracks the fee and then
 * either forwards the JSON to the listener, or parses the paid value out of the receipt to debit
 * the balance and show the success screen. A non-zero status shows an error and logs a failure
 * event. The two factory methods differ in whether a listener or a version is set.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.model.types.PaymentType;
import app.model2.PaymentMethodType;
import app.payment.BoletoPayment;
import app.net.callbacks.JsonResultListener;
import app.network.CurrencyFormatter;
import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import app.strings.StringDecoder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AbstractTransaction} implementation for Bill Payment
 */
public class BillPaymentModel extends AbstractTransaction {

    static {
        StringDecoder.decode(610);
    }

    /**
     * The bill supplies the request body fields and the amount used for tracking and for the debit
     * in onFailureResult. Only the constructors set it.
     */
    private BoletoPayment bill;

    /**
     * Creates a bill payment transaction with a result listener
     *
     * @param context  context for use
     * @param bill     bill to pay
     * @param listener listener for use
     */
    private BillPaymentModel(Context context, BoletoPayment bill, JsonResultListener listener) {
        super(context);

        this.bill = bill;
        // The listener is stored in the inherited request field. When it is set, onPreExecute and
        // onResponse hand the server JSON to it, and onResponse skips its own receipt parsing,
        // debit and success screen.
        this.request = listener;
    }

    /**
     * Creates a bill payment transaction with a version
     *
     * @param context context for use
     * @param bill    bill to pay
     * @param version version for use
     */
    private BillPaymentModel(Context context, BoletoPayment bill, String version) {
        super(context);

        // This constructor sets a version but assigns no listener, so a successful onResponse
        // takes the receipt-parsing path instead of forwarding the JSON.
        setVersion(version);
        this.bill = bill;
    }

    /**
     * Creates a new instance for {@link BillPaymentModel}
     *
     * @param context  context for use
     * @param bill     bill to pay
     * @param listener listener for use
     */
    public static BillPaymentModel createWithListener(Context context, BoletoPayment bill, JsonResultListener listener) {
        return new BillPaymentModel(context, bill, listener);
    }

    /**
     * Creates a new instance for {@link BillPaymentModel}
     *
     * @param context context for use
     * @param bill    bill to pay
     * @param version version for use
     */
    public static BillPaymentModel createFromTag(Context context, BoletoPayment bill, String version) {
        return new BillPaymentModel(context, bill, version);
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public boolean isOfflineAllowed() {
        // Offline use follows the inherited ready flag, while the other models here return a fixed
        // false.
        return this.ready;
    }

    @Override
    public void onPreExecute(JSONObject jsonObject) {
        try {
            int status = jsonObject.getInt(StringDecoder.decode(571));
            // A non-zero status shows an error dialog, but the JSON is still forwarded to the
            // listener afterwards, so the listener sees both outcomes. Any exception, such as a
            // missing key, is only logged.
            if (status != 0) {
                String message = jsonObject.getString(StringDecoder.decode(572));
                DialogHelper.showError(this.context, status, message);
            }
            if (this.request != null) {
                this.request.onSuccess(jsonObject);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(573), ex.getMessage());
        }
    }

    /**
     * Get the current bill from Transaction
     */
    public BoletoPayment getBill() {
        return this.bill;
    }

    /**
     * Track when a Bill Payment Product failed to be acquired
     */
    public void trackFailure() {
        // extras is one shared bundle reused by every tracking call, so it is cleared first to
        // keep the previous event's keys out.
        extras.clear();
        extras.putString(StringDecoder.decode(591), StringDecoder.decode(592));
        extras.putString(StringDecoder.decode(593), String.valueOf(this.bill.getAmount()));
        analytics.logEvent(StringDecoder.decode(594), extras);
        facebookLogger.logEvent(StringDecoder.decode(595), extras);
    }

    /**
     * Track when a bill payment fee successfully acquired
     */
    public void trackFeePurchase() {
        // The tracked fee is fixed at 0.78 whatever the bill amount. The bill amount is reported
        // separately in the second event below.
        double value = 0.78;

        extras.clear();
        extras.putDouble(StringDecoder.decode(574), value);
        extras.putString(StringDecoder.decode(575), StringDecoder.decode(576));
        analytics.logEvent(StringDecoder.decode(577), extras);

        facebookLogger.logPurchase(BigDecimal.valueOf(value),
                Currency.getInstance(StringDecoder.decode(578)));

        extras.clear();
        extras.putString(StringDecoder.decode(579), this.bill.getDescription());
        extras.putString(StringDecoder.decode(580), String.valueOf(this.bill.getAmount()));
        analytics.logEvent(StringDecoder.decode(581), extras);
        facebookLogger.logEvent(StringDecoder.decode(582), extras);

        // Exceptions from the session lookups or JSON building in this block go to
        // CrashlyticsLogger and are not propagated to the caller.
        try {
            AdjustTracker.trackRevenue(StringDecoder.decode(583), value);
            // Two key/value entries, the user's registration id and document from SessionManager,
            // are queued together in one trackPendingEvent call.
            List<JSONObject> list = new ArrayList<>();
            JSONObject data2 = new JSONObject();
            data2.put(StringDecoder.decode(584), StringDecoder.decode(585));
            data2.put(StringDecoder.decode(586), SessionManager.getCadastroUsuario().getRegistrationId());
            list.add(data2);
            JSONObject data3 = new JSONObject();
            data3.put(StringDecoder.decode(587), StringDecoder.decode(588));
            data3.put(StringDecoder.decode(589), SessionManager.getCadastroUsuario().getDocument());
            list.add(data3);

            AdjustTracker.trackPendingEvent(list);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(590));
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Starts from the inherited request JSON and adds the bill fields. The description key is
        // added only when the description is non-empty.
        JSONObject json = buildRequestJson();
        json.put(StringDecoder.decode(596), this.bill.getAmount());
        if (!TextUtils.isEmpty(this.bill.getDescription())) {
            json.put(StringDecoder.decode(597), this.bill.getDescription());
        }
        json.put(StringDecoder.decode(598), this.bill.getBarcode());
        json.put(StringDecoder.decode(599), this.bill.getDueDate());
        json.put(StringDecoder.decode(600), this.bill.getHolderPhone());
        json.put(StringDecoder.decode(601), this.bill.getQueryProtocolId());
        // With a payment source, its media and form ids are sent. When extra is also present, the
        // transaction id, fee type code, optional installment value and fee version are added.
        // Without a source the request carries fixed PaymentMethodType and PaymentType codes.
        if (getBill().getSource() != null) {
            json.put(StringDecoder.decode(602), this.bill.getSource().getPaymentMediaId());
            json.put(StringDecoder.decode(603), this.bill.getSource().getPaymentFormId());
            if (this.bill.getExtra() != null) {
                json.put(StringDecoder.decode(604), this.bill.getExtra().getTransactionId());
                // Assumes getFeeType() is non-null whenever extra is present. Only the installment plan
                // is checked.
                json.put(StringDecoder.decode(605), this.bill.getExtra().getFeeType().getCode());
                if (this.bill.getExtra().getInstallmentPlan() != null) {
                    json.put(StringDecoder.decode(606), this.bill.getExtra().getInstallmentPlan().getInstallmentValue());
                }
                json.put(StringDecoder.decode(607), this.bill.getExtra().getFeeVersion());
            }
        } else {
            json.put(StringDecoder.decode(608), PaymentMethodType.SALDO_CELCOIN.getCode());
            json.put(StringDecoder.decode(609), PaymentType.DINHEIRO.getValue());
        }
        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_conta_titulo_1);
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_conta_titulo_2);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.BILL_PAYMENT.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject jsonObject) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // attempts holds the response status and only zero counts as success. For example, 0
            // sets enabled to true, while 3 passes 3 to DialogHelper.showError.
            this.reference = jsonObject.getString(StringDecoder.decode(548));
            this.attempts = jsonObject.getInt(StringDecoder.decode(549));
            this.enabled = (this.attempts == 0);

            if (this.enabled) {
                // The fee purchase is tracked before the branch, so it is logged whether the
                // listener or the receipt screen handles the result.
                trackFeePurchase();
                if (this.request != null) {
                    this.request.onSuccess(jsonObject);
                } else {
                    String receipt = jsonObject.getString(StringDecoder.decode(550));
                    // The paid amount is read from the sixth field of the receipt
                    String[] split = receipt.split(StringDecoder.decode(551));
                    // The replacements must leave text that Double.parseDouble accepts. A receipt
                    // with fewer than six fields, or an unparsable value, throws into the outer
                    // catch, which only logs, so neither the debit nor the success screen happens.
                    String value = split[5].replace(StringDecoder.decode(552), StringDecoder.decode(553))
                            .replace(StringDecoder.decode(554), StringDecoder.decode(555))
                            .replace(StringDecoder.decode(556), StringDecoder.decode(557))
                            .replace(StringDecoder.decode(558), StringDecoder.decode(559))
                            .replace(StringDecoder.decode(560), StringDecoder.decode(561));

                    debitBalance(Double.parseDouble(value));
                    showSuccessScreen(StringDecoder.decode(562), receipt, jsonObject.getInt(StringDecoder.decode(563)));
                }
            } else {
                // An empty reference, or one equal to the fixed string, gets a generic error text
                // plus trackFailure. Any other reference is shown as the error message itself and
                // logged together with the bill amount.
                if (StringDecoder.decode(564).equals(this.reference) || TextUtils.isEmpty(this.reference)) {
                    DialogHelper.showError(this.context, this.attempts, StringDecoder.decode(565));
                    trackFailure();
                } else {
                    DialogHelper.showError(this.context, this.attempts, this.reference);
                    extras.clear();
                    extras.putString(StringDecoder.decode(566), this.reference);
                    extras.putString(StringDecoder.decode(567), String.valueOf(this.bill.getAmount()));
                    analytics.logEvent(StringDecoder.decode(568), extras);
                    facebookLogger.logEvent(StringDecoder.decode(569), extras);
                }
            }

        } catch (Exception ex) {
            Log.e(StringDecoder.decode(570), ex.getMessage());
        }
    }

    @Override
    public void onFailureResult(JSONObject jsonObject) {
        try {
            trackFeePurchase();
            // The outcome is handled as a pending success: the fee is tracked, the full bill
            // amount is debited, and the pending screen shows that amount formatted. The screen
            // also gets an integer read from the response; if that key is missing the catch logs
            // it after the debit has already run.
            debitBalance(this.bill.getAmount());
            showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_pagamento),
                            CurrencyFormatter.format(this.bill.getAmount())),
                    jsonObject.getInt(StringDecoder.decode(546)));

        } catch (Exception ex) {
            Log.e(StringDecoder.decode(547), ex.getMessage());
        }
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_pagamento_conta);
    }

    @Override
    public String getUrl() {
        return AppUtils.BILL_PAYMENT_URL;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
