/*
 * Runs a paid vehicle lookup by plate, following the same flow as the document lookup model.
 * Callers set plate, product and phones before the body is built, and the PIN from create travels
 * in label. getBody returns the product's note, and the tracked revenue comes from a fixed table
 * keyed by partner id. onResponse treats status 0 as success (track, debit, show receipt), other
 * statuses as errors with a failure event, and a null reply as a generic order error.
 * onFailureResult is shown as a pending success after tracking and debiting.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;

import app.model2.IdentifierType;
import app.pix.favorite.ProductInfo;
import app.network.CurrencyFormatter;
import app.session.AbstractTransaction;
import app.session.AdjustTracker;
import app.session.DialogHelper;
import app.session.SessionManager;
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
 * {@link AbstractTransaction} implementation for Vehicle Consult
 */
public class VehicleConsultModel extends AbstractTransaction {

    /**
     * This is fixed to PLACA and the class has no setter for it, so buildBody always sends that
     * constant's ordinal.
     */
    private IdentifierType identifierType = IdentifierType.PLACA;
    private String         plate;
    private ProductInfo         product;
    private String         phoneHolder;
    private String         phoneConsumer;

    protected VehicleConsultModel(Context context, String password) {
        super(context);

        // The PIN is kept in the inherited label field and sent as securityPinTransacao.
        this.label = password;

        // Uses the parent's default version, while the document model leaves the version unset.
        this.setVersion(version);
    }

    /**
     * Create the VehicleConsultModel
     *
     * @param context      context for use
     * @param secutityCode pinCode for transaction
     */
    public static VehicleConsultModel create(Context context, String secutityCode) {
        return new VehicleConsultModel(context, secutityCode);
    }

    /**
     * Track when a Vehicle Consult Product failed to be acquired
     */
    public void trackFailure() {
        extras.clear();
        extras.putString("Motivo", this.reference);
        extras.putString("Produto", product.getCode());
        extras.putString("Valor", CurrencyFormatter.format(product.getAmount()).replace(",", "."));
        analytics.logEvent("COMPRA_DE_PRODUTO_CANCELADA", extras);
        facebookLogger.logEvent("COMPRA_DE_PRODUTO_CANCELADA", extras);
    }

    /**
     * Track when a Vehicle Consult Product successfully acquired
     */
    public void trackPurchase() {
        double value = 0.0;
        // Revenue depends only on partner id: 76 gives 29.9, 77 gives 44.9, and any other id keeps
        // 0.0.
        switch (product.getPartnerId()) {
            case 76:
                value = 29.9;
                break;

            case 77:
                value = 44.9;
                break;

            default:
                break;
        }

        extras.clear();
        extras.putDouble("value", value);
        extras.putString("currency", "BRL");
        analytics.logEvent("purchase", extras);

        facebookLogger.logPurchase(BigDecimal.valueOf(value),
                Currency.getInstance("BRL"));

        extras.clear();
        extras.putString("Produto", product.getCode());
        // Any comma in the formatted value becomes a dot before it is logged together with the
        // product code.
        extras.putString("Valor", CurrencyFormatter.format(value).replace(",", "."));
        analytics.logEvent("COMPRA_DE_PRODUTO_REALIZADA", extras);
        facebookLogger.logEvent("COMPRA_DE_PRODUTO_REALIZADA", extras);

        // Exceptions from the session lookups or JSON building in this block go to
        // CrashlyticsLogger and are not propagated to the caller.
        try {
            AdjustTracker.trackRevenue("BRL", value);
            List<JSONObject> list = new ArrayList<>();
            JSONObject data = new JSONObject();
            data.put("key", "cadastro_id");
            data.put("valor", SessionManager.getCadastroUsuario().getRegistrationId());
            list.add(data);
            JSONObject data2 = new JSONObject();
            data2.put("key", "cpf");
            data2.put("valor", SessionManager.getCadastroUsuario().getDocument());
            list.add(data2);

            AdjustTracker.trackPendingEvent(list);
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "TConsultaDocumentoModel");
        }
    }

    /**
     * Fill the plate attribute
     *
     * @param plate vehicle plate
     */
    public void setPlate(String plate) {
        this.plate = plate;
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

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();
        // Fields go in as set, so an unset phone or plate is passed as null.
        json.put("securityPinTransacao", this.label);
        json.put("telefoneTitular", this.phoneHolder);
        json.put("telefoneConsumidor", this.phoneConsumer);
        json.put("placa", this.plate);
        json.put("tipoIdentificador", this.identifierType.ordinal());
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
        // The body is the product's note; when no product has been set, it is null.
        String bodyProduct = null;
        if (product != null) {
            bodyProduct = product.getNote();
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

    @Override
    public void onFailureResult(JSONObject jsonObject) {
        try {
            // The purchase is tracked and the product amount debited before the pending screen is
            // built. If a later step throws, for example a missing transactionIdOriginal, those
            // two steps stay done and the catch only logs.
            trackPurchase();
            debitBalance(product.getAmount());
            showSuccessScreen(context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_consulta_documento),
                            CurrencyFormatter.format(amount)),
                    jsonObject.getInt("transactionIdOriginal"));

        } catch (Exception e) {
            Log.e("TConsultaDocumentoModel", e.getMessage());
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // A null response logs a cancellation with the generic error text and shows a simple
            // dialog; nothing is debited.
            if (jsonObject != null) {
                this.receiptId = jsonObject.getString("mensagemComprovante");
                this.attempts = jsonObject.getInt("statusResposta");
                // Only status 0 counts as success. For example, statusResposta 0 tracks, debits
                // and shows mensagemComprovante, while 2 shows mensagemErro with code 2.
                this.enabled = (attempts == 0);

                if (enabled) {
                    trackPurchase();
                    debitBalance(product.getAmount());
                    // The success title is always this one resource, whereas the document model
                    // picks its title by partner id.
                    showSuccessScreen(context.getString(R.string.produto_sucesso_consulta_spc),
                            this.receiptId,
                            jsonObject.getInt("transactionId"));
                } else {
                    // The error text is read first. If mensagemErro is missing, the catch logs it
                    // and neither trackFailure nor the dialog runs.
                    String error = jsonObject.getString("mensagemErro");
                    trackFailure();
                    DialogHelper.showError(context, attempts, error);
                }

            } else {
                extras.clear();
                extras.putString("Motivo", context.getString(R.string.produto_pedido_erro));
                extras.putString("Produto", product.getCode());
                extras.putString("Valor", CurrencyFormatter.format(product.getAmount()).replace(",", "."));
                analytics.logEvent("COMPRA_DE_PRODUTO_CANCELADA", extras);
                facebookLogger.logEvent("COMPRA_DE_PRODUTO_CANCELADA", extras);
                DialogHelper.showSimpleDialog(context, context.getString(R.string.produto_pedido_erro));
            }

        } catch (Exception e) {
            Log.e("TConsultaDocumentoModel", e.getMessage());
        }
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_consulta_veicular);
    }

    @Override
    public String getUrl() {
        return AppUtils.VEHICLE_CONSULT_URL;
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
