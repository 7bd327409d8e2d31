/*
 * Requests a dynamic Pix QR code for a payment. buildBody takes the merchant name and city from
 * the session user, adds the key, the amount and the payer data from DynamicQrPayment, and fixes
 * interest, discount, fine and amount-change flags to constant values. onResponse inspects only
 * replies whose text contains the EMV marker. A Status 1 reply has its BRCodeDinamico string
 * parsed into JSON and passed to onFailure. Every other reply goes to onSuccess unchanged.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.utils.CrashlyticsLogger;

import i.l.feature.request.DynamicQrPayment;
import app.net.callbacks.JsonResultListener;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.session.AbstractCachedRequest;
import app.session.SessionManager;
import com.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicQRCodeModel extends AbstractCachedRequest {

    private DynamicQrPayment dynamicQr;
    private JsonResultListener callback;

    public DynamicQRCodeModel(Context context, DynamicQrPayment dynamicQr, JsonResultListener callback) {
        super(context);
        this.dynamicQr = dynamicQr;
        this.callback = callback;
    }

    public static DynamicQRCodeModel create(Context context, DynamicQrPayment dynamicQr, JsonResultListener callback) {
        return new DynamicQRCodeModel(context, dynamicQr, callback);
    }


    @Override
    public JSONObject buildBody() throws JSONException {

        JSONObject json = buildRequestJson();

        JSONObject merchant = new JSONObject();
        // The municipality from the session user's address is passed through
        // TextFormatter.normalize before it is sent as the merchant city.
        merchant.put("city", TextFormatter.normalize(SessionManager.getCadastroUsuario().getAddress().getMunicipio()));
        merchant.put("name", SessionManager.getCadastroUsuario().getName());

        json.put("merchant", merchant);
        json.put("key", this.dynamicQr.getKey());

        json.put("payerName", this.dynamicQr.getPayerName());

        // The document is sent with its formatting stripped; the same stripped value is both
        // validated and stored.
        String payerDocument = dynamicQr.getPayerDocument();

        // A stripped value that passes the CPF check is sent as payerCPF; anything else, including
        // an empty value, is sent as payerCNPJ.
        if(DocumentValidator.isValidCpf(TextMasks.stripFormatting(payerDocument))){
            json.put("payerCPF", TextMasks.stripFormatting(payerDocument));

        }else{
            json.put("payerCNPJ", TextMasks.stripFormatting(payerDocument));

        }

        // The additionalInformation array, with one key/value entry, is added only when both the
        // info key and the payer question are non-empty.
        if (!TextUtils.isEmpty(this.dynamicQr.getAdditionalInfoKey()) && !TextUtils.isEmpty(this.dynamicQr.getPayerQuestion())) {
            List<JSONObject> infoList = new ArrayList<>();
            JSONObject additionalInfo = new JSONObject();

            additionalInfo.put("key", this.dynamicQr.getAdditionalInfoKey());
            additionalInfo.put("value", this.dynamicQr.getPayerQuestion());

            infoList.add(additionalInfo);

            json.put("additionalInformation", new JSONArray(infoList));
        }

        // payerQuestion is also sent on its own; org.json drops the key when the question is null.
        json.put("payerQuestion", this.dynamicQr.getPayerQuestion());
        // Expiry payment and amount changes are always disabled, and interest, discount and fine
        // are always sent as 0.
        json.put("payableAfterExpiration", false);
        json.put("allowAmountChange", false);
        json.put("transactionAmount", this.dynamicQr.getAmount());
        json.put("interest", 0);
        json.put("discount", 0);
        json.put("fine", 0);

        return json;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {

            // The marker test lowercases the whole reply text, so the match ignores case. Null
            // replies and replies without the marker skip the Status check.
            if (response != null && response.toString().toLowerCase().contains("emvqrcps")) {

                this.attempts = response.getInt("Status");


                // this service reports success with Status 1
                this.pending = (this.attempts == 1);


                if (this.pending) {

                    // BRCodeDinamico holds JSON as a string; if the key is missing or the text
                    // does not parse, the exception is logged and no callback fires.
                    JSONObject dyn = new JSONObject(response.getString("BRCodeDinamico"));

                    if (this.callback != null)
                        this.callback.onFailure(dyn);

                } else {

                    if (this.callback != null)
                        this.callback.onSuccess(response);
                }

            } else {
                // This branch calls onSuccess without checking callback, unlike the branches above
                // it.
                this.callback.onSuccess(response);
            }


        } catch (Exception ex) {
            Log.e("DynamicQRCodeModel", ex.getMessage());
            CrashlyticsLogger.logException(ex);
        }
    }


    @Override
    public String getUrl() {
        return AppUtils.URL_DYNAMIC_QRCODE;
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
