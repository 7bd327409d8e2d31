/*
 * Runs a paid document lookup for a person identifier and reports the outcome. Callers fill the
 * document, product, phones and identifier type through setters before the body is built, and the
 * PIN passed to create is kept in label. getBody picks a product code from the product's partner
 * id, and trackPurchase picks a fixed revenue figure from the same id. onResponse reads the
 * status: zero tracks the purchase, debits the product amount and shows the receipt. A non-zero
 * status logs a failure and shows the error, and a null reply shows a generic order error.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;

import app.model2.PersonType;
import app.pix.favorite.ProductInfo;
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
 * {@link AbstractTransaction} implementation for Document Consult
 */
public class DocumentConsultModel extends AbstractTransaction {

    static {
        StringDecoder.decode(527);
    }

    /**
     * buildBody sends this as its ordinal, so it must be set before the body is built, and
     * reordering the enum constants changes the number sent.
     */
    private PersonType identifierType;
    private String    document;
    private ProductInfo    product;
    private String    phoneHolder;
    private String    phoneConsumer;

    private DocumentConsultModel(Context context, String password) {
        super(context);

        // The PIN is stored in the inherited label field, which buildBody sends in the body.
        this.label = password;
    }

    /**
     * Creates a new instance with the given context and pinCode
     *
     * @param context  context for use
     * @param password pinCode for transaction
     */
    public static DocumentConsultModel create(Context context, String password) {
        return new DocumentConsultModel(context, password);
    }

    /**
     * Set the document
     *
     * @param document document value from document consult
     */
    public void setDocument(String document) {
        this.document = document;
    }

    /**
     * Track when a Document Consult Product failed to be acquired
     */
    public void trackFailure() {
        // Logs a cancellation event with the reference, the product code and the formatted product
        // amount. The amount passes through one replacement before logging.
        extras.clear();
        extras.putString(StringDecoder.decode(515), this.reference);
        extras.putString(StringDecoder.decode(516), product.getCode());
        extras.putString(StringDecoder.decode(517), CurrencyFormatter.format(product.getAmount()).replace(StringDecoder.decode(518), StringDecoder.decode(519)));
        analytics.logEvent(StringDecoder.decode(520), extras);
        facebookLogger.logEvent(StringDecoder.decode(521), extras);
    }

    /**
     * Track when a Document Consult Product successfully acquired
     */
    public void trackPurchase() {
        double value;
        // Revenue is chosen by partner id, not by the product amount: 49 or 50 gives 15.0, 51 or
        // 52 gives 10.0, and any other id gives 0.0.
        switch (product.getPartnerId()) {
            case 49:
            case 50:
                value = 15.0;
                break;

            case 51:
            case 52:
                value = 10.0;
                break;

            default:
                value = 0.0;
                break;
        }

        extras.clear();
        extras.putDouble(StringDecoder.decode(496), value);
        extras.putString(StringDecoder.decode(497), StringDecoder.decode(498));
        analytics.logEvent(StringDecoder.decode(499), extras);

        facebookLogger.logPurchase(BigDecimal.valueOf(value),
                Currency.getInstance(StringDecoder.decode(500)));

        extras.clear();
        extras.putString(StringDecoder.decode(501), product.getCode());
        // The second event reports this same fixed value, formatted by CurrencyFormatter and
        // passed through a replacement, rather than the product's own amount.
        extras.putString(StringDecoder.decode(502), CurrencyFormatter.format(value).replace(StringDecoder.decode(503), StringDecoder.decode(504)));
        analytics.logEvent(StringDecoder.decode(505), extras);
        facebookLogger.logEvent(StringDecoder.decode(506), extras);

        // Exceptions from the session lookups or JSON building in this block go to
        // CrashlyticsLogger and are not propagated to the caller.
        try {
            AdjustTracker.trackRevenue(StringDecoder.decode(507), value);
            List<JSONObject> list = new ArrayList<>();
            JSONObject data = new JSONObject();
            data.put(StringDecoder.decode(508), StringDecoder.decode(509));
            data.put(StringDecoder.decode(510), SessionManager.getCadastroUsuario().getRegistrationId());
            list.add(data);
            JSONObject data2 = new JSONObject();
            data2.put(StringDecoder.decode(511), StringDecoder.decode(512));
            data2.put(StringDecoder.decode(513), SessionManager.getCadastroUsuario().getDocument());
            list.add(data2);

            AdjustTracker.trackPendingEvent(list);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(514));
        }
    }

    /**
     * Fill the product attribute
     *
     * @param product product for transaction
     */
    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    /**
     * Fill the phoneConsumer attribute
     *
     * @param phone consumer phone number
     */
    public void setPhoneConsumer(String phone) {
        this.phoneConsumer = phone;
    }

    /**
     * Fill the phoneHolder attribute
     *
     * @param phone holder phone number
     */
    public void setPhoneHolder(String phone) {
        this.phoneHolder = phone;
    }

    /**
     * Sets the identifier type
     *
     * @param personType person type
     */
    public void setIdentifierType(PersonType personType) {
        this.identifierType = personType;
    }

    @Override
    public JSONObject buildBody() throws JSONException {

        // identifierType has no default here, so a NullPointerException is thrown if
        // setIdentifierType was never called. The other fields go in as set, which may be null.
        JSONObject json = buildRequestJson();
        json.put(StringDecoder.decode(522), this.label);
        json.put(StringDecoder.decode(523), this.phoneHolder);
        json.put(StringDecoder.decode(524), this.phoneConsumer);
        json.put(StringDecoder.decode(525), this.document);
        json.put(StringDecoder.decode(526), this.identifierType.ordinal());
        return json;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_consulta_documento_titulo_1);
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_consulta_documento_titulo_2);
    }

    @Override
    public String getBody() {
        String bodyProduct = null;
        // Partner ids 49 to 52 each map to one product code. Any other id, including ids that
        // trackPurchase values at 0.0, leaves the body null.
        switch (product.getPartnerId()) {
            case 49:
                bodyProduct = RequestManager.ProductCode.GETCPF.getValue();
                break;
            case 50:
                bodyProduct = RequestManager.ProductCode.GETCNPJ.getValue();
                break;
            case 51:
                bodyProduct = RequestManager.ProductCode.GETCPFLIGHT.getValue();
                break;
            case 52:
                bodyProduct = RequestManager.ProductCode.GETCNPJLIGHT.getValue();
                break;
        }
        return bodyProduct;
    }

    @Override
    public void onPreExecute(JSONObject jsonObject) {

    }

    @Override
    public void onSuccessResult(JSONObject jsonObject) {
        DialogHelper.showPendencyDialog(context);
    }

    /**
     * This path runs the same purchase tracking and balance debit as a successful response. The
     * message amount comes from product.
     */
    @Override
    public void onFailureResult(JSONObject jsonObject) {
        try {
            trackPurchase();
            debitBalance(product.getAmount());
            // trackPurchase and debitBalance have already run at this point. If the integer key is
            // missing from the response, the catch only logs, and the debit stays done without a
            // success screen.
            showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_consulta_documento),
                            CurrencyFormatter.format(product.getAmount())),
                    jsonObject.getInt(StringDecoder.decode(482)));

        } catch (Exception e) {
            Log.e(StringDecoder.decode(483), e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // A null response is treated as a failed order. A cancellation event with the generic
            // error text is logged and a simple dialog is shown, with no debit.
            if (jsonObject != null) {
                this.receiptId = jsonObject.getString(StringDecoder.decode(484));
                this.attempts = jsonObject.getInt(StringDecoder.decode(485));
                // Success needs a status of exactly zero. Then the purchase is tracked, the
                // product amount is debited and the receipt text is shown under the title from
                // getSuccessMessage.
                this.enabled = (attempts == 0);

                if (enabled) {
                    trackPurchase();
                    debitBalance(product.getAmount());
                    showSuccessScreen(getSuccessMessage(),
                            this.receiptId,
                            jsonObject.getInt(StringDecoder.decode(486)));
                } else {
                    // The error text is read before any tracking, so a response missing that key
                    // skips both trackFailure and the dialog; the catch only logs it.
                    String error = jsonObject.getString(StringDecoder.decode(487));
                    trackFailure();
                    DialogHelper.showError(context, attempts, error);
                }

            } else {
                extras.clear();
                extras.putString(StringDecoder.decode(488), context.getString(R.string.produto_pedido_erro));
                extras.putString(StringDecoder.decode(489), product.getCode());
                extras.putString(StringDecoder.decode(490), CurrencyFormatter.format(product.getAmount()).replace(StringDecoder.decode(491), StringDecoder.decode(492)));
                analytics.logEvent(StringDecoder.decode(493), extras);
                facebookLogger.logEvent(StringDecoder.decode(494), extras);
                DialogHelper.showSimpleDialog(context, context.getString(R.string.produto_pedido_erro));
            }

        } catch (Exception e) {
            Log.e(StringDecoder.decode(495), e.getMessage());
        }
    }

    /**
     * Retrieves the title for the success screen
     *
     * @return screen title
     */
    private String getSuccessMessage() {
        // Starts from a default title and overrides it only when the partner id equals one of the
        // two integer resources. Any other id keeps the default.
        String screenTitle = context.getString(R.string.produto_sucesso_consulta_spc);

        if (product.getPartnerId() == context.getResources().getInteger(R.integer.produto_id_consulta_cpf)) {
            screenTitle = context.getString(R.string.produto_sucesso_consulta_cpf);
        } else if (product.getPartnerId() == context.getResources().getInteger(R.integer.produto_id_consulta_cnpj)) {
            screenTitle = context.getString(R.string.produto_sucesso_consulta_cnpj);
        }

        return screenTitle;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_consulta_documento);
    }

    @Override
    public String getUrl() {
        return AppUtils.DOCUMENT_CONSULT_URL;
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
    public String getCacheKey() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

}
