/*
 * Builds the server request for several kinds of recharge, all described by one PaymentData, and
 * handles the reply. The transaction base class gets the endpoint from getUrl, which picks it by
 * recharge type, and the JSON payload from buildBody. It then passes the reply to onResponse,
 * which runs one handler per kind. Each handler stores a receipt id and a numeric code in
 * inherited fields. On code zero the handler tracks the recharge, then either debits the balance
 * and opens the success screen or, for phone recharges with a listener, forwards the reply; any
 * other code logs a failure event and shows an error dialog. The helpers that log events share the
 * one inherited extras bundle and clear or refill it before each event.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.net.callbacks.JsonResultListener;
import app.model2.PaymentMethodType;
import app.model.types.PaymentType;
import app.network.CurrencyFormatter;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.payment.PaymentData;
import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.session.SessionManager;
import app.strings.StringDecoder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors are private, so instances come only from create and createWithListener.
 */
public class RechargeReceipt extends AbstractTransaction {

    /**
     * The recharge being processed; every routing check, body field and tracked amount below is
     * read from it.
     */
    private PaymentData recharge;

    // Runs the decoder once when the class is loaded
    static {
        StringDecoder.decode(922);
    }

    /**
     * Used by create; it leaves the inherited request listener unset, so onPreExecute falls back
     * to a toast and a phone success takes the debit-and-screen path.
     */
    private RechargeReceipt(Context context, PaymentData recharge) {
        super(context, recharge);
        this.recharge = recharge;
    }

    public static RechargeReceipt create(Context context, PaymentData recharge) {
        return new RechargeReceipt(context, recharge);
    }

    /**
     * The listener given here is kept in the inherited request field; onPreExecute and the phone
     * handler forward the raw reply to it instead of doing their own success handling.
     */
    public static RechargeReceipt createWithListener(Context context, PaymentData recharge, JsonResultListener listener) {
        return new RechargeReceipt(context, recharge, listener);
    }

    private RechargeReceipt(Context context, PaymentData recharge, JsonResultListener request) {
        super(context, recharge);
        this.recharge = recharge;
        this.request = request;
    }

    //region Getters e Setters
    public PaymentData getRequest() {
        return recharge;
    }
    //endregion

    //region Override methods

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_recarga_titulo_1);
    }

    @Override
    public String getUrl() {
        // Maps each recharge type to its endpoint constant; a type not listed here yields null.
        switch (getRequest().getType()) {
            case PHONE_RECHARGE:
                return AppUtils.PHONE_RECHARGE_URL;
            case GAME_RECHARGE:
                return AppUtils.GAME_RECHARGE_URL;
            case LANDLINE_RECHARGE:
                return AppUtils.LANDLINE_RECHARGE_URL;
            case DIGITAL_RECHARGE:
                return AppUtils.DIGITAL_RECHARGE_URL;
            case TV_RECHARGE:
                return AppUtils.TV_RECHARGE_URL;
            case NETFLIX_RECHARGE:
                return AppUtils.NETFLIX_RECHARGE_URL;
            case TICKET_RECHARGE:
                return AppUtils.TICKET_RECHARGE_URL;
            case INTERNATIONAL_PHONE_RECHARGE:
                return AppUtils.INTERNATIONAL_RECHARGE_URL;
            default:
                return null;
        }
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_recarga_titulo_2);
    }

    @Override
    public void onResponse(JSONObject responseObject) {
        // The checks run in this order and only the first match is handled; a recharge that
        // matches none of them makes the reply be ignored without any UI.
        if (recharge.isPhoneRecharge()) {
            handleRechargeResponse(responseObject);
        } else if (recharge.isDigitalRecharge() || recharge.isGameRecharge() || recharge.isNetflixRecharge() || recharge.isTvRecharge()) {
            handleProductResponse(responseObject);
        } else if (recharge.isLandlineRecharge()) {
            handleLandlineResponse(responseObject);
        } else if (recharge.isTicketRecharge()) {
            handleTransportResponse(responseObject);
        } else if (recharge.isInternationalPhoneRecharge()) {
            handleInternationalResponse(responseObject);
        }
    }

    @Override
    public void onSuccessResult(JSONObject data) {
        // Only opens the pending-payment dialog; no balance change or tracking happens on this
        // path.
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject data) {
        try {
            // The debit comes before any type check, so the balance drops even when a later getInt
            // throws; that exception is caught below and only logged.
            debitBalance(recharge.getAmount());

            if (recharge.isPhoneRecharge()) {
                trackPhoneRecharge();
                // Every branch follows this pattern: track the kind, then show the pending header
                // with a message formatted from the amount and, for phone and landline, the masked
                // recharge number, plus a status int read from data.
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga),
                                CurrencyFormatter.format(recharge.getAmount()),
                                TextMasks.formatPhone(recharge.getRechargeNumber())),
                        data.getInt(StringDecoder.decode(734)));

            } else if (recharge.isDigitalRecharge()) {
                trackProductRecharge();
                // Digital and game recharges share one template, which takes the product name
                // first and the formatted amount second.
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_produto),
                                AppUtils.getProductName(recharge.getProductCode()),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(735)));

            } else if (recharge.isGameRecharge()) {
                trackProductRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_produto),
                                AppUtils.getProductName(recharge.getProductCode()),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(736)));

            } else if (recharge.isNetflixRecharge()) {
                trackProductRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_netflix),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(737)));

            } else if (recharge.isTvRecharge()) {
                trackProductRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_tv),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(738)));

            } else if (recharge.isLandlineRecharge()) {
                trackLandlineRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_fixo),
                                CurrencyFormatter.format(recharge.getAmount()),
                                TextMasks.formatPhone(recharge.getRechargeNumber())),
                        data.getInt(StringDecoder.decode(739)));

            } else if (recharge.isTicketRecharge()) {
                trackTransportRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_transporte),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(740)));

            } else if (recharge.isInternationalPhoneRecharge()) {
                trackInternationalRecharge();
                showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_recarga_internacional),
                                CurrencyFormatter.format(recharge.getAmount())),
                        data.getInt(StringDecoder.decode(741)));
            }
        } catch (Exception ex) {
            // Catches a JSONException from a missing status key as well as any other failure; the
            // user sees no error, only the log entry.
            Log.e(StringDecoder.decode(742), ex.getMessage());
        }
    }

    @Override
    public String getBody() {
        // Returns the recharge type's value string rather than JSON; the JSON payload comes from
        // buildBody.
        return recharge.getType().getValue();
    }

    @Override
    public String getHost() {
        // Picks a short description by recharge kind, checked in the same order as onResponse; a
        // kind with no branch here falls through to null.
        if (recharge.isPhoneRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga);
        if (recharge.isDigitalRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_digital);
        if (recharge.isGameRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_jogo);
        if (recharge.isNetflixRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_netflix);
        if (recharge.isTvRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_tv);
        if (recharge.isLandlineRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_fixo);
        if (recharge.isTicketRecharge())
            return context.getResources().getString(R.string.descricao_curta_recarga_transporte);

        return null;
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Starts from the base request JSON; the product code and amount are added for every kind.
        JSONObject body = buildRequestJson();

        body.put(StringDecoder.decode(746), recharge.getProductCode());
        body.put(StringDecoder.decode(747), recharge.getAmount());

        // The description is sent only when it is neither null nor empty, since TextUtils.isEmpty
        // treats both as empty.
        if (!TextUtils.isEmpty(recharge.getDescription())) {
            body.put(StringDecoder.decode(748), recharge.getDescription());
        }
        // The source object is put as is; when it is null, JSONObject.put removes the key rather
        // than storing a null value.
        body.put(StringDecoder.decode(749), recharge.getSource());

        // Installments are sent only when positive; zero or a negative count leaves the key out.
        if (recharge.getInstallments() > 0) {
            body.put(StringDecoder.decode(750), recharge.getInstallments());
        }
        // With a source, the payment form and media ids come from it; without one, the body falls
        // back to the PaymentType.DINHEIRO value and the PaymentMethodType.SALDO_CELCOIN code.
        if (recharge.getSource() != null) {
            body.put(StringDecoder.decode(751), recharge.getSource().getPaymentFormId());
            body.put(StringDecoder.decode(752), recharge.getSource().getPaymentMediaId());
            // The card sale fields are sent only with a payment option; getFeeType() is not
            // null-checked here, unlike the payment method.
            if (recharge.getExtra() != null) {
                body.put(StringDecoder.decode(753), recharge.getExtra().getTransactionId());
                body.put(StringDecoder.decode(754), getRequest().getExtra().getFeeType().getCode());
                // The payment method is optional and its key is left out when it is null, while
                // the fee version below is still sent.
                if (recharge.getExtra().getPaymentMethod() != null) {
                    body.put(StringDecoder.decode(755), recharge.getExtra().getPaymentMethod().getValor());
                }
                body.put(StringDecoder.decode(756), recharge.getExtra().getFeeVersion());
            }
        } else {
            body.put(StringDecoder.decode(757), PaymentType.DINHEIRO.getValue());
            body.put(StringDecoder.decode(758), PaymentMethodType.SALDO_CELCOIN.getCode());
        }
        // Adds the fields specific to each kind; phone and landline share one set of keys, and the
        // digital, game and NETFLIX_RECHARGE types match no case and send only the common fields.
        switch (recharge.getType()) {
            case PHONE_RECHARGE:
            case LANDLINE_RECHARGE:
                body.put(StringDecoder.decode(759), recharge.getAreaCode());
                body.put(StringDecoder.decode(760), recharge.getOperatorId());
                body.put(StringDecoder.decode(761), recharge.getRechargeNumber());
                break;
            case TV_RECHARGE:
                body.put(StringDecoder.decode(765), recharge.getCustomerCode());
                break;
            case TICKET_RECHARGE:
                body.put(StringDecoder.decode(766), recharge.getCustomerCode());
                body.put(StringDecoder.decode(767), recharge.getTicketType());
                body.put(StringDecoder.decode(768), recharge.getTicketDocument());
                // The ticket card id is added only when a card is attached.
                if (recharge.getTicketCard() != null) {
                    body.put(StringDecoder.decode(769), recharge.getTicketCard().getId());
                }
                break;
            case INTERNATIONAL_PHONE_RECHARGE:
                body.put(StringDecoder.decode(762), recharge.getCountryCode());
                body.put(StringDecoder.decode(763), recharge.getRechargeNumber());
                body.put(StringDecoder.decode(764), recharge.getIntlRechargeProductId());
                break;
        }
        return body;
    }

    @Override
    public void onPreExecute(JSONObject response) {
        try {
            // A non-zero code shows an error dialog with the server message, but the
            // listener-or-toast step below runs for every code; a missing code or message key
            // throws first, so only the catch log runs.
            int code = response.getInt(StringDecoder.decode(743));
            boolean isSucess = code == 0;
            if (!isSucess) {
                String message = response.getString(StringDecoder.decode(744));
                DialogHelper.showError(context, code, message);
            }
            // With a listener the whole response goes to it; without one a toast with the
            // msg_erro_pendencia text appears.
            if (request != null)
                request.onSuccess(response);
            else {
                ToastHelper.show(context, context.getResources().getString(R.string.msg_erro_pendencia));
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(745), ex.getMessage());
        }

    }

    @Override
    public boolean isOfflineAllowed() {
        // Returns the inherited ready flag, so whether offline use is allowed follows that field's
        // current value rather than a constant.
        return ready;
    }

    /**
     * These settings are fixed: retryable with a retry count of zero, and no status, executor or
     * cache key.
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

    //endregion

    //region Private Methods

    private void handleRechargeResponse(JSONObject responseObject) {
        try {
            // The receipt id and result code go into inherited fields; a code of zero sets enabled
            // and counts as success.
            receiptId = responseObject.getString(StringDecoder.decode(770));
            attempts = responseObject.getInt(StringDecoder.decode(771));
            enabled = attempts == 0;

            if (enabled) {
                trackPhoneRecharge();
                // With a listener the reply is forwarded and neither the debit nor the success
                // screen happens here, though trackPhoneRecharge has already run; without one the
                // amount is debited before the screen opens.
                if (request != null)
                    request.onSuccess(responseObject);
                else {
                    debitBalance(recharge.getAmount());
                    showSuccessScreen(StringDecoder.decode(772),
                            receiptId, responseObject.getInt(StringDecoder.decode(773)));
                }
            } else {
                // The server message is stored in reference before sendRechargeEvent, which logs
                // it; any listener still receives the reply after the error dialog.
                reference = responseObject.getString(StringDecoder.decode(774));
                sendRechargeEvent();
                DialogHelper.showError(context, attempts, reference);

                if (request != null)
                    request.onSuccess(responseObject);
            }
        } catch (Exception ex) {
            // A missing key makes getString or getInt throw, which skips the rest of the handler
            // and leaves only this log entry.
            Log.e(StringDecoder.decode(775), ex.getMessage());
        }
    }

    /**
     * Same flow as the phone handler but with no listener path: on success it always tracks,
     * debits and opens the success screen.
     */
    private void handleProductResponse(final JSONObject responseObject) {
        try {
            receiptId = responseObject.getString(StringDecoder.decode(798));
            attempts = responseObject.getInt(StringDecoder.decode(799));
            enabled = attempts == 0;

            if (enabled) {
                trackProductRecharge();
                debitBalance(recharge.getAmount());
                showSuccessScreen(StringDecoder.decode(800),
                        receiptId, responseObject.getInt(StringDecoder.decode(801)));
            } else {
                reference = responseObject.getString(StringDecoder.decode(802));
                sendProductEvent();
                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(803), ex.getMessage());
        }
    }

    private void handleLandlineResponse(JSONObject responseObject) {
        try {
            receiptId = responseObject.getString(StringDecoder.decode(890));
            attempts = responseObject.getInt(StringDecoder.decode(891));
            enabled = attempts == 0;

            if (enabled) {
                // The status is read before tracking and the debit, so a missing status key stops
                // the handler before the balance changes; in the other handlers it is read as the
                // screen call's argument, after the debit.
                int status = responseObject.getInt(StringDecoder.decode(892));
                trackLandlineRecharge();
                debitBalance(recharge.getAmount());
                showSuccessScreen(StringDecoder.decode(893), receiptId, status);
            } else {
                reference = responseObject.getString(StringDecoder.decode(894));
                sendLandlineEvent();
                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(895), ex.getMessage());
        }
    }

    private void handleTransportResponse(final JSONObject responseObject) {
        try {
            receiptId = responseObject.getString(StringDecoder.decode(910));
            attempts = responseObject.getInt(StringDecoder.decode(911));
            enabled = attempts == 0;

            if (enabled) {
                // The debit runs before tracking here, and the status is read only when the
                // success screen's arguments are evaluated.
                debitBalance(recharge.getAmount());
                trackTransportRecharge();
                showSuccessScreen(StringDecoder.decode(912),
                        receiptId, responseObject.getInt(StringDecoder.decode(913)));
            } else {
                reference = responseObject.getString(StringDecoder.decode(914));
                sendTransportEvent();
                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(915), ex.getMessage());
        }
    }

    private void handleInternationalResponse(JSONObject responseObject) {
        try {
            receiptId = responseObject.getString(StringDecoder.decode(916));
            attempts = responseObject.getInt(StringDecoder.decode(917));
            enabled = attempts == 0;

            if (enabled) {
                // Both outcomes reuse the product tracking and event helpers, so international
                // recharges are reported with the product analytics events.
                trackProductRecharge();
                debitBalance(recharge.getAmount());
                showSuccessScreen(StringDecoder.decode(918),
                        receiptId, responseObject.getInt(StringDecoder.decode(919)));
            } else {
                reference = responseObject.getString(StringDecoder.decode(920));
                sendProductEvent();
                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(921), ex.getMessage());
        }
    }

    private void trackPhoneRecharge() {
        // Cashback is 4% of the amount; for example, an amount of 20.0 gives about 0.8.
        double cashback = recharge.getAmount() * 0.04;

        // Cleared because extras is shared by every tracker; otherwise keys from an earlier event
        // would be sent with this one.
        extras.clear();
        extras.putDouble(StringDecoder.decode(776), cashback);
        extras.putString(StringDecoder.decode(777), StringDecoder.decode(778));
        analytics.logEvent(StringDecoder.decode(779), extras);
        // BigDecimal.valueOf uses the double's shortest string form, so a cashback printed as 0.8
        // is passed as exactly 0.8.
        facebookLogger.logPurchase(BigDecimal.valueOf(cashback), Currency.getInstance(StringDecoder.decode(780)));

        // The second event carries the operator name, the amount as a string and the product name
        // looked up from the product code.
        extras.clear();
        extras.putString(StringDecoder.decode(781), recharge.getOperatorName());
        extras.putString(StringDecoder.decode(782), String.valueOf(recharge.getAmount()));
        extras.putString(StringDecoder.decode(783), AppUtils.getProductName(recharge.getProductCode()));
        analytics.logEvent(StringDecoder.decode(784), extras);
        facebookLogger.logEvent(StringDecoder.decode(785), extras);

        // The revenue reported through AdjustTracker is the cashback, not the recharge amount.
        AdjustTracker.trackRevenue(StringDecoder.decode(786), cashback);

        // Any exception while building or sending the pending events is reported through
        // CrashlyticsLogger and swallowed, so it does not stop the handler that called this.
        try {
            List<JSONObject> eventsList = new ArrayList<>();
            // Two pending events: one with the registration id and one with the login
            // registration, both from SessionManager.
            eventsList.add(new JSONObject().put(StringDecoder.decode(787), StringDecoder.decode(788))
                    .put(StringDecoder.decode(789), SessionManager.getInstance().getRegistrationId()));
            eventsList.add(new JSONObject().put(StringDecoder.decode(790), StringDecoder.decode(791))
                    .put(StringDecoder.decode(792), SessionManager.getInstance().getLoginRegistration()));

            AdjustTracker.trackPendingEvent(eventsList);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(793));
        }
    }

    /**
     * Logs the failure with the server message kept in reference and the amount as a string, so it
     * has to run after the handler sets reference.
     */
    private void sendRechargeEvent() {
        extras.clear();
        extras.putString(StringDecoder.decode(794), reference);
        extras.putString(StringDecoder.decode(795), String.valueOf(recharge.getAmount()));
        analytics.logEvent(StringDecoder.decode(796), extras);
        facebookLogger.logEvent(StringDecoder.decode(797), extras);
    }

    private void trackTransportRecharge() {
    }

    private void sendTransportEvent() {

    }

    private void trackLandlineRecharge() {
        // Cashback here is 4.6%, so 50.0 gives about 2.3; unlike the phone tracker, nothing is
        // sent through AdjustTracker.
        double cashback = recharge.getAmount() * 0.046;

        extras.clear();
        extras.putDouble(StringDecoder.decode(896), cashback);
        extras.putString(StringDecoder.decode(897), StringDecoder.decode(898));
        analytics.logEvent(StringDecoder.decode(899), extras);
        facebookLogger.logPurchase(BigDecimal.valueOf(cashback), Currency.getInstance(StringDecoder.decode(900)));

        extras.clear();
        extras.putString(StringDecoder.decode(901), recharge.getOperatorName());
        extras.putString(StringDecoder.decode(902), String.valueOf(recharge.getAmount()));
        extras.putString(StringDecoder.decode(903), AppUtils.getProductName(recharge.getProductCode()));
        analytics.logEvent(StringDecoder.decode(904), extras);
        facebookLogger.logEvent(StringDecoder.decode(905), extras);
    }

    /**
     * Same failure event shape as sendRechargeEvent, under its own keys, and it also relies on
     * reference being set first.
     */
    private void sendLandlineEvent() {
        extras.clear();
        extras.putString(StringDecoder.decode(906), reference);
        extras.putString(StringDecoder.decode(907), String.valueOf(recharge.getAmount()));
        analytics.logEvent(StringDecoder.decode(908), extras);
        facebookLogger.logEvent(StringDecoder.decode(909), extras);
    }

    private void trackInternationalRecharge() {

    }

    private void trackProductRecharge() {
        // putRechargeLabels may clear extras and set two labels, so the cashback keys are added
        // after them; for a product code not in its switch, the bundle keeps whatever the last
        // event left in it.
        putRechargeLabels();
        // Cashback is 4.8% of the amount; for example, 100.0 gives about 4.8.
        double cashback = recharge.getAmount() * 0.048;

        extras.putDouble(StringDecoder.decode(804), cashback);
        extras.putString(StringDecoder.decode(805), StringDecoder.decode(806));
        analytics.logEvent(StringDecoder.decode(807), extras);
        facebookLogger.logPurchase(BigDecimal.valueOf(cashback), Currency.getInstance(StringDecoder.decode(808)));

        extras.clear();
        // The second event sends the formatted cashback with one substring replaced; the result is
        // already a String, so String.valueOf returns it unchanged.
        extras.putString(StringDecoder.decode(809), String.valueOf(CurrencyFormatter.format(cashback)
                .replace(StringDecoder.decode(810), StringDecoder.decode(811))));
        analytics.logEvent(StringDecoder.decode(812), extras);
        facebookLogger.logEvent(StringDecoder.decode(813), extras);

        // Only the game, digital and NETFLIX_RECHARGE types send AdjustTracker revenue and pending
        // events; TV and international recharges stop after the two analytics events.
        if (recharge.getType() == ProductCode.GAME_RECHARGE || recharge.getType() == ProductCode.DIGITAL_RECHARGE || recharge.getType() == ProductCode.NETFLIX_RECHARGE) {
            AdjustTracker.trackRevenue(StringDecoder.decode(814), cashback);
            try {
                List<JSONObject> eventsList = new ArrayList<>();
                eventsList.add(new JSONObject().put(StringDecoder.decode(815), StringDecoder.decode(816))
                        .put(StringDecoder.decode(817), SessionManager.getInstance().getRegistrationId()));
                eventsList.add(new JSONObject().put(StringDecoder.decode(818), StringDecoder.decode(819))
                        .put(StringDecoder.decode(820), SessionManager.getInstance().getLoginRegistration()));

                AdjustTracker.trackPendingEvent(eventsList);
            } catch (Exception e) {
                CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(821));
            }
        }
    }

    private void sendProductEvent() {
        // Adds the formatted amount and the server message to the labels from putRechargeLabels
        // without clearing first, so with an unlisted product code the keys from the previous
        // event are sent too.
        putRechargeLabels();
        extras.putString(StringDecoder.decode(822), CurrencyFormatter.format(recharge.getAmount())
                .replace(StringDecoder.decode(823), StringDecoder.decode(824)));
        extras.putString(StringDecoder.decode(825), reference);
        analytics.logEvent(StringDecoder.decode(826), extras);
        facebookLogger.logEvent(StringDecoder.decode(827), extras);
    }

    // Fills the analytics labels for the product code; unknown codes leave the extras untouched
    private void putRechargeLabels() {
        int productCode = recharge.getProductCode();
        // Each listed case clears extras and then puts two labels; some cases take both labels
        // from one string resource, others from two decoded strings.
        switch (productCode) {
            case 2096:
                extras.clear();
                extras.putString(StringDecoder.decode(828), StringDecoder.decode(829));
                extras.putString(StringDecoder.decode(830), StringDecoder.decode(831));
                break;
            case 2101:
                extras.clear();
                extras.putString(StringDecoder.decode(832), StringDecoder.decode(833));
                extras.putString(StringDecoder.decode(834), StringDecoder.decode(835));
                break;
            case 2107:
                extras.clear();
                extras.putString(StringDecoder.decode(836), StringDecoder.decode(837));
                extras.putString(StringDecoder.decode(838), StringDecoder.decode(839));
                break;
            case 2109:
                extras.clear();
                extras.putString(StringDecoder.decode(840), StringDecoder.decode(841));
                extras.putString(StringDecoder.decode(842), StringDecoder.decode(843));
                break;
            case 2111:
                extras.clear();
                extras.putString(StringDecoder.decode(844), StringDecoder.decode(845));
                extras.putString(StringDecoder.decode(846), StringDecoder.decode(847));
                break;
            case 2125:
                extras.clear();
                extras.putString(StringDecoder.decode(852), StringDecoder.decode(853));
                extras.putString(StringDecoder.decode(854), StringDecoder.decode(855));
                break;
            case 2126:
                extras.clear();
                extras.putString(StringDecoder.decode(864), StringDecoder.decode(865));
                extras.putString(StringDecoder.decode(866), StringDecoder.decode(867));
                break;
            case 2127:
                extras.clear();
                extras.putString(StringDecoder.decode(868), StringDecoder.decode(869));
                extras.putString(StringDecoder.decode(870), StringDecoder.decode(871));
                break;
            case 2128:
                extras.clear();
                extras.putString(StringDecoder.decode(876), StringDecoder.decode(877));
                extras.putString(StringDecoder.decode(878), StringDecoder.decode(879));
                break;
            case 2132:
                extras.clear();
                extras.putString(StringDecoder.decode(880), context.getString(R.string.recarga_tv_nome_operadora_uber));
                extras.putString(StringDecoder.decode(881), context.getString(R.string.recarga_tv_nome_operadora_uber));
                break;
            case 2133:
                extras.clear();
                extras.putString(StringDecoder.decode(884), context.getString(R.string.recarga_tv_nome_operadora_lol));
                extras.putString(StringDecoder.decode(885), context.getString(R.string.recarga_tv_nome_operadora_lol));
                break;
            case 2134:
                extras.clear();
                extras.putString(StringDecoder.decode(886), context.getString(R.string.recarga_tv_nome_operadora_steam));
                extras.putString(StringDecoder.decode(887), context.getString(R.string.recarga_tv_nome_operadora_steam));
                break;
            case 2139:
                extras.clear();
                extras.putString(StringDecoder.decode(888), context.getString(R.string.recarga_nome_operadora_blizzard));
                extras.putString(StringDecoder.decode(889), context.getString(R.string.recarga_nome_operadora_blizzard));
                break;
            case 2140:
                extras.clear();
                extras.putString(StringDecoder.decode(872), StringDecoder.decode(873));
                extras.putString(StringDecoder.decode(874), StringDecoder.decode(875));
                break;
            case 2141:
                extras.clear();
                extras.putString(StringDecoder.decode(882), context.getString(R.string.recarga_nome_operadora_spotify));
                extras.putString(StringDecoder.decode(883), context.getString(R.string.recarga_nome_operadora_spotify));
                break;
            case 2147:
                extras.clear();
                extras.putString(StringDecoder.decode(856), StringDecoder.decode(857));
                extras.putString(StringDecoder.decode(858), StringDecoder.decode(859));
                break;
            case 2148:
                extras.clear();
                extras.putString(StringDecoder.decode(860), StringDecoder.decode(861));
                extras.putString(StringDecoder.decode(862), StringDecoder.decode(863));
                break;
            case 2149:
                extras.clear();
                extras.putString(StringDecoder.decode(848), StringDecoder.decode(849));
                extras.putString(StringDecoder.decode(850), StringDecoder.decode(851));
                break;
            default:
                break;
        }
    }

    //endregion

}
