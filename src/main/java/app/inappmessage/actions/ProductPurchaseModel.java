/*
 * Signs up for, cancels or buys a product picked by type and subtype, and on a zero status debits
 * the balance and shows a receipt screen. create takes the type pair, the amount and a label. The
 * setters add the product code, contact, order id and sign flag before sending. getBody maps type
 * and subtype to a ProductCode value, and buildBody sends the label, amount, order id and contact.
 * onResponse and onFailureResult track revenue, debit and show the success screen, while error
 * statuses are tracked with the server's text and shown through DialogHelper.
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

import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPurchaseModel extends AbstractTransaction {

    private int productType;
    private int productSubtype;
    private String productCode;
    private String contactInfo;
    /**
     * Set through setConfirmed and false by default; in getBody it selects the sign code over the
     * cancel code.
     */
    private boolean signRequested;
    private String orderId;
    /**
     * Fixed at 0.5 by the constructor, so the logged revenue is half of amount.
     */
    private double rate;

    static {
        StringDecoder.decode(408);
    }

    private ProductPurchaseModel(Context context, int type, int subType, double amount, String message){
        super(context);
        this.rate = 0.5;
        this.productType = type;
        this.productSubtype = subType;
        this.amount = amount;
        this.label = message;
    }

    public static ProductPurchaseModel create(Context context, int type, int subType, double amount, String message){
        return new ProductPurchaseModel(context, type, subType, amount, message);
    }

    public void setPhone(String contactInfo){
        this.contactInfo = contactInfo;
    }

    public void setConfirmed(boolean signRequested){
        this.signRequested = signRequested;
    }

    public void setProductCode(String productCode){
        this.productCode = productCode;
    }

    /**
     * Stores the value in orderId, which buildBody sends.
     */
    public void setCnpj(String orderId){
        this.orderId = orderId;
    }

    public void trackPurchaseRevenue(){
        // Example: amount 20.0 with rate 0.5 gives itemRevenue 10.0. That value goes into the
        // bundle and, as a BigDecimal, to logPurchase.
        double itemRevenue = amount * rate;

        // Runs first so that for subtype 41 the bundle is cleared and seeded before the revenue
        // keys are added. For other subtypes the bundle is not cleared here.
        trackProductOffer();

        // Adiciona log de faturamento
        extras.putDouble(StringDecoder.decode(383), itemRevenue);
        extras.putString(StringDecoder.decode(384), StringDecoder.decode(385));
        analytics.logEvent(StringDecoder.decode(386), extras);

        facebookLogger.logPurchase(
               BigDecimal.valueOf(itemRevenue),
               Currency.getInstance(StringDecoder.decode(387)));

        // Adiciona log de compra
        extras.putString(StringDecoder.decode(388), CurrencyFormatter.format(amount).replace(StringDecoder.decode(389), StringDecoder.decode(390)));

        // Adiciona log de compra
        analytics.logEvent(StringDecoder.decode(391), extras);
        // This second event carries every key added so far in this method, the revenue keys
        // included, not just the formatted amount.
        facebookLogger.logEvent(StringDecoder.decode(392), extras);
    }

    public void trackSaleFailure() {
        // Same seeding as in trackPurchaseRevenue, then the formatted amount and the reference.
        // onResponse reads reference just before calling this.
        trackProductOffer();
        // Adiciona log de valor vendido em caso de falha
        extras.putString(StringDecoder.decode(393), CurrencyFormatter.format(amount).replace(StringDecoder.decode(394), StringDecoder.decode(395)));
        extras.putString(StringDecoder.decode(396), reference);

        analytics.logEvent(StringDecoder.decode(397), extras);
        facebookLogger.logEvent(StringDecoder.decode(398), extras);
    }

    private void trackProductOffer(){
        // Only subtype 41 clears extras and adds two keys, one of them the product code; any other
        // subtype leaves extras unchanged.
        if(productSubtype == 41){
            extras.clear();
            extras.putString(StringDecoder.decode(405), StringDecoder.decode(406));
            extras.putString(StringDecoder.decode(407), productCode);
        }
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
            this.receiptId = object.getString(StringDecoder.decode(378));
            this.attempts = object.getInt(StringDecoder.decode(379));
            this.enabled = attempts == 0;
            // Success order is tracking, then debitBalance, then the success screen. An exception
            // in any step skips the rest and lands in the catch.
            if (enabled) {
                // Desconta o saldo utilizado na compra de produto
                trackPurchaseRevenue();
                debitBalance(amount);
                showSuccessScreen(context.getString(R.string.produtos_2_comprar_desc_sucesso), receiptId, object.getInt(StringDecoder.decode(380)));
            } else {

                this.reference = object.getString(StringDecoder.decode(381));
                trackSaleFailure();
                DialogHelper.showError(context, attempts, reference);
            }
        } catch (Exception ex) {
            Log.e(StringDecoder.decode(382), ex.getMessage());
            ex.printStackTrace();
            // A parse failure is logged and also reaches the user as a generic purchase-error
            // dialog.
            DialogHelper.showSimpleDialog(context, context.getString(R.string.produtos_2_comprar_erro));
        }
    }

    @Override
    public void onSuccessResult(JSONObject response) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject object) {
        try{
            // Repeats the success path with the pending header and message strings; a failure here
            // only logs, with no dialog.
            trackPurchaseRevenue();
            debitBalance(amount);

            showSuccessScreen(
                    context.getResources().getString(R.string.msg_sucesso_pendencia_header),
                    String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_compra_produto), CurrencyFormatter.format(amount)),
                    object.getInt(StringDecoder.decode(376)));

        }catch (Exception e) {
            Log.e(StringDecoder.decode(377), e.getMessage());
        }
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = super.buildRequestJson();
        json.put(StringDecoder.decode(401), label);
        json.put(StringDecoder.decode(402), amount);
        json.put(StringDecoder.decode(403), orderId);
        json.put(StringDecoder.decode(404), contactInfo);
        return json;
    }

    @Override
    public String getBody() {

        // Example: type 6, subtype 33 with signRequested true returns the first sign code; with
        // false it returns the matching cancel code.
        if(productType == 6 && productSubtype == 33){
            if(signRequested) return ProductCode.SIGN_MONITORING_SERASA.getValue();
            return ProductCode.CANCEL_SIGN_MONITORING_SERASA.getValue();
        }

        else if(productType == 7){

            // Sign Insurance products
            if(productSubtype == 35){
                // Type 7 has three subtypes, each with a sign and a cancel code. Example: type 7,
                // subtype 36 with signRequested false returns CANCEL_SIGN_INSURANCE_FUNERAL's
                // value. Type 7 with any other subtype skips the name check below and returns
                // null.
                if(signRequested) return ProductCode.SIGN_INSURANCE_BEM_ESTAR_SAUDE.getValue();
                return ProductCode.CANCELSIGN_INSURANCE_BEM_ESTAR_SAUDE.getValue();
            }
            else if(productSubtype == 36){
                if(signRequested) return ProductCode.SIGN_INSURANCE_FUNERAL.getValue();
                return ProductCode.CANCEL_SIGN_INSURANCE_FUNERAL.getValue();
            }
            else if(productSubtype == 37){
                if(signRequested) return ProductCode.SIGN_INSURANCE_RESIDENCIAL.getValue();
                return ProductCode.CANCEL_SIGN_INSURANCE_RESIDENCIAL.getValue();
            }
        }

        else if(com.utils.AppUtils.getProductTypeName(productType).equalsIgnoreCase(StringDecoder.decode(399)) && com.utils.AppUtils.getProductSubtypeName(productSubtype).equalsIgnoreCase(StringDecoder.decode(400))){
                // Reached for any type except 7 and the 6/33 pair, when both names from AppUtils
                // match fixed strings ignoring case. The sign flag is not consulted here.
                return ProductCode.SERASAPJSALE.getValue();
        }

        // Any combination not matched above returns null.
        return null;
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
        return com.utils.AppUtils.PRODUCT_PURCHASE_URL;
    }

    @Override
    public String getHost() {
        // Returns the product type name from AppUtils, so this value follows productType.
        return com.utils.AppUtils.getProductTypeName(productType);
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
