/*
 * Shows the codes and details of a withdrawal, deposit or purchase received through the launching
 * Intent, and lets the user ask the server to reverse it. onCreate reads the extras and binds the
 * views. initViews then records the transaction as pending in the CfgConfigGeral preferences,
 * under keys chosen by product code 78, 45 or 12, decodes the Base64 images and fills the text
 * views. The cancel button opens a confirmation dialog whose Sim button starts a TransactionTask.
 * The overridden execute sends the REQUESTBRINKSPAYREVERSE request and keeps the parsed reply in
 * responseJson, which onSuccess reads to clear the pending flag and return to MainActivity, or to
 * show the server's error message. Back also returns to MainActivity without touching the pending
 * state.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionTask;
import app.session.RequestManager;
import app.session.CertificateLoader;

import org.json.JSONObject;

/**
 * Implements OnClickListener so one instance handles clicks on both the cancel button and the QR
 * code image; execute, onTaskStart, onSuccess, closeProgress and onError override methods declared
 * higher in its hierarchy.
 */
public class RedeConveniada4DadosTransacaoWithBarCodesActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * View references filled by bindViews and cleared in onDestroy; they stay null when the extras
     * bundle is missing, because onCreate then stops before bindViews.
     */
    private TextView convenio;
    private ImageView barCode, qrCode;
    private TextView descricaoCurta, codigoTransacao, valorMoedaOperacao, valor;
    private Button cancelar;

    public RedeConveniada4DadosTransacaoWithBarCodesActivity() {
        new Bundle();
    }

    /**
     * Runs the whole cancel request, network call included, and leaves its outcome in responseJson
     * for onSuccess to read.
     */
    @Override
    public void execute() {
        sendCancelRequest();
    }

    @Override
    public void onTaskStart() {

    }

    /**
     * Reads the reply left by sendCancelRequest and resets the same pending flag that
     * sendCancelRequest already applied for an error-free reply, then opens MainActivity with
     * CLEAR_TOP. Every exception is swallowed, so for example a null codigoProduto ends the method
     * silently.
     */
    @Override
    public void onSuccess() {
        try{
            // Navigation home depends on a parsed reply that reports no error.
            if(responseJson != null && !hasReplyError(responseJson)){
                SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Only codes 78, 45 and 12 map to a flag; any other code leaves the preferences
                // unchanged, though apply and the navigation still run.
                if(codigoProduto.equals("78")){
                    editor.putString("CfgSaqueBrinksPendente", "false");
                } else if(codigoProduto.equals("45")){
                    editor.putString("CfgDepositoBrinksPendente", "false");
                } else if(codigoProduto.equals("12")){
                    editor.putString("CfgCompraBrinksPendente", "false");
                }
                editor.apply();

                Intent home = new Intent(RedeConveniada4DadosTransacaoWithBarCodesActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            } else if(responseJson != null){
                // Reached only when mensagemErro holds non-blank text, so the toast shows that
                // text as the server sent it.
                ToastHelper.show(this, responseJson.optString("mensagemErro"));
            }
        }catch (Exception e){}

    }

    @Override
    public void closeProgress() {

    }

    @Override
    public void onError() {
        ToastHelper.show(this, "Erro ao realizar cancelamento");
    }

    /**
     * Parsed reply of the last cancel request: written by sendCancelRequest, read by onSuccess,
     * cleared in onDestroy, and null until a reply parses.
     */
    private JSONObject responseJson;

    /**
     * An error means the key is present, is not JSON null, and holds text that is not blank after
     * trimming. A reply without the key, with a null value or with only spaces gives false; a
     * value such as Saldo insuficiente gives true.
     */
    private boolean hasReplyError(JSONObject reply) {
        return !reply.isNull("mensagemErro") && !reply.optString("mensagemErro").trim().isEmpty();
    }

    /**
     * Builds the reversal request from the stored tokens, device info and the original transaction
     * id, posts it to AppUtils.URL_TRANSACAO and parses the reply. Every exception, from a missing
     * Wi-Fi service to a reply that is not JSON, is caught and only logged, so the method never
     * throws.
     */
    private void sendCancelRequest() {
        try {
            // Stays empty for product codes other than 78, 45 and 12, which makes the description
            // just Cancela; code 45 gives Cancela deposit.
            String typeCancel = "";

            SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The pending flag reset is prepared here and applied only after a parsed reply that
            // reports no error.
            if (this.codigoProduto.equals("78")) {
                editor.putString("CfgSaqueBrinksPendente", "false");
                typeCancel = "saque";
            } else if (this.codigoProduto.equals("45")) {
                editor.putString("CfgDepositoBrinksPendente", "false");
                typeCancel = "deposit";
            } else if (this.codigoProduto.equals("12")) {
                editor.putString("CfgCompraBrinksPendente", "false");
                typeCancel = "compra";
            }

            // Both tokens go into the oAuth object; if get returns null for one, JSONObject.put
            // removes that key instead of storing a null.
            String token = this.getConfig().get("CfgToken");
            String accessToken = this.getConfig().get("CfgAccessToken");

            WifiManager wm = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            JSONObject aparelho = requestBuilder.toLegacyDeviceJson();
            JSONObject params = new JSONObject();
            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", token);
            oAuth.put("AccessToken", accessToken);

            params.put("oAuth", oAuth);
            params.put("enderecoIp", ip);
            // Fixed values name the reversal type, currency code and store; transacaoIdOriginal
            // ties the request to the transacaoId received in the extras.
            params.put("tipoTransacao", "REQUESTBRINKSPAYREVERSE");
            params.put("descricaoCurta", "Cancela " + typeCancel);
            params.put("versao", "v1.0");
            params.put("codigoMoeda", "986");
            params.put("codigoLoja", "APPUSUARIO");
            params.put("transacaoIdOriginal", this.transacaoId);
            params.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());

            // The device object is attached only when it has at least one key, so an empty device
            // description leaves Aparelho out of the request.
            if(aparelho.length() > 0)
                params.put("Aparelho", aparelho);

            CertificateLoader.reportSavedList(this);
            String response = HttpRequests.httpPostSimple(AppUtils.URL_TRANSACAO, params.toString());
            // responseJson is set only when the whole request succeeds and the reply parses as
            // JSON. Any earlier exception leaves it as it was, and onSuccess then skips the
            // navigation home.
            this.responseJson = new JSONObject(response);
            if (!hasReplyError(responseJson)) {
                editor.apply();
            }

            // getString throws a JSONException when the key is absent, which lands in the catch
            // after responseJson and the flag reset are already in place, so onSuccess still sees
            // the reply.
            String mensagemErro = responseJson.getString("mensagemErro");

        } catch (Exception e) {
            Log.e("RedeConveniada4BarCode", e.getMessage());
        }
    }

    /**
     * Inflates the progress popup layout and hands it, with this activity, to a TransactionTask.
     * THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing it
     * on the default serial executor.
     */
    private void startCancelTask(DialogInterface dialog, int id) {

        View v = getLayoutInflater().inflate(R.layout.progress_popup, null);
        TransactionTask asyncTask = new TransactionTask(this, this, v);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Title and message depend on the product code; for codes other than 78, 45 and 12 the dialog
     * shows only its two buttons. Não only closes the dialog, since AlertDialog buttons dismiss it
     * after their listener runs.
     */
    public void showCancelDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.GenericDialogStyle);

        if (this.codigoProduto.equals("78")) {
            builder.setTitle("Cancelar saque");
            builder.setMessage("Tem certeza de que deseja cancelar este saque?");
        } else if (this.codigoProduto.equals("45")) {
            builder.setTitle("Cancelar depósito");
            builder.setMessage("Tem certeza de que deseja cancelar este depósito?");
        } else if (this.codigoProduto.equals("12")) {
            builder.setTitle("Cancelar compra");
            builder.setMessage("Tem certeza que deseja cancelar esta compra?");
        }
        builder.setPositiveButton("Sim", (dialog, id) -> {
                    startCancelTask(dialog, id);
                }
        );

        builder.setNegativeButton("Não", (dialog, id) -> {
        });

        android.app.AlertDialog alertDialog = builder.create();
        // Requested before show, because window features must be set before the dialog content is
        // created.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Transaction data copied from the Intent extras in onCreate, each null when its extra is
     * absent. initViews stores and shows them, and transacaoId is sent as the original id of the
     * reversal.
     */
    private String valorTransacao;
    private String barCodeBase64;
    private String qRCodeBase64;
    private String convenioData;
    private String numeroPedido;
    private String codigoProduto;
    private String tokenTransacao;
    private String transacaoId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not call super, so the activity is not finished here; CLEAR_TOP removes this screen
     * when MainActivity already sits below it in the task. The pending flags stay as they are, so
     * the transaction remains recorded.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(RedeConveniada4DadosTransacaoWithBarCodesActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }

    /**
     * Any exception while reading extras or filling views is only logged, leaving the screen
     * partly filled; a missing produto extra makes initViews fail at its first product check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saque_rede_conveniada_final);

        try {
            Bundle extras = this.getIntent().getExtras();
            barCodeBase64 = extras.getString("barCodeBase64");
            qRCodeBase64 = extras.getString("qRCodeBase64");
            convenioData = extras.getString("convenio");
            numeroPedido = extras.getString("numeroPedido");
            codigoProduto = extras.getString("produto");
            tokenTransacao = extras.getString("tokenTransacao");
            transacaoId = extras.getString("transacaoId");
            valorTransacao = extras.getString("valorTransacao");
            bindViews();
            initViews();
        } catch (Exception e) {

            Log.w("RedeConveniada4BarCode", e.getMessage());
        }
    }

    /**
     * Fields and ids are paired as written, for example the long-description view receives the
     * amount with the currency prefix.
     */
    private void bindViews() {
        qrCode = (ImageView) findViewById(R.id.rede_conveniada_3_img);
        barCode = (ImageView) findViewById(R.id.rede_conveniada_barCode_img);
        convenio = (TextView) findViewById(R.id.rede_conveniada_txt_convenio);
        valorMoedaOperacao = (TextView) findViewById(R.id.rede_conveniada_3_txt_descricao_longa);
        descricaoCurta = (TextView) findViewById(R.id.rede_conveniada_const_tittle1);
        codigoTransacao = (TextView) findViewById(R.id.rede_conveniada_const_tittle2);
        valor = (TextView) findViewById(R.id.rede_conveniada_const_tittle5);
        cancelar = (Button) findViewById(R.id.rede_conveniada_btn_cancelar);
        FirebaseAnalytics.getInstance(this);
    }

    private void initViews() {

        SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

        // Each product keeps its own key set. Details are written only while the flag equals
        // false, case ignored. So with a saque pending (flag true), opening this screen for a
        // second saque shows the new data, but the first one stays in preferences.
        if (codigoProduto.equals("78")) {

            String stateWithSaque = sharedPreferences.getString("CfgSaqueBrinksPendente", "false");
            if (stateWithSaque.equalsIgnoreCase("false")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("CfgSaqueBrinksPendente", "true");
                editor.putString("CfgSaqueBrinksTokenValor", valorTransacao);
                editor.putString("CfgSaqueBrinksBarCodeBase64", barCodeBase64);
                editor.putString("CfgSaqueBrinksQrCodeBase64", qRCodeBase64);
                editor.putString("CfgSaqueBrinksConvenio", convenioData);
                editor.putString("CfgSaqueBrinksNumPedido", numeroPedido);
                editor.putString("CfgSaqueBrinksProduto", codigoProduto);
                editor.putString("CfgSaqueBrinksToken", tokenTransacao);
                editor.putString("CfgSaqueBrinksTransacaoId", transacaoId);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process already see the flag as true.
                editor.apply();
            }

        } else if (codigoProduto.equals("45")) {

            String stateWithDeposito = sharedPreferences.getString("CfgDepositoBrinksPendente", "false");
            if (stateWithDeposito.equalsIgnoreCase("false")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("CfgDepositoBrinksPendente", "true");
                editor.putString("CfgDepositoBrinksTokenValor", valorTransacao);
                editor.putString("CfgDepositoBrinksBarCodeBase64", barCodeBase64);
                editor.putString("CfgDepositoBrinksQrCodeBase64", qRCodeBase64);
                editor.putString("CfgDepositoBrinksConvenio", convenioData);
                editor.putString("CfgDepositoBrinksNumPedido", numeroPedido);
                editor.putString("CfgDepositoBrinksProduto", codigoProduto);
                editor.putString("CfgDepositoBrinksToken", tokenTransacao);
                editor.putString("CfgDepositoBrinksTransacaoId", transacaoId);
                editor.apply();
            }

        } else if (codigoProduto.equals("12")) {

            String stateWithCompra = sharedPreferences.getString("CfgCompraBrinksPendente", "false");
            if (stateWithCompra.equalsIgnoreCase("false")) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("CfgCompraBrinksPendente", "true");
                editor.putString("CfgCompraBrinksTokenValor", valorTransacao);
                editor.putString("CfgCompraBrinksBarCodeBase64", barCodeBase64);
                editor.putString("CfgCompraBrinksQrCodeBase64", qRCodeBase64);
                editor.putString("CfgCompraBrinksConvenio", convenioData);
                editor.putString("CfgCompraBrinksNumPedido", numeroPedido);
                editor.putString("CfgCompraBrinksProduto", codigoProduto);
                editor.putString("CfgCompraBrinksToken", tokenTransacao);
                editor.putString("CfgCompraBrinksTransacaoId", transacaoId);
                editor.apply();

            }

        }

        getSupportActionBar().setTitle("Dados da transação");

        // Base64.decode throws on malformed input, and the exception is caught in onCreate.
        // decodeByteArray returns null for bytes that are not an image, which leaves the ImageView
        // empty. The lottery deposit (CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL_SEM_QR) sends no
        // codes, and its images stay empty.
        if (qRCodeBase64 != null) {
            byte[] imageAsBytes = Base64.decode(qRCodeBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            qrCode.setImageBitmap(bitmap);
        }

        if (barCodeBase64 != null) {
            byte[] imageAsBytesBarCode = Base64.decode(barCodeBase64, Base64.DEFAULT);
            Bitmap bitmapBarCode = BitmapFactory.decodeByteArray(imageAsBytesBarCode, 0, imageAsBytesBarCode.length);
            barCode.setImageBitmap(bitmapBarCode);
        }

        // The activity's onClick serves this button and also the QR image registered at the end of
        // this method.
        cancelar.setOnClickListener(this);

        // Values are concatenated as they are, so a missing extra appears as the text null, and
        // Produto shows the raw code, such as 78.
        convenio.setText(Html.fromHtml("<b>Convênio:&nbsp;&nbsp;</b>" + convenioData));
        descricaoCurta.setText(Html.fromHtml("<b>Produto:&nbsp;&nbsp;</b>" + codigoProduto));
        codigoTransacao.setText(Html.fromHtml("<b>Token:</b>&nbsp;&nbsp;" + tokenTransacao));
        valor.setText(Html.fromHtml("<b>Valor:</b>&nbsp;&nbsp;" + valorTransacao));
        // The amount is shown as received, with only the R$ prefix added and no number formatting.
        valorMoedaOperacao.setText("R$ " + valorTransacao);
        qrCode.setOnClickListener(this);

    }

    /**
     * Drops references to views, strings and the reply before the superclass teardown; finally
     * makes super.onDestroy run even if the body throws, and the catch sends any exception to
     * Crashlytics with its message, or an empty string when it has none.
     */
    @Override
    public void onDestroy() {
        try {
            qrCode = null;
            barCode = null;
            convenio = null;
            valorMoedaOperacao = null;
            descricaoCurta = null;
            codigoTransacao = null;
            valor = null;
            valorTransacao = null;
            cancelar = null;
            responseJson = null;
            barCodeBase64 = null;
            convenioData = null;
            numeroPedido = null;
            codigoProduto = null;
            qRCodeBase64 = null;
            tokenTransacao = null;
            transacaoId = null;

        } catch (Exception ex) {
            String erro;

            FirebaseCrashlytics.getInstance().recordException(ex);

            if(ex.getMessage() != null){
                erro = ex.getMessage();
            }else{
                erro = "";
            }
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + erro);

        } finally {
            super.onDestroy();
        }
    }

    /**
     * A view equal to cancelar can never be qrCode, so the check comes down to v == cancelar.
     */
    @Override
    public void onClick(View v) {

        // The QR code image is clickable but has no action of its own
        if (v != qrCode && v == cancelar) {
            showCancelDialog();
        }

    }

}
