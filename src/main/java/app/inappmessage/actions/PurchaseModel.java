/*
 * Buys a quantity for a duration, debits the local balance, shows a receipt and then asks an
 * ImageLoader to refresh. create sets the inherited amount, which buildBody sends with the label,
 * quantity, duration and a fixed true flag. The value from setValue is what gets debited and
 * formatted into the receipt. onResponse either completes the purchase or picks one of three error
 * dialogs. onFailureResult debits and shows the pending-header screen without refreshing.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.util.Log;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.strings.StringDecoder;

import com.utils.ImageLoader;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseModel extends AbstractTransaction {

    /**
     * Separate from the inherited amount set in create. value is debited and formatted, while
     * amount is sent to the server and shown in the onFailureResult message. It is 0.0 unless
     * setValue is called.
     */
    private double value;
    private int duration;
    private int quantity;
    /**
     * Set through setReference and read only inside the receipt rebuild in onResponse.
     */
    private String reference3;
    private ImageLoader callback;

    static {
        StringDecoder.decode(375);
    }

    private PurchaseModel(Context context, double value){
        super(context);
        this.amount = value;
    }

    public static PurchaseModel create(Context context, double amount){
        return new PurchaseModel(context, amount);
    }

    public void setReference(String reference){
        reference3 = reference;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setImageLoader(ImageLoader callback){
        this.callback = callback;
    }

    public void setValue(double value){
        this.value = value;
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
    public void onResponse(JSONObject object) {

        try {
            // All three fields are read before the status check, so a missing error or receipt key
            // fails even a successful purchase; the catch only prints the trace.
            this.reference = object.getString(StringDecoder.decode(356));
            this.attempts = object.getInt(StringDecoder.decode(357));
            this.receiptId = object.getString(StringDecoder.decode(358));
            this.enabled = (attempts == 0);
            if (enabled) {
                // Read before the receipt rebuild, so a missing key throws before any debit
                // happens.
                int transactionCode = object.getInt(StringDecoder.decode(359));
                // When the receipt equals either of two marker values, it is rebuilt. The final
                // text holds the duration, a separator and the formatted value.
                if(receiptId.equals(StringDecoder.decode(360)) || receiptId.equals(StringDecoder.decode(361))){
                    receiptId = StringDecoder.decode(362) + reference3 + StringDecoder.decode(363);
                    receiptId = StringDecoder.decode(364) + duration + StringDecoder.decode(365);
                    receiptId = receiptId + StringDecoder.decode(366) + CurrencyFormatter.format(value);
                }
                // The order here is debit, then the screen, then refresh. callback must have been
                // set with setImageLoader, otherwise refresh throws after the debit and screen have
                // already happened, and the catch only prints the trace.
                debitBalance(value);
                showSuccessScreen(StringDecoder.decode(367), receiptId, transactionCode);
                callback.refresh();
            } else if (DialogHelper.isBlockingCode(attempts)) {
                // Mostra dialogo de erro
                DialogHelper.showError(context, attempts, reference);
            } else if (StringDecoder.decode(368).equals(reference)) {
                // Error statuses: blocking codes get showError. Otherwise, a reference equal to
                // the marker shows a fixed message, and any other reference is shown as received.
                DialogHelper.showSimpleDialog(context, StringDecoder.decode(369));
            } else {
                DialogHelper.showSimpleDialog(context, reference);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccessResult(JSONObject object) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject object) {
        try {
            // Debits value while the message formats amount; no ImageLoader refresh happens on
            // this path.
            debitBalance(value);
            showSuccessScreen(
                    context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_compra), CurrencyFormatter.format(amount)),
                    object.getInt(StringDecoder.decode(354)));

        } catch (Exception e) {
            Log.e(StringDecoder.decode(355), e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jsonObject = super.buildRequestJson();
        jsonObject.put(StringDecoder.decode(370), label);
        jsonObject.put(StringDecoder.decode(371), amount);
        // This key is always sent as true, regardless of any setter.
        jsonObject.put(StringDecoder.decode(372), true);
        jsonObject.put(StringDecoder.decode(373), quantity);
        jsonObject.put(StringDecoder.decode(374), duration);
        return jsonObject;
    }

    @Override
    public String getBody() {
        return ProductCode.BUY.getValue();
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
        return com.utils.AppUtils.PURCHASE_URL;
    }

    @Override
    public String getHost() {
        return context.getResources().getString(R.string.descricao_curta_compra);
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
