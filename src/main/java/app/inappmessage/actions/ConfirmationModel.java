/*
 * Sends a confirmation built from a Reversal and reports the reply. The request carries the
 * amount, fee type, original transaction id and optional metadata. When a JsonResultListener was
 * passed to create, onResponse forwards both success and failure statuses to it. Without a
 * listener, a failure shows an error dialog and a success does nothing visible. onFailureResult
 * shows a success screen with the formatted amount and the original transaction id from the reply.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.net.callbacks.JsonResultListener;
import app.network.CurrencyFormatter;
import app.payment.Reversal;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationModel extends AbstractTransaction {

    /**
     * Source of every request field and of the amount shown in onFailureResult; buildBody
     * dereferences it without a null check.
     */
    private Reversal confirmation2;

    private ConfirmationModel(Context context, Reversal confirmation, JsonResultListener confirmationResult) {
        super(context);
        this.confirmation2 = confirmation;
        // Kept in the inherited request field and may be null; when it is, onResponse handles
        // failures itself.
        this.request = confirmationResult;
    }

    public static ConfirmationModel create(Context context, Reversal confirmation, JsonResultListener confirmationResult){
        return new ConfirmationModel(context, confirmation, confirmationResult);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void onResponse(JSONObject object){
        try {
            this.receiptId = object.getString("mensagemComprovante");
            // enabled is true only for status 0. If the receipt or status key is missing,
            // getString or getInt throws and the catch only logs.
            this.attempts = object.getInt("statusResposta");
            this.enabled = attempts == 0;

            if(enabled){
                if(request != null){
                    request.onSuccess(object);
                }
            } else{
               if(request != null){
                   request.onFailure(object);
               } else {
                   // mensagemErro is read only when there is no listener, so a listener receives
                   // the raw object and must read the error text itself.
                   this.reference =  object.getString("mensagemErro");
                   DialogHelper.showError(context, attempts, reference);
               }
            }
        }catch (Exception e){
            Log.e("TConfirmacaoModel", e.getMessage());
        }
    }

    @Override
    public void onSuccessResult(JSONObject object) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject object){
        try {
            // The arguments are evaluated first, so a missing transactionIdOriginal key throws
            // before any screen appears, and the catch only logs.
            showSuccessScreen(
                    context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_transacao_default), CurrencyFormatter.format(confirmation2.getAmount())),
                    object.getInt("transactionIdOriginal"));
        } catch (Exception e) {
            Log.e("TConfirmacaoModel", e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildRequestJson();

        json.put("valorDigitado", confirmation2.getAmount());
        json.put("tipoTaxaTransacao", confirmation2.getFeeType().getCode());
        json.put("transacaoIdOriginal", confirmation2.getOriginalTransactionId());
        // meta is sent only for non-empty metadata; both null and "" leave it out.
        if (!TextUtils.isEmpty(confirmation2.getMetadata())) {
            json.put("meta", confirmation2.getMetadata());
        }

        return json;
    }

    @Override
    public String getBody() {
        return ProductCode.CONFIRMATION.getValue();
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getUrl() {
        return com.utils.AppUtils.CONFIRMATION_URL;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_confirmacao);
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
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public void onPreExecute(JSONObject requestBody) {

    }
}
