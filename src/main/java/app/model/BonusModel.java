/*
 * Requests a bonus for a payment. buildBody copies PaymentData into the request JSON, and
 * onResponse routes the reply by its Status to the listener stored in the inherited request field.
 * Status 0 goes to onFailure and any other value goes to onSuccess.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;

import i.l.feature.request.PaymentData;
import app.net.callbacks.JsonResultListener;
import app.session.AbstractCachedRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusModel extends AbstractCachedRequest {

    private PaymentData bonusPayment;

    /**
     * Package-private, so code in other packages must use create; the callback is kept in the
     * inherited request field, not in a field of this class.
     */
    BonusModel(Context context, PaymentData payment, JsonResultListener callback) {
        super(context);
        this.bonusPayment = payment;
        this.request = callback;
    }

    public static BonusModel create(Context context, PaymentData payment, JsonResultListener callback) {
        return new BonusModel(context, payment, callback);
    }

    @Override
    public JSONObject buildBody() throws JSONException {

        JSONObject json = buildRequestJson();
        json.put("produtoId", bonusPayment.getProductId());
        json.put("formaPagamentoId", bonusPayment.getPaymentMethodId());
        // Product, payment method and value are always sent; the optional ids below are added only
        // when they are positive.
        json.put("valor", bonusPayment.getValue());

        // A fee type id of zero or less is left out of the body, and the operator and account type
        // ids follow the same rule.
        if (bonusPayment.getFeeTypeId() > 0) {
            json.put("tipoTaxaPagamentoId", bonusPayment.getFeeTypeId());
        }

        if (bonusPayment.getOperatorId() > 0) {
            json.put("operadoraId", bonusPayment.getOperatorId());
        }

        if (bonusPayment.getAccountTypeId() > 0) {
            json.put("tipoContaId", bonusPayment.getAccountTypeId());
        }

        return json;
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
    public void onResponse(JSONObject response) {

        try {

            // A null response, a missing Status key or a null listener throws here or below; the
            // exception is logged and no callback fires.
            this.attempts = response.getInt("Status");

            // Status 0 sets pending and the reply goes to onFailure; any other status goes to
            // onSuccess.
            this.pending = (this.attempts == 0);

            if (this.pending)
                this.request.onFailure(response);
            else
                this.request.onSuccess(response);

        } catch (Exception ex) {
            Log.e("BonusModel", ex.getMessage());
        }
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_BONUS;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
