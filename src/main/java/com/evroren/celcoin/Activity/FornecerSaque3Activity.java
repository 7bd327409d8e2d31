/*
 * Runs step 3 of providing a withdrawal. It shows the value from step 2 split into units and cents
 * and lets the provider confirm delivery or cancel. Entregar starts a TransactionTask with an
 * inline callback that posts a CONFIRMATION request and, when mensagemErro reads "null", opens the
 * success screen with the amount. Cancelar, after a confirmation dialog, and the back key both
 * start a TransactionTask with the activity itself as the callback, which posts the reverse
 * request and then returns to MainActivity. The two tasks share the progressDialog and response
 * fields.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class FornecerSaque3Activity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Set by both the reverse and the confirmation requests; only the confirmation callback reads
     * it.
     */
    private boolean succeeded = false;
    /**
     * Shared by the cancel task and the confirmation task. Each onTaskStart replaces it, and each
     * closeProgress dismisses the current one.
     */
    private ProgressDialog progressDialog;
    private TextView importantMessageText;
    private TextView mainValueText;
    private TextView centsValueText;

    private Button cancelButton, deliverButton;
    /**
     * centsAmount keeps "00" when valorTransacao has no comma.
     */
    private String importantMessage = "", mainAmount, centsAmount = "00";
    private String transactionId, transactionValue, responseMessage;
    /**
     * Holds the last parsed reply, from either the reverse or the confirmation request.
     */
    private JSONObject response;

    /**
     * The same reverse request as in step 2, for transactionId. It runs off the UI thread, and a
     * failure is logged and rethrown, so the task ends in onError.
     */
    private void sendCancelRequest() {

        try {

            // The tokens come from getConfig here but from SessionManager in requestConfirmation.
            String token = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");
            String ip = Formatter.formatIpAddress(((WifiManager) getApplicationContext()
                    .getSystemService("wifi")).getConnectionInfo().getIpAddress());

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            // Aparelho is added only when it is non-empty, while the confirmation request always
            // sends it.
            JSONObject aparelho = requestBuilder.toLegacyDeviceJson();

            JSONObject jsonBody = new JSONObject();
            JSONObject oAuthJson = new JSONObject();

            // autenticação
            oAuthJson.put("Token", token);
            oAuthJson.put("AccessToken", accessToken);

            jsonBody.put("oAuth", oAuthJson);
            jsonBody.put("enderecoIp", ip);

            jsonBody.put("tipoTransacao", "REQUESTPROVIDEWITHDRAWREVERSE");
            jsonBody.put("descricaoCurta", "Cancela saque");
            jsonBody.put("versao", "v1.0");
            jsonBody.put("codigoMoeda", "986");
            jsonBody.put("codigoLoja", "APPUSUARIO");
            jsonBody.put("transacaoIdOriginal", transactionId);
            jsonBody.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            if (aparelho.length() > 0) {
                jsonBody.put("Aparelho", aparelho);
            }

            CertificateLoader.reportSavedList(this);
            String resultData = HttpRequests.httpPostSimple(
                    AppUtils.WITHDRAW_REVERSE_URL, jsonBody.toString());

            JSONObject resultBody = new JSONObject(resultData);

            this.response = resultBody;
            this.succeeded = resultBody.getString("mensagemErro") == "null";

        } catch (Exception ex) {

            Log.e("FornecerSaque3Activity", ex.getMessage());
            throw new RuntimeException(ex);

        }

    }

    /**
     * Only "Sim" cancels; "Não" closes the dialog and the delivery screen stays.
     */
    public void showCancelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

        builder.setTitle("Cancelar saque");
        builder.setMessage("Tem certeza de que deseja cancelar este saque?");

        builder.setPositiveButton("Sim", (dialog, which) -> confirmCancel(dialog, which));

        builder.setNegativeButton("Não", (dialog, which) -> {
            // não faz nada
        });

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Unlike step 2 there is no polling to stop, so the cancel task starts straight away.
     */
    private void confirmCancel(DialogInterface dialog, int which) {
        // chama a API de cancelamento de saque
        new TransactionTask(FornecerSaque3Activity.this).execute();
    }

    /**
     * Needs bindViews first. A null valorTransacao throws at the split, and the catch in onCreate
     * then leaves both buttons without listeners.
     */
    private void initViews() {
        importantMessage = getResources().getString(
                R.string.generic_importante_lbl);

        importantMessageText
                .setText(Html.fromHtml(importantMessage
                        + getString(R.string.fornecer_saque_3_banco24h_important_message)));

        // valorTransacao "150,75" gives mainAmount "150" and centsAmount "75"; "150" gives "150"
        // and keeps cents "00".
        mainAmount = transactionValue.split(",")[0];

        if (transactionValue.contains(","))
            centsAmount = transactionValue.split(",")[1];

        mainValueText.setText(mainAmount);
        centsValueText.setText("," + centsAmount);

        cancelButton.setOnClickListener(this);

        deliverButton.setOnClickListener(this);

        getSupportActionBar().setTitle(
                "Fornecer Saque Digital");
    }

    private void bindViews() {
        importantMessageText = (TextView) findViewById(R.id.fornecer_saque_3_txt_aviso_importante);
        cancelButton = (Button) findViewById(R.id.fornecer_saque_3_btn_cancelar);
        deliverButton = (Button) findViewById(R.id.fornecer_saque_3_btn_entregar);

        mainValueText = (TextView) findViewById(R.id.fornecer_saque_3_txt_valor_principal);
        centsValueText = (TextView) findViewById(R.id.fornecer_saque_3_txt_valor_centavos);
    }

    /**
     * Back starts the cancel task without asking and never calls super.onBackPressed.
     * closeProgress then moves to MainActivity.
     */
    @Override
    public void onBackPressed() {
        new TransactionTask(FornecerSaque3Activity.this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View paramView) {

        if (paramView == cancelButton) {
            showCancelDialog();
        } else if (paramView == deliverButton) {
            confirmDelivery();
        }
    }

    /**
     * Extras are read before bindViews and initViews because initViews splits transactionValue.
     * Failures are only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fornecer_saque_3);

        try {

            Intent localIntent = getIntent();

            Bundle localBundle = localIntent.getExtras();

            transactionValue = localBundle.getString("valorTransacao");
            transactionId = localBundle.getString("transacaoIdSaque");

            bindViews();

            initViews();

        } catch (Exception ex) {
            Log.w("FornecerSaque3Activity", ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Used only by the cancel task. The confirmation task has its own closeProgress that dismisses
     * the dialog and stays on this screen.
     */
    @Override
    public void closeProgress() {
        progressDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Reports a failed reverse request with a toast rather than only a log line.
     */
    @Override
    public void onError() {
        ToastHelper.showToast(this,
                "Erro ao realizar cancelamento");
    }

    @Override
    public void execute() {
        // chama a API de cancelamento de saque
        sendCancelRequest();
    }

    @Override
    public void onSuccess() {

    }

    /**
     * Blocks touches and back while the reverse request runs.
     */
    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this,
                "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    // Envia a confirmação do saque
    public JSONObject requestConfirmation(Context context) throws Exception {
        // Posts a CONFIRMATION for transactionId with the session tokens and device data and
        // returns the parsed reply. Failures are logged and rethrown with only the message.
        try {

            SessionManager sessionManager = new SessionManager(context);

            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            JSONObject json = new JSONObject();
            JSONObject aToken = new JSONObject();

            aToken.put("Token", token);
            aToken.put("AccessToken", accessToken);
            json.put("oAuth", aToken);

            json.put("tipoTransacao", "CONFIRMATION");
            json.put("descricaoCurta", "Conf Saque");
            json.put("versao", "v1.0");
            json.put("codigoMoeda", "986");
            json.put("codigoLoja", "APPUSUARIO");
            json.put("transacaoIdOriginal", transactionId);
            json.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            json.put("Aparelho", new DeviceInfo(context).toLegacyJson());

            CertificateLoader.reportSavedList(context);
            String resultData = HttpRequests.httpPostSimple(AppUtils.CONFIRMATION_URL,
                    json.toString());

            return new JSONObject(resultData);

        } catch (Exception ex) {

            Log.e("FornecerSaque3Activity", ex.getMessage());

            throw new Exception(ex.getMessage());

        }
    }

    /**
     * Stores the reply in response. When the request throws, response keeps its previous value,
     * which may be an earlier reverse or confirmation reply.
     */
    private void fetchConfirmation() throws Exception {

        try {

            this.response = this.requestConfirmation(this);


        } catch (Exception ex) {

            Log.e("FornecerSaque3Activity", ex.getMessage());

            throw new Exception(ex.getMessage());

        }

    }

    /**
     * Each tap starts a new task. Its non-cancelable progress dialog keeps the buttons out of
     * reach while the confirmation request runs.
     */
    private void confirmDelivery() {

        AsyncTask<Void, Void, Boolean> async = new TransactionTask(new TransactionCallback() {

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {

                try {

                    // Errors stop here, so onSuccess then reads whatever response held before,
                    // which may be null.
                    fetchConfirmation();

                } catch (Exception ex) {

                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(FornecerSaque3Activity.this).refresh();
                    }

                }

            }

            @Override
            public void onSuccess() {

                try {

                    if (response != null) {

                        // Android's JSONObject.getString turns a JSON null into the text "null",
                        // which counts as success here. Any other text leaves the screen as it is.
                        responseMessage = response.getString("mensagemErro");
                        succeeded = "null".equals(responseMessage);

                        if (succeeded) {
                            // The success screen gets HTML with the amount: mainAmount "150" and
                            // centsAmount "75" give "R$ 150,75". It also gets the title parts
                            // "Saque" and "realizado" and the transaction id.
                            startActivity(new Intent("CELCOIN_SUCESSO")
                                    .putExtra(
                                            "com.utils.Global.EXTRA_MENSAGEM_WEB",
                                            "<big><big>Valor sacado</big></big> <BR /> R$ "
                                                    + mainAmount
                                                    + ","
                                                    + centsAmount
                                                    + "<BR /><BR /><BR /> <b>Entregue o dinheiro ao seu cliente</b>")
                                    .putExtra("SENDER_CLASS_NAME", "Fornecer_Saque")
                                    .putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO1",
                                            "Saque").putExtra("com.utils.Global.EXTRA_SUCESSO_TITULO2",
                                            "realizado")
                                    .putExtra("com.utils.Global.EXTRA_TRANSACAOID",
                                            transactionId));
                        }

                    }

                } catch (Exception ex) {
                    // A reply without mensagemErro throws here and is only reported, so no success
                    // screen opens.
                    CrashlyticsLogger.logException(ex);
                }

            }

            @Override
            public void onError() {

            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(FornecerSaque3Activity.this,
                        "", "Aguarde...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        });

        try {

            async.execute();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }
}
