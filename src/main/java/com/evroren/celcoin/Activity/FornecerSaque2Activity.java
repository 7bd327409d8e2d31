/*
 * Runs step 2 of providing a withdrawal. It shows the QR code passed in the intent, counts down
 * its validity and asks for the withdrawal status every 3 seconds until a paid value arrives. A
 * paid value equal to the requested one, with provider code "00", opens step 3. A different value
 * opens a dialog whose OK cancels the withdrawal. Every cancel runs TransactionTask with this
 * activity as the callback: execute posts the reverse request and closeProgress returns to
 * MainActivity. The stopped flag links the poller, the status callback and the Cancelar button,
 * and it is set before any cancel task starts.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class FornecerSaque2Activity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Created in onTaskStart and dismissed in closeProgress; it stays null until the first cancel
     * task starts.
     */
    private ProgressDialog progressDialog;
    private ImageView qrCodeImage;
    private TextView importantMessageText;
    private Button cancelButton;
    private String importantMessage = "";
    /**
     * onCreate reads these from the intent extras, except providerCode and paidValue, which the
     * status response fills in.
     */
    private String transactionValue, qrCodeBase64, transactionId,
            externalProtocolId, providerCode, paidValue;
    /**
     * getInt yields 0 when the extra is absent, and then the 60 s default in timeoutMillis stays.
     */
    private Integer validitySeconds;
    /**
     * Written by both the status callback (Status 0) and the reverse request; only the status
     * callback reads it back.
     */
    private boolean succeeded = false;
    /**
     * Shared by the status poll and the reverse request. Each one overwrites it, and the status
     * onSuccess reads whatever was stored last.
     */
    private JSONObject response;
    private TextView timerText;
    // valor padrão, substituído por validadeEstimadaEmSegundos quando maior que zero
    private int timeoutMillis = 60 * 1000;
    /**
     * Set only by stopStatusPolling and never cleared. After a stop, the poller, the status
     * callback and Cancelar all take their stopped branches for the rest of the activity's life.
     */
    private boolean stopped = false;

    /**
     * Builds and posts the reverse request for transactionId. It runs from execute, off the UI
     * thread. Failures are only logged, so response and succeeded keep their previous values.
     */
    private void sendCancelRequest() {

        try {

            String token = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");
            String ip = Formatter.formatIpAddress(((WifiManager) getApplicationContext()
                    .getSystemService("wifi")).getConnectionInfo().getIpAddress());

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            // Device data for the Aparelho field, which is added further down only when it has at
            // least one key.
            JSONObject aparelho = requestBuilder.toLegacyDeviceJson();

            JSONObject jsonBody = new JSONObject();
            JSONObject oAuthJson = new JSONObject();

            // autenticação
            oAuthJson.put("Token", token);
            oAuthJson.put("AccessToken", accessToken);

            jsonBody.put("oAuth", oAuthJson);
            jsonBody.put("enderecoIp", ip);

            // The fixed fields below mark the request as a withdraw reverse, and
            // transacaoIdOriginal ties it to the withdrawal whose QR code this screen shows.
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

            // Every path into the cancel task runs with stopped already true, so a status callback
            // that reads this value can no longer open step 3.
            this.response = resultBody;
            this.succeeded = resultBody.getString("mensagemErro") == "null";

        } catch (Exception ex) {

            Log.e("FornecerSaque2Activity", ex.getMessage());

        }

    }

    // Polling simples do status; ignora se já parou.
    private Handler handler = new Handler();
    /**
     * Each run starts one status request and schedules itself again 3 s later without waiting for
     * that request to finish. The first poll goes out at once and the next ones follow at 3 s, 6 s
     * and so on, until polling stops.
     */
    private Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            // A run that was already executing when removeCallbacks ran ends here and does not
            // schedule itself again.
            if (stopped) return;
            startStatusPolling();
            // poll interval (3s)
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Called from confirmCancel, onBackPressed, onDestroy, the countdown's onFinish and the status
     * callback when a paid value arrives.
     */
    public void stopStatusPolling() {
        if (handler != null) {
            handler.removeCallbacks(statusPoller);
            stopped = true;
        }
    }

    /**
     * Only "Sim" reaches confirmCancel; "Não" closes the dialog and polling keeps running.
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
     * Polling stops before the cancel task starts. onSuccess checks stopped, so a late paid
     * status can no longer open step 3.
     */
    private void confirmCancel(DialogInterface dialog, int which) {
        // chama a API de cancelamento de saque
        stopStatusPolling();
        new TransactionTask(FornecerSaque2Activity.this).execute();
    }

    /**
     * Polling was already stopped in the status callback before this dialog opened, so the cancel
     * task can start without another stop.
     */
    private void onDivergenceAcknowledged(DialogInterface dialog, int which) {
        new TransactionTask(FornecerSaque2Activity.this).execute();

    }

    /**
     * Needs bindViews first and qrCodeBase64 set. A null or malformed Base64 string throws here
     * into the catch in onCreate, and then neither the countdown nor polling starts.
     */
    private void initViews() {
        importantMessage = getResources().getString(
                R.string.generic_importante_lbl);

        importantMessageText
                .setText(Html.fromHtml(importantMessage
                        + getString(R.string.fornecer_saque_2_banco24h_important_message)));

        byte[] imageBytes = Base64.decode(qrCodeBase64, Base64.DEFAULT);

        // decodeByteArray returns null for bytes that are not an image, which leaves the ImageView
        // empty.
        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0,
                imageBytes.length);

        qrCodeImage.setImageBitmap(decodedImage);

        cancelButton.setOnClickListener(this);

        qrCodeImage.setOnClickListener(this);

        getSupportActionBar().setTitle(
                "Fornecer Saque Digital");

        // Inicia countdown visual e polling do status
        startCountdown();
        // run is called directly, so the first status request goes out immediately instead of
        // after 3 s.
        statusPoller.run();
    }

    private void bindViews() {

        qrCodeImage = (ImageView) findViewById(R.id.fornecer_saque_2_img_qr_code);
        importantMessageText = (TextView) findViewById(R.id.fornecer_saque_2_txt_aviso_importante);
        cancelButton = (Button) findViewById(R.id.fornecer_saque_2_btn_cancelar);
        timerText = (TextView) findViewById(R.id.fornecer_saque_2_txt_timer);
    }

    /**
     * Polling stops before leaving, so no new status request starts for a screen the user has
     * left.
     */
    @Override
    public void onBackPressed() {
        stopStatusPolling();
        super.onBackPressed();
        ActivityHelper.transitionBack(FornecerSaque2Activity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Once polling has stopped (timeout, back, or a paid value with another provider code),
     * Cancelar skips the confirmation dialog and starts the cancel task at once.
     */
    @Override
    public void onClick(View paramView) {

        if (paramView == qrCodeImage) {

        } else if (paramView == cancelButton) {
            // clique em Cancelar
            if (stopped) {
                // processo interrompido, chama API de cancelamento
                new TransactionTask(FornecerSaque2Activity.this).execute();
            } else {
                showCancelDialog();
            }
        }
    }

    /**
     * Extras are read before bindViews and initViews because initViews decodes the QR code and
     * starts the countdown from timeoutMillis. A missing bundle or any other error is only logged,
     * and the screen is left without a QR code, a timer or polling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fornecer_saque_2);

        try {

            Intent intent = getIntent();

            Bundle bundle = intent.getExtras();

            transactionValue = bundle.getString("valorTransacao");
            qrCodeBase64 = bundle.getString("qRCodeBase64");
            transactionId = bundle.getString("transacaoIdSaque");
            externalProtocolId = bundle.getString("protocoloIdExterno");
            validitySeconds = bundle.getInt("validadeEstimadaEmSegundos");

            // For validadeEstimadaEmSegundos 90, timeoutMillis becomes 90000. A value of 0 or
            // below keeps 60000.
            if (validitySeconds > 0) timeoutMillis = validitySeconds * 1000;

            bindViews();

            initViews();




        } catch (Exception ex) {
            Log.w("FornecerSaque2Activity", ex.getMessage());
        }
    }

    /**
     * Removes pending poller runs so the handler does not start requests for a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopStatusPolling();
    }

    /**
     * Ends the cancel task. It dismisses the dialog from onTaskStart and returns to MainActivity,
     * clearing the activities above it, whatever the cancel result.
     */
    @Override
    public void closeProgress() {
        progressDialog.dismiss();
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Only logs, so the user sees no message here, unlike the toast in step 3.
     */
    @Override
    public void onError() {
        Log.e("FornecerSaque2Activity", "Erro ao realizar cancelamento");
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
     * The dialog cannot be dismissed by touch or by back, so the screen stays blocked until
     * closeProgress dismisses it.
     */
    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this,
                "", "Aguarde...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    // Consulta o status do saque pelo protocolo externo
    public JSONObject fetchStatus(Context context) throws Exception {
        // Posts the session tokens and externalProtocolId to the status URL and parses the reply.
        // Any failure is logged and rethrown as a plain Exception that carries only the message.
        try {
            SessionManager sessionManager = new SessionManager(context);

            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            JSONObject json = new JSONObject();
            JSONObject aToken = new JSONObject();

            aToken.put("Token", token);
            aToken.put("AccessToken", accessToken);

            json.put("AuthenticationToken", aToken);
            json.put("ProtocoloIdExterno", externalProtocolId);

            CertificateLoader.reportSavedList(context);
            String resultData = HttpRequests.httpPostSimple(AppUtils.WITHDRAW_STATUS_URL,
                    json.toString());

            return new JSONObject(resultData);

        } catch (Exception ex) {

            Log.e("FornecerSaque2Activity", ex.getMessage());

            throw new Exception(ex.getMessage());

        }
    }

    /**
     * Stores the parsed status in the shared response field. On failure, response keeps its
     * previous value and the exception goes up to the poller's execute.
     */
    private void refreshStatus() throws Exception {

        try {

            this.response = this.fetchStatus(this);


        } catch (Exception ex) {

            Log.e("FornecerSaque2Activity", ex.getMessage());

            throw new Exception(ex.getMessage());

        }

    }

    /**
     * Starts one background status request. execute stores the result in response, and onSuccess
     * reads it afterwards.
     */
    private void startStatusPolling() {

        // This inline callback uses only execute and onSuccess. It shows no progress dialog, so
        // polling runs without blocking the screen.
        AsyncTask<Void, Void, Boolean> async = new TransactionTask(new TransactionCallback() {

            @Override
            public void closeProgress() {

            }

            @Override
            public void execute() {

                // Exceptions stop here, so response keeps whatever the last successful request
                // stored.
                try {

                    refreshStatus();

                } catch (Exception ex) {

                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(FornecerSaque2Activity.this).refresh();
                    }

                }

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

                try {

                    if (response != null) {

                        int status = response.getInt("Status");
                        // Any Status other than 0 leaves polling running.
                        succeeded = status == 0;

                        if (succeeded && !stopped) {
                            if (response.getJSONObject("Dados") != null) {

                                JSONObject dados = response.getJSONObject("Dados");
                                providerCode = dados.getString("CodigoRespostaFornecedor");
                                paidValue = dados.getString("Valor");

                                // A Valor of "0" means nothing has been paid yet, and polling goes
                                // on. A non-numeric Valor throws here, before stopStatusPolling,
                                // so the error is only reported and polling continues.
                                if (Double.valueOf(paidValue) > 0) {

                                    // Interrompe o polling sem chamar activity de cancelamento
                                    stopStatusPolling();

                                    // Extrai o valor do saque esperado
                                    String expectedValue = transactionValue.split(",")[0];

                                    // Verifica se o valor informado pelo cliente corresponde ao pedido
                                    if (!paidValue.equals(expectedValue)) {
                                        // The values are compared as strings. With valorTransacao
                                        // "50,00" the expected value is "50", so Valor "50"
                                        // matches, while "40" or "50.00" come here.
                                        showDivergentValueDialog();
                                        return;
                                    }

                                    // With any code other than "00", polling stays stopped and the
                                    // screen does not change; Cancelar then cancels without
                                    // asking.
                                    if (providerCode.equals("00")) {

                                        // Step 3 is opened by intent action with the withdrawal
                                        // id, the value with cents and parceiroPecRecId "4". This
                                        // activity is not finished and stays below it.
                                        startActivity(new Intent(
                                                "CELCOIN_FORNECER_SAQUE_3")
                                                .putExtra("transacaoIdSaque",
                                                        transactionId)
                                                .putExtra("valorTransacao",
                                                        transactionValue)
                                                .putExtra("parceiroPecRecId",
                                                        "4"));

                                    }

                                }

                            }
                        }

                    }

                } catch (Exception ex) {
                    // Missing keys or parse errors are only reported. The next scheduled run
                    // retries unless polling has already stopped.
                    CrashlyticsLogger.logException(ex);
                }

            }

            @Override
            public void onTaskStart() {

            }

        });

        try {

            async.execute();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Counts timeoutMillis down in 1 s ticks. At the end it shows the expiry text and stops
     * polling; the QR code stays on screen, and Cancelar then cancels directly.
     */
    private void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onFinish() {
                try {
                    timerText.setText(Html.fromHtml("<b>Tempo esgotado. Gere um novo pedido</b>"));
                    stopStatusPolling();
                } catch (Exception ex) {
                    Log.e("FornecerSaque2Activity", "onFinish: ", ex);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Integer division rounds down, so 45500 ms left shows as 45.
                    String secondsLeft = String.valueOf(millisUntilFinished / 1000);
                    timerText.setText(Html.fromHtml("A leitura precisa ser feita em até <b>" + secondsLeft + "</b> segundos"));
                } catch (Exception ex) {
                    Log.e("FornecerSaque2Activity", "onTick: ", ex);
                }
            }
        }.start();
    }

    // Exibe diálogo informando divergência entre o valor informado pelo cliente
    // e o valor do pedido. Quando confirmado, cancela o saque.
    public void showDivergentValueDialog() {
        // mostra um diálogo de aviso
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);

        builder.setTitle("Valor divergente");

        // mensagem explicativa incluindo os valores
        String mensagem = "O valor do saque não corresponde ao pedido registrado pelo cliente.\n\n" +
                "Gere um novo pedido com o valor corrigido.\n\n" +
                "Valor do pedido: " + transactionValue +
                "\nValor informado pelo cliente: " + paidValue + ",00";

        // paidValue carries no cents, so ",00" is appended: a Valor of "40" shows as "40,00" next
        // to a requested value such as "50,00".
        builder.setMessage(mensagem);

        // OK is the only button that cancels. Back or a touch outside can close the dialog without
        // cancelling, and then Cancelar cancels directly because polling has already stopped.
        builder.setPositiveButton("OK", (dialog, which) -> onDivergenceAcknowledged(dialog, which));

        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

}
