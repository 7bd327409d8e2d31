/*
 * Base for payment transactions. It holds per-transaction state such as the id, amount, labels,
 * confirmation stage and flags, and builds the request body with fixed key names plus auth, IP
 * address, device, currency, store and channel data. handleResponse reads the status fields of a
 * reply, clears the pending record in RequestManager, calls the subclass's result hook and
 * dismisses the progress dialog. Helpers open the success screen and subtract an amount from the
 * balance stored in SharedPreferences. The three constructors differ only in how the transaction
 * id is set and whether a confirmation transaction is kept.
 */
package app.session;

import static app.session.RequestManager.ResultStatus.CANCELADO;
import static app.session.RequestManager.ResultStatus.ERRO_DESCONHECIDO;
import static app.session.RequestManager.ResultStatus.ERRO_TRATADO;
import static app.session.RequestManager.ResultStatus.FALHA_COMUNICACAO;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.Activity.SucessoTransacaoActivity;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.utils.AppUtils;

import app.model2.AuthCredentials;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.net.callbacks.JsonResultListener;
import app.net.callbacks.ExecutableRequest;
import app.payment.Transaction;
import app.session.RequestManager.ChannelType;
import app.session.RequestManager.CurrencyCode;
import app.session.RequestManager.PendingStage;
import app.session.RequestManager.ProductCode;
import app.session.RequestManager.ResultStatus;
import app.session.RequestManager.UserType;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTransaction implements ExecutableRequest {

    private static final CurrencyCode currencyCode = CurrencyCode.BRL;
    private static final UserType storeCode = UserType.APPUSUARIO;
    private static final ChannelType channelId = ChannelType.APPUSUARIO;

    protected boolean enabled;
    protected String transactionId;
    protected RequestBuilder deviceInfo;
    protected AuthCredentials authSession;
    protected String ipAddress;
    /**
     * Sent as "versao" in the request body unless replaced through setVersion.
     */
    protected  String version = "v1.0";
    /**
     * Default stage reported by getConfirmationType until setConfirmationType changes it.
     */
    protected PendingStage confirmationType = PendingStage.CONFIRMACAO;
    protected Transaction confirmation;
    protected String label;
    protected JsonResultListener request;
    protected String receiptId;
    protected String reference;
    protected double amount;
    protected ProductCode status = ProductCode.UNDEFINED;
    protected boolean ready = false;
    protected boolean active = true;
    protected int attempts = 0;

    protected transient Bundle extras = new Bundle();
    protected transient Context context;
    protected transient FirebaseAnalytics analytics;
    protected transient com.facebook.appevents.AppEventsLogger facebookLogger;



    /**
     * Nothing happens unless statusResposta equals the success code; a missing statusResposta or
     * statusOriginal throws JSONException to the caller. A non-empty statusOriginal is parsed as
     * an int, so non-numeric text throws NumberFormatException. A code that is neither the success
     * code nor one of the isFailureStatus codes leaves the pending record and the dialog
     * untouched.
     */
    public void handleResponse(JSONObject response, ProgressDialog progressDialog) throws JSONException {
        boolean isConfirmation =  response.getInt("statusResposta") == ResultStatus.SUCESSO.getCode();
        if (isConfirmation) {
            String statusOriginal = response.getString("statusOriginal");
            // getString returns a JSON null as the text "null", so that text is treated like an
            // empty value.
            if (TextUtils.isEmpty(statusOriginal) || statusOriginal.equalsIgnoreCase("null")) {
                RequestManager.getInstance(context).clearPending();
                onSuccessResult(response);

                if(progressDialog!=null && progressDialog.isShowing()) {
                    // context must be an Activity here. While the activity is alive the dismiss is
                    // posted to the UI thread; once it is finishing, the dialog is dismissed
                    // directly.
                    Activity activity= (Activity)context;
                    if(!activity.isFinishing()) {
                        activity.runOnUiThread(() -> progressDialog.dismiss());
                    } else {
                        progressDialog.dismiss();
                    }
                }
            } else {
                int originalCode = Integer.parseInt(statusOriginal);
                if (originalCode==ResultStatus.SUCESSO.getCode()) {
                    RequestManager.getInstance(context).clearPending();
                    onFailureResult(response);

                    if(progressDialog!=null && progressDialog.isShowing()) {
                        Activity activity= (Activity)context;
                        if(!activity.isFinishing()) {
                            activity.runOnUiThread(() -> progressDialog.dismiss());
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                } else if (isFailureStatus(originalCode)) {
                    RequestManager.getInstance(context).clearPending();
                    onSuccessResult(response);

                    if(progressDialog!=null && progressDialog.isShowing()) {
                        Activity activity= (Activity)context;
                        if(!activity.isFinishing()) {
                            activity.runOnUiThread(() -> progressDialog.dismiss());
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }



    public void setContext(Context context) {
        this.context = context;
    }


    public void setConfirmationType(PendingStage confimationType) {
        this.confirmationType = confimationType;
    }


    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setFacebookLogger(com.facebook.appevents.AppEventsLogger facebookLogger) {
        this.facebookLogger = facebookLogger;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }



    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    public void setAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    protected void launchIntent(Intent intent) {
        context.startActivity(intent);
    }




    /**
     * Builds a local Bundle, so the extras field is left unchanged. The two title extras are added
     * only when getPath or getTag return non-empty text. context must be an Activity for the
     * transition call after the screen starts.
     */
    protected void showSuccessScreen(String header, String webMessage, int transactionId) {
        Bundle extras = new Bundle();
        extras.putString("com.utils.Global.EXTRA_MENSAGEM_HEADER", header);
        extras.putString("com.utils.Global.EXTRA_MENSAGEM_WEB", webMessage);

        if (!TextUtils.isEmpty(this.getPath())) {
            extras.putString("com.utils.Global.EXTRA_SUCESSO_TITULO1", this.getPath());
        }

        if (!TextUtils.isEmpty(this.getTag())) {
            extras.putString("com.utils.Global.EXTRA_SUCESSO_TITULO2", this.getTag());
        }

        extras.putInt("com.utils.Global.EXTRA_TRANSACAOID", transactionId);

        context.startActivity(new Intent(context, SucessoTransacaoActivity.class).putExtras(extras));
        ActivityHelper.applyTransition((Activity)context);
    }

    /**
     * The body combines values fixed at construction (session, IP address, device) with values
     * from getBody and getHost, the version and the constant currency, store and channel codes.
     * String.valueOf turns a null transactionId into the text "null".
     */
    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject request = new JSONObject();
        JSONObject oauth = new JSONObject();

        JSONObject devices = deviceInfo.toLegacyDeviceJson();
        oauth.put("Token", this.authSession.getToken());
        oauth.put("AccessToken", this.authSession.getAccessToken());

        request.put("oAuth", oauth);
        request.put("enderecoIp", ipAddress);
        request.put("transacaoIdExterno", String.valueOf(transactionId));
        request.put("tipoTransacao", this.getBody());
        request.put("descricaoCurta", this.getHost());
        request.put("versao", version);
        request.put("codigoMoeda", currencyCode.getIsoCode());
        request.put("codigoLoja", storeCode.getValue());
        request.put("canalId", channelId.getCode());

        // The automatic-confirmation flag is sent, as false, only when a confirmation transaction
        // with extra data was given; otherwise the key is omitted.
        if (confirmation != null && confirmation.getExtra()!=null) {
            request.put("confirmacaoAutomatica", false);
        }

        // The device block goes in only when it has at least one field.
        if(devices.length() > 0) {
            request.put("Aparelho", devices);
        }

        return request;

    }

    /**
     * The display balance is stored as text; a missing or empty value makes parseDouble throw
     * NumberFormatException. For example, "100.0" minus 25.5 is written back as "74.5". commit
     * writes synchronously before returning.
     */
    protected void debitBalance(double amount) {
        SharedPreferences sf = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        double balance = Double.parseDouble(sf.getString("CfgSaldoDisplay", ""));

        SharedPreferences.Editor Ed = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
        Ed.putString("CfgSaldoDisplay", String.valueOf(balance - amount));
        Ed.commit();
    }


    public Context getContext() {
        return context;
    }


    public PendingStage getConfirmationType() {
        return confirmationType;
    }
    public String getTransactionId() {
        return transactionId;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * Keeps the given confirmation transaction, which buildRequestJson checks, and assigns a new
     * random UUID as the transaction id.
     */
    protected AbstractTransaction(Context context, Transaction confirmationTransaction) {
        this.context = context;
        this.confirmation = confirmationTransaction;
        this.transactionId = UUID.randomUUID().toString();
        this.authSession = new SessionManager(context).getAuthToken();

        this.ipAddress = AppUtils.getDeviceIpAddress(context);
        this.deviceInfo = new RequestBuilder();
        deviceInfo.setDevice(DeviceInfo.create(null, context));

        this.analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        this.facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());

        extras.clear();
    }

    protected AbstractTransaction(Context context) {
        this.context = context;
        this.transactionId = UUID.randomUUID().toString();
        this.authSession = new SessionManager(context).getAuthToken();

        this.ipAddress = AppUtils.getDeviceIpAddress(context);
        this.deviceInfo = new RequestBuilder();
        deviceInfo.setDevice(DeviceInfo.create(null, context));

        this.analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        this.facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());

        extras.clear();
    }

    /**
     * Uses the caller's id as is, so the same id can be reused across instances.
     */
    protected AbstractTransaction(Context context, String transactionId) {
        this.context = context;
        this.authSession = new SessionManager(context).getAuthToken();
        this.transactionId = transactionId;

        this.ipAddress = AppUtils.getDeviceIpAddress(context);
        this.deviceInfo = new RequestBuilder();
        deviceInfo.setDevice(DeviceInfo.create(null, context));

        this.analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        this.facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());

        extras.clear();
    }


    /**
     * True only for the cancelled, communication-failure, handled-error and unknown-error codes.
     */
    public boolean isFailureStatus(int code) {
        return code == CANCELADO.getCode()
                || code == FALHA_COMUNICACAO.getCode()
                || code == ERRO_TRATADO.getCode()
                || code == ERRO_DESCONHECIDO.getCode();
    }

    // Does nothing by default; subclasses may override.
    public void setFlag(boolean flag) {}
}
