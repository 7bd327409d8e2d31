/*
 * Sends a card request. On a zero status in onResponse, and always in onFailureResult, it debits
 * the locally stored limit, saves flags, and then either finishes the activity or shows a
 * confirmation dialog. The caller creates it with an Activity context, a ProductCode and a
 * message. It then sets the description, transaction code, amount and, for a cancellation, a
 * cancel reason. Error statuses in onResponse are tracked and shown with an icon, while
 * onSuccessResult only shows a pending dialog. Every dialog button ends in launchIntentAction,
 * which starts an activity by action string.
 */
package app.inappmessage.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.network.DialogHelper;
import app.session.AbstractTransaction;
import app.session.SessionManager;
import app.session.RequestManager.ProductCode;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRequestModel extends AbstractTransaction {

    /**
     * Same object as context, cast in the constructor, which therefore throws ClassCastException
     * for a non-Activity context. It is used to set the result and finish in the cancel flow.
     */
    private Activity activity;

    private String description;
    /**
     * When non-null, the flow counts as a cancellation. After the debit the activity finishes with
     * RESULT_CANCELED instead of showing a dialog, and a non-empty receipt is also saved to
     * preferences.
     */
    private String cancelReason;
    private String transactionCode;
    /**
     * Set through setAmount; it is subtracted from the stored limit and formatted into both
     * tracking events.
     */
    private double amount2;

    static {
        StringDecoder.decode(353);
    }

    /**
     * The message goes into the inherited label field, which buildBody sends. The product code
     * goes into status, whose value getBody returns.
     */
    private CardRequestModel(Context context, ProductCode productCode, String message) {
        super(context);
        this.label = message;
        this.status = productCode;
        activity = ((Activity) context);
    }

    public static CardRequestModel create(Context context, ProductCode productCode, String description) {
        return new CardRequestModel(context, productCode, description);
    }

    public void setTransactionCode(String code){
        this.transactionCode = code;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDescription(String description){
        this.description = description;
    }

    /**
     * Clears extras first, so this event carries only the transaction code and the formatted
     * amount.
     */
    public void trackCardRequest() {
        // extras para analytics
        extras.clear();
        extras.putString(StringDecoder.decode(337), transactionCode);
        extras.putString(StringDecoder.decode(338), CurrencyFormatter.format(amount2).replace(StringDecoder.decode(339), StringDecoder.decode(340)));

        // Adiciona log de compra de cartão
        analytics.logEvent(StringDecoder.decode(341), extras);
        facebookLogger.logEvent(StringDecoder.decode(342), extras);
    }

    /**
     * Called from the error branch of onResponse after reference has been read from the reply. It
     * sends the reference, the transaction code and the formatted amount.
     */
    public void trackSignSuccess(){
        // extras para analytics
        extras.clear();
        extras.putString(StringDecoder.decode(343), reference);
        extras.putString(StringDecoder.decode(344), transactionCode);
        extras.putString(StringDecoder.decode(345), CurrencyFormatter.format(amount2).replace(StringDecoder.decode(346), StringDecoder.decode(347)));

        // Adiciona log de erro
        analytics.logEvent(StringDecoder.decode(348), extras);
        facebookLogger.logEvent(StringDecoder.decode(349), extras);
    }

    public void setAmount(double amount){
        this.amount2 = amount;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_solicitacao_cartao_titulo_1);
    }

    @Override
    public String getTag() {
        return context.getString(R.string.view_sucesso_solicitacao_cartao_titulo_2);
    }

    @Override
    public void onResponse(JSONObject object) {
        try {
            // receiptId and attempts are read before the branch; a missing key throws, and the
            // catch at the end only logs.
            this.receiptId = object.getString(StringDecoder.decode(318));
            this.attempts = object.getInt(StringDecoder.decode(319));
            this.enabled = attempts == 0;

            if(enabled){
                trackCardRequest();

                // Efetua o debito da compra e salva a ultima compra efetuada
                SharedPreferences sharedPref = context.getSharedPreferences(StringDecoder.decode(320), Context.MODE_PRIVATE);
                // The stored limit is kept as a string and parsed here. If that text is not a
                // number, parseDouble throws and nothing below runs: there is no debit, no flag
                // and no dialog.
                String stringValue = sharedPref.getString(StringDecoder.decode(321), StringDecoder.decode(322));
                double limit = Double.parseDouble(stringValue);

                SharedPreferences.Editor editor = context.getSharedPreferences(StringDecoder.decode(323), Context.MODE_PRIVATE).edit();
                // Example: a stored "100.0" with amount2 30.0 is written back as "70.0" through
                // String.valueOf.
                editor.putString(StringDecoder.decode(324), String.valueOf(limit - amount2));

                // A cancel reason with a non-empty receipt also stores a flag and the receipt
                // text; an empty receiptId skips this even when cancelling.
                if(cancelReason != null && !receiptId.isEmpty()){
                    editor.putBoolean(StringDecoder.decode(325), true);
                    editor.putString(StringDecoder.decode(326), receiptId);
                }

                // This flag is written on every successful debit, and the in-memory session record
                // is flagged through setBalanceChanged.
                editor.putBoolean(StringDecoder.decode(327), true);
                SessionManager.getCadastroUsuario().setBalanceChanged(true);
                // commit writes synchronously, so the new limit is persisted before the activity
                // can finish below.
                editor.commit();

                if(cancelReason != null){
                    // The cancel flow ends here without any dialog; setResult passes
                    // RESULT_CANCELED back to the activity that started this one.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }

                else{
                    // A non-empty receipt becomes the dialog text after one literal replacement;
                    // an empty receipt shows the generic success string. Both dialogs end in
                    // launchIntentAction.
                    if(!receiptId.isEmpty()) {
                        DialogHelper.showWithCallback(
                                context,
                                context.getResources().getString(com.zendesk.sdk.R.string.app_name),
                                receiptId.replace(StringDecoder.decode(328), StringDecoder.decode(329)),
                                StringDecoder.decode(330),
                                -1,
                                () -> onConfirmDialogThree());
                    }

                    else{
                        DialogHelper.showWithCallback(
                                context,
                                context.getResources().getString(com.zendesk.sdk.R.string.app_name),
                                context.getString(R.string.cartao_pedido_conf_sucesso),
                                StringDecoder.decode(331),
                                -1,
                                () -> onConfirmDialogFour());
                    }
                }
            }
            else{
                // reference is read only on this path, so a failure reply without this key throws
                // and is only logged.
                this.reference = object.getString(StringDecoder.decode(332));
                // Add analytics log to look for errors
                trackSignSuccess();

                // The icon is optional: when the checked key exists, an icon value is read with
                // getInt; otherwise -1 is passed to the dialog.
                int icon = object.has(StringDecoder.decode(333)) ? object.getInt(StringDecoder.decode(334)) : -1;

                // Show error dialog
                app.session.DialogHelper.showErrorWithIcon(context, attempts, reference, icon);
            }

        }
        catch(Exception e){
            // Passes the exception's cause, which can be null, as the throwable; nothing is shown
            // to the user.
            Log.e(StringDecoder.decode(335), StringDecoder.decode(336) + e.getMessage(), e.getCause());
        }
    }

    @Override
    public void onSuccessResult(JSONObject response) {
        // Only shows the pending dialog; there is no tracking or debit here.
        app.session.DialogHelper.showPendencyDialog(context);
    }

    @Override
    public void onFailureResult(JSONObject response) {
        try {

            // Repeats the success branch of onResponse: track, debit the stored limit, save the
            // flags, commit, then finish or show a dialog. The only difference is which confirm
            // callbacks the dialogs get.
            trackCardRequest();

            // Efetua o debito da compra e salva a ultima compra efetuada
            SharedPreferences sharedPref = context.getSharedPreferences(StringDecoder.decode(305), Context.MODE_PRIVATE);
            String stringValue = sharedPref.getString(StringDecoder.decode(306), StringDecoder.decode(307));
            double limit = Double.parseDouble(stringValue);

            SharedPreferences.Editor editor = context.getSharedPreferences(StringDecoder.decode(308), Context.MODE_PRIVATE).edit();
            editor.putString(StringDecoder.decode(309), String.valueOf(limit - amount2));

            // receiptId is the inherited field that onResponse fills; this method does not set it.
            if(cancelReason != null && !receiptId.isEmpty()){
                editor.putBoolean(StringDecoder.decode(310), true);
                editor.putString(StringDecoder.decode(311), receiptId);
            }

            editor.putBoolean(StringDecoder.decode(312), true);
            SessionManager.getCadastroUsuario().setBalanceChanged(true);
            editor.commit();

            if(cancelReason != null){
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
            else{
                if(!receiptId.isEmpty()) {
                    DialogHelper.showWithCallback(
                            context,
                            context.getResources().getString(com.zendesk.sdk.R.string.app_name),
                            receiptId.replace(StringDecoder.decode(313), StringDecoder.decode(314)),
                            StringDecoder.decode(315),
                            -1,
                            () -> onConfirmDialogOne());
                }

                else{
                    DialogHelper.showWithCallback(
                            context,
                            context.getResources().getString(com.zendesk.sdk.R.string.app_name),
                            context.getString(R.string.cartao_pedido_conf_sucesso),
                            StringDecoder.decode(316),
                            -1,
                            () -> onConfirmDialogTwo());
                }
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(317), e.getMessage());
        }
    }

    /**
     * All four confirm callbacks behave the same way: each calls launchIntentAction and returns
     * null.
     */
    private Integer onConfirmDialogOne(){
        launchIntentAction();
        return null;
    }

    private Integer onConfirmDialogTwo(){
        launchIntentAction();
        return null;
    }

    private Integer onConfirmDialogThree(){
        launchIntentAction();
        return null;
    }

    private Integer onConfirmDialogFour(){
        launchIntentAction();
        return null;
    }

    private void launchIntentAction() {
        // Starts an activity chosen by an action string from the stored context.
        context.startActivity(new Intent(StringDecoder.decode(352)));
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject jsonObject = super.buildRequestJson();
        // label comes from the constructor message and description from setDescription; if
        // description is null, JSONObject.put leaves its key out.
        jsonObject.put(StringDecoder.decode(350), label);
        jsonObject.put(StringDecoder.decode(351), description);
        return jsonObject;
    }

    @Override
    public String getBody() {
        // Returns the value of the ProductCode passed to create, so this class serves whichever
        // card operation the caller picked.
        return status.getValue();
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
      return com.utils.AppUtils.CARD_REQUEST_URL;
    }

    @Override
    public String getHost() {
       return context.getResources().getString(R.string.descricao_curta_solic_cartao);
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
