/*
 * Sends a request that either activates or cancels a paid subscription, chosen by the signed flag,
 * and handles the reply. create fixes the product type, operation code, amount and label. Setters
 * then supply the subscriber data, service code, monitoring id and contact details before the base
 * sends buildBody to the URL from getUrl. The product code from getBody depends on the product
 * type, the operation code and signed together, and it can be null. On a zero status an activation
 * logs purchase events, debits the balance and opens a success screen, while a cancellation logs a
 * request event and shows a dialog with a callback that restarts the main activity; any other
 * status logs an error event.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evroren.celcoin.Activity.MainActivity;
import com.evroren.celcoin.R;

import app.session.AbstractTransaction;
import app.model2.Subscription;
import app.model2.SubscriptionSubscriber;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.strings.StringDecoder;
import com.utils.AppUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável pela comunicação com o backend para a solicitação e faturamento de servicos
 */
public class SignatureOperation extends AbstractTransaction {

    /**
     * Only its periodicity is read, for the analytics extras; when it is null the email is logged
     * instead.
     */
    private Subscription consumer;
    /**
     * Source of the nested subscriber object in the body; onResponse may reset it to null after an
     * error.
     */
    private SubscriptionSubscriber signatureInfo;
    /**
     * true means activate and false means cancel; it picks the URL, the product code and the
     * branch taken by both result handlers.
     */
    private boolean signed;
    private String serviceCode;
    /**
     * Sent in every body; it stays 0 unless setMonitoringId runs.
     */
    private int monitoringId;

    /**
     * Together with hasPendingSignature, keeps signatureInfo after an error when the user already
     * has a subscription or is waiting for one.
     */
    private boolean hasSignature;
    private boolean hasPendingSignature;

    /**
     * setupCallback rebuilds it before each dialog that uses it.
     */
    private Callable<Integer> callback;

    /**
     * productType and operationCode are fixed at construction and drive both getBody and
     * putOperationExtras.
     */
    private int productType;
    private int operationCode;
    private String phone;
    private String email;
    /**
     * The share of the amount that trackSignedPayment reports as the purchase value.
     */
    private double splitRate = 0.5;

    // Decodes an entry when the class loads; the result is not kept
    static {
        StringDecoder.decode(276);
    }

    /**
     * Private, so instances come only from create.
     */
    private SignatureOperation(Context context, 
            
            
            
            
            
            
            
            int productType, int operationCode, double amount, String label) {
        super(context);

        this.productType = productType;
        this.operationCode = operationCode;

        this.amount = amount;
        
        this.label = label;
    }

    public static SignatureOperation create(Context context, 
            
            
            
            
            
            
            
            int productType, int operationCode, double amount, String label) {
        return new SignatureOperation(context, 
                
                
                
                
                
                
                
                productType, operationCode, amount, label);
    }

    @Override
    public void onPreExecute(JSONObject response) {
    }

    public void setHasSignature(boolean hasSignature) {
        this.hasSignature = hasSignature;
    }

    public void setHasPendingSignature(boolean hasPendingSignature) {
        this.hasPendingSignature = hasPendingSignature;
    }

    private void setupCallback() {
        // An anonymous Callable handed to the dialog; calling it opens the main activity and
        // returns -1.
        callback = new Callable<Integer>() {
            @Override
            public Integer call() {
                return openMainActivity();
            }
        };
    }

    private void putOperationExtras() {
        // For the four known operation codes the shared extras are cleared and refilled with a
        // product name, the phone, and either the periodicity or the email. Any other code leaves
        // the bundle untouched, so entries from the previous event stay and the callers add to
        // them.
        switch (operationCode) {
            case 33: // Serasa monitoring
                extras.clear();
                extras.putString(StringDecoder.decode(256), StringDecoder.decode(257));
                extras.putString(StringDecoder.decode(258), phone);
                if (consumer != null) {
                    extras.putString(StringDecoder.decode(259), consumer.getPeriodicity());
                } else {
                    extras.putString(StringDecoder.decode(260), email);
                }
                break;
            case 35: // well-being and health insurance
                extras.clear();
                extras.putString(StringDecoder.decode(261), StringDecoder.decode(262));
                extras.putString(StringDecoder.decode(263), phone);
                if (consumer != null) {
                    extras.putString(StringDecoder.decode(264), consumer.getPeriodicity());
                } else {
                    extras.putString(StringDecoder.decode(265), email);
                }
                break;
            case 36: // funeral insurance
                extras.clear();
                extras.putString(StringDecoder.decode(266), StringDecoder.decode(267));
                extras.putString(StringDecoder.decode(268), phone);
                if (consumer != null) {
                    extras.putString(StringDecoder.decode(269), consumer.getPeriodicity());
                } else {
                    extras.putString(StringDecoder.decode(270), email);
                }
                break;
            case 37: // residential insurance
                extras.clear();
                extras.putString(StringDecoder.decode(271), StringDecoder.decode(272));
                extras.putString(StringDecoder.decode(273), phone);
                if (consumer != null) {
                    extras.putString(StringDecoder.decode(274), consumer.getPeriodicity());
                } else {
                    extras.putString(StringDecoder.decode(275), email);
                }
                break;
            default:
                break;
        }
    }

    private Integer openMainActivity() {
        // NEW_TASK lets an activity start from a context that may not be an activity, and
        // CLEAR_TASK removes the existing task so the main activity becomes its only entry.
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The return value is fixed; the callback always returns -1.
        return -1;
    }

    public void setConsumer(Subscription consumer) {
        this.consumer = consumer;
    }

    public void setSignatureInfo(SubscriptionSubscriber signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Label, amount, service code and monitoring id go into every body, and under org.json a
        // null text leaves no entry.
        JSONObject body = buildRequestJson();

        body.put(StringDecoder.decode(233), label);
        body.put(StringDecoder.decode(234), amount);
        body.put(StringDecoder.decode(235), serviceCode);
        body.put(StringDecoder.decode(236), monitoringId);

        if (signatureInfo != null) {
            JSONObject companyInfo = new JSONObject();
            companyInfo.put(StringDecoder.decode(237), signatureInfo.getName());

            // getDocument and getPhoneNumber must be non-null because replace is called on each;
            // two substrings are replaced in the document and three in the phone, and a fixed
            // prefix is joined to the phone.
            String documentNumber = signatureInfo.getDocument()
                    .replace(StringDecoder.decode(239), StringDecoder.decode(240))
                    .replace(StringDecoder.decode(241), StringDecoder.decode(242));
            companyInfo.put(StringDecoder.decode(238), documentNumber);

            // The birth date is converted by DateUtils.toCompactDate before it is sent.
            String shortDateBR = DateUtils.toCompactDate(signatureInfo.getBirthDate());
            companyInfo.put(StringDecoder.decode(243), shortDateBR);

            String phoneNumber = signatureInfo.getPhoneNumber()
                    .replace(StringDecoder.decode(246), StringDecoder.decode(247))
                    .replace(StringDecoder.decode(248), StringDecoder.decode(249))
                    .replace(StringDecoder.decode(250), StringDecoder.decode(251));
            companyInfo.put(StringDecoder.decode(244), StringDecoder.decode(245) + phoneNumber);

            companyInfo.put(StringDecoder.decode(252), signatureInfo.getEmail());
            body.put(StringDecoder.decode(253), companyInfo);

            // The subscription id is sent only with a cancellation, and only when it is not -1,
            // which stands for no id.
            if (!signed
                    && signatureInfo.getSubscriptionId() != -1) {
                body.put(StringDecoder.decode(254), signatureInfo.getSubscriptionId());
            }
        } else {
            // Putting null through org.json leaves no entry under this key, so a body without
            // subscriber data simply lacks it.
            body.put(StringDecoder.decode(255), null);
        }

        return body;
    }

    public void setMonitoringId(int monitoringId) {
        this.monitoringId = monitoringId;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    @Override
    public String getBody() {
        // Type 6 with operation 33, and type 7 with operation 35, 36 or 37, pick a sign or cancel
        // code by the signed flag. Type 7 with any other operation, such as 40, returns null
        // without reaching the name check below, while type 6 with another operation does go on to
        // it.
        if (productType == 6
                && operationCode == 33) {
            return signed
                    ? ProductCode.SIGN_MONITORING_SERASA.getValue()
                    : ProductCode.CANCEL_SIGN_MONITORING_SERASA.getValue();
        } else if (productType == 7) {
            if (operationCode == 35) {
                return signed
                        ? ProductCode.SIGN_INSURANCE_BEM_ESTAR_SAUDE.getValue()
                        : ProductCode.CANCELSIGN_INSURANCE_BEM_ESTAR_SAUDE.getValue();
            } else if (operationCode == 36) {
                return signed
                        ? ProductCode.SIGN_INSURANCE_FUNERAL.getValue()
                        : ProductCode.CANCEL_SIGN_INSURANCE_FUNERAL.getValue();
            } else if (operationCode == 37) {
                return signed
                        ? ProductCode.SIGN_INSURANCE_RESIDENCIAL.getValue()
                        : ProductCode.CANCEL_SIGN_INSURANCE_RESIDENCIAL.getValue();
            }
        } else if (AppUtils.getProductTypeName(productType)
                .equalsIgnoreCase(StringDecoder.decode(231))
                && AppUtils
                .getOperationName(
                        operationCode)
                .equalsIgnoreCase(StringDecoder.decode(232))
        ) {
            return ProductCode.SERASAPJSALE.getValue();
        }

        return null;
    }

    @Override
    public String getPath() {
        // This operation gives neither a path nor a tag; both return null.
        return null;
    }

    @Override
    public String getTag() {
        return null;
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
        return context.getResources().getString(R.string.descricao_curta_consulta_documento);
    }

    @Override
    public String getUrl() {
        // Chosen by the same signed flag that getBody reads.
        return signed ? AppUtils.URL_SIGN_SUBSCRIPTION : AppUtils.URL_CANCEL_SUBSCRIPTION;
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
            // Activation mirrors the success path of onResponse but uses a pendency message.
            // Cancellation builds its dialog from receiptId, which this class never assigns, so it
            // must already be non-null, since both trackSignatureRequest and the dialog text call
            // replace on it.
            if (signed) {
                trackSignedPayment();

                debitBalance(amount);

                String message =
                        String.format(context.getResources()
                                .getString(R.string.msg_sucesso_pendencia_assinatura),
                                CurrencyFormatter
                                        .format(amount));

                showSuccessScreen(
                        context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                        message,
                        response.getInt(StringDecoder.decode(194)));
            } else {
                trackSignatureRequest();
                setupCallback();

                // The dialog title is the app name from a library resource, and the callback set
                // up just before is passed along with it.
                app.network.DialogHelper.showWithCallback(context,
                        context.getResources()
                                .getString(com.zendesk.sdk.R.string.app_name),
                        receiptId.replace(StringDecoder.decode(195), StringDecoder.decode(196)),
                        StringDecoder.decode(197), R.drawable.ic_celcoin_thin_gradient,
                        callback);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(198), e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The message and status are read first; a missing key throws and falls to the catch,
            // which logs it and shows the activate or cancel error dialog.
            String message = response.getString(StringDecoder.decode(199));
            int status = response.getInt(StringDecoder.decode(200));
            enabled = status == 0;

            // Only a zero status reaches this branch; an activation debits the inherited amount,
            // and a cancellation debits nothing.
            if (enabled) {
                if (signed) {
                    trackSignedPayment();

                    debitBalance(amount);

                    // The title is the activation text and the body is the reply message; the int
                    // for the screen is read last, after the event is logged and the balance
                    // debited.
                    showSuccessScreen(
                            context.getString(R.string.assinatura_desc_ativada_sucesso),
                            message,
                            response.getInt(StringDecoder.decode(201)));
                } else {
                    trackSignatureRequest();
                    setupCallback();

                    app.network.DialogHelper.showWithCallback(context,
                            context.getResources()
                                    .getString(com.zendesk.sdk.R.string.app_name),
                            message.replace(StringDecoder.decode(202), StringDecoder.decode(203)),
                            StringDecoder.decode(204),
                            R.drawable.ic_celcoin_thin_gradient, callback);
                }
            } else {
                // The error reference is kept in the inherited field, then shown in the dialog and
                // logged with the event.
                reference = response.getString(StringDecoder.decode(205));

                DialogHelper.showError(context, status, reference);

                // When there is neither an active nor a pending subscription, the subscriber data
                // is dropped, so a later buildBody sends no subscriber object.
                if (!hasPendingSignature && !hasSignature
                        && signatureInfo != null) {
                    signatureInfo = null;
                }

                // The error event reuses putOperationExtras, then adds the formatted amount and
                // the reference before logging to both loggers.
                putOperationExtras();

                extras.putString(StringDecoder.decode(206),
                        CurrencyFormatter
                                .format(amount)
                                .replace(StringDecoder.decode(207), StringDecoder.decode(208)));
                extras.putString(StringDecoder.decode(209), reference);

                analytics.logEvent(
                        StringDecoder.decode(210), extras);
                facebookLogger.logEvent(
                        StringDecoder.decode(211), extras);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(212), e.getMessage());

            // The fallback dialog text depends only on signed, so any exception in this method
            // ends with one more dialog, even if a dialog was already shown.
            if (signed) {
                DialogHelper.showSimpleDialog(context,
                        context.getString(R.string.assinatura_erro_ativar));
            } else {
                DialogHelper.showSimpleDialog(context,
                        context.getString(R.string.assinatura_erro_cancelar));
            }
        }
    }

    public void trackSignatureRequest() {
        // Adds the formatted amount and receiptId, each after a substring replacement, to the
        // extras filled by putOperationExtras.
        putOperationExtras();

        extras.putString(StringDecoder.decode(223), CurrencyFormatter
                .format(amount)
                .replace(StringDecoder.decode(224), StringDecoder.decode(225)));
        extras.putString(StringDecoder.decode(226), receiptId
                .replace(StringDecoder.decode(227), StringDecoder.decode(228)));

        analytics.logEvent(StringDecoder.decode(229),
                extras);
        facebookLogger.logEvent(StringDecoder.decode(230),
                extras);
    }

    public void trackSignedPayment() {
        putOperationExtras();

        // Multiplying by 0.5 halves the amount exactly in binary, so 29.90 gives 14.95; this value
        // is logged as a double and passed as a BigDecimal purchase with a decoded currency code.
        double splitValue = this.amount * splitRate;

        extras.putDouble(StringDecoder.decode(213), splitValue);
        extras.putString(StringDecoder.decode(214),
                StringDecoder.decode(215));
        analytics.logEvent(StringDecoder.decode(216),
                extras);
        facebookLogger.logPurchase(BigDecimal
                        .valueOf
                                (splitValue),
                Currency.getInstance(StringDecoder.decode(217)));

        // The second event reuses the same bundle, so it also carries the split entries added
        // above.
        extras.putString(StringDecoder.decode(218), CurrencyFormatter
                .format(amount)
                .replace(StringDecoder.decode(219),
                        StringDecoder.decode(220)));
        analytics.logEvent(StringDecoder.decode(221), extras);
        facebookLogger.logEvent(StringDecoder.decode(222), extras);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
