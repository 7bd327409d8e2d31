/*
 * Scans a QR code with the camera and turns it into either a deposit or a withdrawal request,
 * depending on whether the launching intent carried a payment-method extra. Scanning stays open
 * while the code field is empty: handleResult fills it when a payload with enough '/'-separated
 * segments arrives, and the lifecycle methods use the same test to decide whether to start or stop
 * the camera. A deposit goes straight to a TransactionTask, while a withdrawal first asks for a
 * PIN, whose encrypted form joins the request. execute picks the request method by mode; that
 * method posts JSON and keeps the parsed reply in json, and onSuccess reads it to open the success
 * screen or an error dialog. Failures reset code to empty so the scanner accepts a new code.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.Result;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.DeviceInfo;
import app.model2.PaymentMethod;
import app.model2.RequestBuilder;
import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.PinCipher;
import app.network.ToastHelper;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;

import java.util.Random;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * Serves as the scanner's result handler and the PIN dialog's listener, and it is passed as both
 * arguments to TransactionTask, so one instance holds the whole scan, confirm and request sequence
 * in its fields.
 */
public class RedeConveniada4DadosTransacaoLeituraQRCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler, ConfirmaPinDialogFragment.PinConfirmListener {
    private String phone;
    private String receipt;
    private String token;
    private AppUtils.Mode mode;
    private FirebaseAnalytics analytics;
    private AppEventsLogger tracker;
    private Bundle params = new Bundle();
    private PaymentMethod method;
    /**
     * Parsed server reply, written by the request methods and read by onSuccess; it stays null if
     * the request fails before parsing.
     */
    private JSONObject json;
    /**
     * Filled by onPinEntered and sent only in the withdrawal request; a deposit never sets it.
     */
    private String encryptedPin = "";
    private ZXingScannerView scannerView;
    private String amount;
    /**
     * The fourth '/'-separated segment of the scanned payload, sent to the server as the
     * withdrawal's transaction identifier.
     */
    private String transactionId;
    /**
     * True when the reply's error message is the literal string "null", meaning the server
     * reported no error.
     */
    private boolean confirmado;
    private String errorMsg;
    private String successMsg;
    /**
     * Holds the accepted QR payload. Empty means scanning is open, and onPause, onResume and
     * handleResult all test it; failure paths set it back to empty so a new scan is accepted.
     */
    private String code = "";
    private String accessToken;

    @Override
    public void onSuccess() {
        try {
            if (json != null) {
                // A status of 0 is the only value treated as success; any other value shows the
                // error dialog.
                int responseStatus = json.getInt("statusResposta");
                if (responseStatus == 0) {
                    if (mode == AppUtils.Mode.DEPOSIT) {
                        successMsg = getString(R.string.deposito_banco24h_headersucesso);
                        receipt = json.getString("mensagemComprovante");
                        json.getInt("statusResposta");

                        params.clear();
                        params.putString("Banco", "N/A");
                        // The analytics value uses the same normalization as the requests, so an
                        // amount of "50,00" is logged as the string "50.00".
                        params.putString("Valor", amount.replace(".", "").replace(",", "."));
                        analytics.logEvent("DEPOSITO_BANCO24H_EFETUADO", params);
                        tracker.logEvent("DEPOSITO_BANCO24H_EFETUADO", params);

                        // The transaction id shown on the success screen comes from the server
                        // reply, not from the scanned payload.
                        openDepositSuccessScreen(successMsg, receipt, json.getInt("transactionId"));

                    } else {
                        SharedPreferences settings = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

                        params.clear();
                        params.putString("Banco", "N/A");
                        params.putString("Valor", amount.replace(".", "").replace(",", "."));
                        analytics.logEvent("SAQUE_EFETUADO", params);
                        tracker.logEvent("SAQUE_EFETUADO", params);

                        successMsg = getString(R.string.saque_banco24h_headersucesso);
                        receipt = getString(R.string.saque_banco24h_msg_sucesso);

                        openSuccessScreen(successMsg, receipt, getString(R.string.saque_banco24h_titlehead1),
                                getString(R.string.saque_banco24h_titlehead2), json.getInt("transactionId"));

                    }

                } else {
                    // When the reply has no ErroId, -1 is passed to the error dialog.
                    int errorId = -1;
                    if (json.has("ErroId")) {
                        errorId = json.getInt("ErroId");
                    }
                    DialogHelper.showErrorWithIcon(this, responseStatus, errorMsg, errorId);
                    // Clearing code reopens scanning, so the user can scan again after dismissing
                    // the error.
                    code = "";
                }

            } else {
                DialogHelper.showSimpleDialog(this, "Ocorreu um erro ao processar a sua solicitação. Tente novamente");
                code = "";
            }
        } catch (Exception ex) {
            // A reply missing an expected key throws here; code is reset without any dialog.
            code = "";
        }
    }

    @Override
    public void onError() {
        // Reopens scanning after a failed task so a new code can be read.
        code = "";
        ToastHelper.show(this, "Tente novamente");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");

        try {
            getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            // Tokens are read once here and later placed in the withdrawal's oAuth block;
            // requestDeposit reads its own copies.
            token = getConfig().get("CfgToken");
            accessToken = getConfig().get("CfgAccessToken");

            Bundle extras = getIntent().getExtras();
            amount = extras.getString("valorTransacao");
            code = "";
            // The presence of this extra alone selects deposit mode, and the payment method it
            // carries is later needed by requestDeposit for its name and media id.
            if (extras.containsKey("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA")) {
                mode = AppUtils.Mode.DEPOSIT;
                method = extras.getParcelable("com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA");
            } else {
                mode = AppUtils.Mode.WITHDRAW;
            }

            initViews();
        } catch (Exception ex) {
            Log.w("RedeConveniada4DadosQR", ex.getMessage());
        }

        scannerView = (ZXingScannerView) findViewById(R.id.zxscan);
        // This layout is shown first; onResume later replaces the content view with a scanner
        // created in code when none exists yet.
        setContentView(R.layout.activity_qrresult);

        // On API levels below 23 the permission is granted at install, so only newer devices ask
        // here.
        if (Build.VERSION.SDK_INT >= 23 && !hasCameraPermission()) {
            requestCameraPermission();
        }

        initViews();
    }

    @Override
    public void onDestroy() {

        try {
            // The camera is released before the field is dropped so the preview does not keep
            // holding it.
            if (scannerView != null) {
                scannerView.stopCamera();
                scannerView = null;
            }

            clearExtrasBundle();
            token = null;
            accessToken = null;
            phone = null;
            errorMsg = null;
            receipt = null;
            successMsg = null;
            encryptedPin = null;
            amount = null;
            transactionId = null;
            method = null;
            code = null;
            json = null;
            analytics = null;
            tracker = null;
            mode = null;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            String msgErro = "";
            if (e.getMessage() != null) {
                msgErro = e.getMessage();
            }
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msgErro);
        } finally {
            // Calling the superclass in finally keeps the lifecycle completing even when cleanup
            // throws.
            super.onDestroy();
        }

    }

    private void initViews() {
        // Both loggers must exist before onSuccess runs, because it logs to each without a null
        // check.
        analytics = FirebaseAnalytics.getInstance(this);
        tracker = AppEventsLogger.newLogger(this);
        getSupportActionBar().setTitle("Ler QR Code");
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void clearExtrasBundle() {
        try {
            if (params != null) {
                params.clear();
                params = null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("clearBundle: erro ao limpar bundle | onDestroy ");
        }
    }

    /**
     * Re-requests the camera with the same request code 1 that onRequestPermissionsResult handles.
     */
    private void onPermissionRationaleConfirmed(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a denial is acted on; a grant needs nothing here because onResume starts
                // the camera when permission is present.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getApplicationContext(), "O Moedix não consegui acessar sua câmera. Por favor libere o acesso nas configurações do seu aparelho.", Toast.LENGTH_LONG).show();

                    // The rationale dialog appears only while the system still allows asking, so
                    // after a permanent denial only the toast is shown.
                    if (Build.VERSION.SDK_INT >= 23
                            && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        showAlertDialog(
                                "O Moedix precisa das seguintes permissões:",
                                (dialog, which) -> onPermissionRationaleConfirmed(
                                        dialog,
                                        which));
                    }
                }
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * The negative button has no listener, so Cancel just dismisses the dialog.
     */
    private void showAlertDialog(String s, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null);
        alertDialog.create().show();
    }

    @Override
    public void onPause() {
        // Only an idle preview is stopped here, matching the condition onResume uses to restart it.
        if (scannerView != null && code == "") {
            scannerView.stopCamera();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a code has been accepted the camera is not restarted on resume, which keeps a
        // transaction in progress from reading a second code.
        if (code == "") {

            if (Build.VERSION.SDK_INT >= 23) {
                if (hasCameraPermission()) {
                    // The scanner is created lazily and becomes the whole content view; a scanner
                    // kept from an earlier resume is reused.
                    if (scannerView == null) {
                        scannerView = new ZXingScannerView(this);
                        setContentView(scannerView);
                    }
                    scannerView.setResultHandler(this);
                    scannerView.startCamera();
                } else {
                    // Without permission the camera is not started; the grant leads to another
                    // resume, which retries.
                    requestCameraPermission();
                }
            } else {
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            }
        }
    }

    /**
     * Packs the header, message, two titles and transaction id into extras for
     * SucessoTransacaoActivity and hides its action bar.
     */
    protected void openSuccessScreen(String successMsgHead, String successMsg, String txtHead1, String txtHead2, int transactionId) {
        Bundle bundle = new Bundle();

        bundle.putString("com.utils.Global.EXTRA_MENSAGEM_HEADER", successMsgHead);
        bundle.putString("com.utils.Global.EXTRA_MENSAGEM_WEB", successMsg);
        bundle.putString("com.utils.Global.EXTRA_SUCESSO_TITULO1", txtHead1);
        bundle.putString("com.utils.Global.EXTRA_SUCESSO_TITULO2", txtHead2);
        bundle.putInt("com.utils.Global.EXTRA_TRANSACAOID", transactionId);
        bundle.putBoolean("showActionBar", false);

        // The camera is stopped before leaving, and the success screen slides in.
        scannerView.stopCamera();
        Intent novaIntent = new Intent(this, SucessoTransacaoActivity.class).putExtras(bundle);
        startActivity(novaIntent);
        ActivityHelper.applyTransition(this);
    }

    /**
     * Deposit variant: supplies the deposit titles and otherwise behaves like openSuccessScreen.
     */
    protected void openDepositSuccessScreen(String headTitle, String successMsg, int transactionId) {
        openSuccessScreen(
                headTitle,
                successMsg,
                getString(R.string.deposito_banco24h_titlehead1),
                getString(R.string.deposito_banco24h_titlehead2),
                transactionId);
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void handleResult(Result rawResult) {
        String content = rawResult.getText();
        // The amount is normalized as in the request methods, giving the double shown in the
        // withdrawal confirmation.
        double amountAsDecimal = Double.parseDouble(amount.replace(".", "").replace(",", "."));

        Log.d("QRCodeScanner", rawResult.getText());
        Log.d("QRCodeScanner", rawResult.getBarcodeFormat().toString());

        if (content != null) {
            // The QR payload is a '/'-separated list; the fourth segment identifies the transaction
            String[] vetorCodes = content.split("/");

            if (mode == AppUtils.Mode.DEPOSIT) {
                // Checking code first means a second decode that arrives while a deposit is under
                // way is ignored.
                if (code == "" && vetorCodes.length >= 4) {
                    code = content;
                    // The transaction identifier is the fourth '/'-separated segment, index 3. A
                    // payload with fewer than four segments is ignored, and the preview keeps scanning.
                    transactionId = vetorCodes[3];

                    View progressPopup = getLayoutInflater().inflate(R.layout.progress_popup, null);
                    new TransactionTask(this, this, progressPopup).execute();
                }

            } else if (mode == AppUtils.Mode.WITHDRAW) {

                // A withdrawal payload needs at least five segments; of the values read, only
                // index 3 is kept, in transactionId, for the request.
                if (vetorCodes.length >= 5 && code == "") {
                    String doc = vetorCodes[0];
                    String rede = vetorCodes[1];
                    String telefone = vetorCodes[2];
                    transactionId = vetorCodes[3];
                    String method24hr = vetorCodes[4];

                    // An empty fourth segment, as in "a/b/c//d", leaves code empty, so scanning
                    // continues.
                    if (transactionId.length() > 0) {
                        code = content;

                        // The dialog text puts the formatted amount on a second line using the
                        // HTML line-break string resource.
                        String message = "Saque na rede Banco24Horas" + getString(R.string.quebra_linha_html) + "Valor: R$ " + CurrencyFormatter.format(amountAsDecimal);
                        showConfirmationDialog(message, amountAsDecimal);
                    }
                }
            }
        }

        try {
            // A rejected scan waits 200 ms on this thread before the preview resumes; an accepted
            // one resumes at once, and the code check keeps later decodes from starting another
            // transaction.
            if (code == "") {
                Thread.sleep(200);
                scannerView.resumeCameraPreview(this);
            } else {
                scannerView.resumeCameraPreview(this);
            }
        } catch (Exception e) {
            Log.e("RedeConveniada4DadosQR", e.getMessage());
        }
    }

    @Override
    public void execute() {
        // Any mode other than deposit, including withdraw, goes to the withdrawal request.
        if (mode == AppUtils.Mode.DEPOSIT) {
            requestDeposit();
        } else {
            requestBanco24hWithdrawal();
        }
    }

    @Override
    public void closeProgress() {
    }

    /**
     * The fragment is shown first and its title, HTML message and amount are set on the instance
     * afterwards; its PIN result returns through onPinEntered.
     */
    private void showConfirmationDialog(String message, double amount) {
        ConfirmaPinDialogFragment editNameDialogFragment = new ConfirmaPinDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        editNameDialogFragment.show(fm, "fragment_edit_name");
        editNameDialogFragment.titleText = "Confirmação";
        editNameDialogFragment.messageHtml = message;
        editNameDialogFragment.transactionValue = amount;
    }

    private void requestBanco24hWithdrawal() {
        double amount;
        String enderecoIP;

        try {
            String responseFromServer = "";

            // Thousands dots are stripped before the comma is replaced, so the value is parsed as
            // "1234.56" when amount is "1.234,56".
            amount = Double.parseDouble(this.amount.replace(".", "").replace(",", "."));

            // The Wi-Fi address is formatted as dotted IPv4 text for the enderecoIp field.
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            enderecoIP = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            SharedPreferences settings = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            // A missing phone setting gives null, and the substring call below then throws into
            // the catch, which resets code.
            phone = settings.getString("CfgTelefoneCadastro", null);

            Random random = new Random();
            // nextInt(999999) yields 0 to 999998, so the +1 below sends an external id from 1 to
            // 999999.
            int num = random.nextInt(999999);

            RequestBuilder builder = new RequestBuilder();

            DeviceInfo testInfo = DeviceInfo.create(null, this);
            builder.setDevice(testInfo);

            JSONObject deviceInfo = builder.toLegacyDeviceJson();

            JSONObject jsonObject = new JSONObject();
            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", token);
            oAuth.put("AccessToken", accessToken);

            jsonObject.put("oAuth", oAuth);

            jsonObject.put("enderecoIp", enderecoIP);
            jsonObject.put("transacaoIdExterno", String.valueOf(num + 1));
            jsonObject.put("tipoTransacao", "WITHDRAWPARTNERBANCO24H");
            jsonObject.put("descricaoCurta", "Saque Banco24h");
            jsonObject.put("versao", "v1.0");
            jsonObject.put("codigoMoeda", "986");
            jsonObject.put("codigoLoja", "APPUSUARIO");
            jsonObject.put("valor", amount);
            // Automatic confirmation is off in both requests.
            jsonObject.put("confirmacaoAutomatica", false);
            jsonObject.put("identificadorTransacao", transactionId);
            jsonObject.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            // The first three characters of the stored phone are dropped, so a 13-character value
            // sends its last 10.
            jsonObject.put("telefoneTitular", phone.substring(3));
            jsonObject.put("securityPinTransacao", encryptedPin);
            // Device data is attached only when the legacy device JSON has at least one key.
            if (deviceInfo.length() > 0) {
                jsonObject.put("Aparelho", deviceInfo);
            }

            CertificateLoader.reportSavedList(this);

            responseFromServer = HttpRequests.httpPostSimple(AppUtils.WITHDRAW_URL, jsonObject.toString());

            // The parsed response is kept in json, and onSuccess reads it later. If the request
            // throws, json keeps whatever it held before.
            json = new JSONObject(responseFromServer);
            errorMsg = json.getString("mensagemErro");
            // A reply whose error message is the literal text "null" counts as confirmed.
            confirmado = "null".equals(errorMsg);

            // Reading the status here makes a reply without statusResposta throw into the catch,
            // which resets code.
            int statusResposta = json.getInt("statusResposta");

            receipt = json.getString("mensagemComprovante");

            // A confirmed reply with no receipt is turned into an authentication error.
            if (confirmado && "null".equals(receipt)) {
                errorMsg = "Usuário não autenticado";
                confirmado = false;
            }
        } catch (Exception ex) {
            // Resets scanning after a failed request; json keeps any earlier reply, and onSuccess
            // reads whatever json holds.
            code = "";
            Log.e("RedeConveniada4DadosQR", ex.getMessage());
        }
    }

    @Override
    public void onPinEntered(boolean confirmado, String pin) {
        // A cancelled dialog leaves code set, so onResume and handleResult still treat the code as
        // accepted.
        if (confirmado) {
            // The PIN is encrypted with the app id and key before it is stored; the withdrawal
            // request sends only this encrypted form.
            encryptedPin = new PinCipher(AppUtils.APP_ID, AppUtils.APP_KEY, pin).encrypt();

            View progressPopup = getLayoutInflater().inflate(R.layout.progress_popup, null);
            new TransactionTask(this, this, progressPopup).execute();
        }
    }

    public void requestDeposit() {
        double amount;
        String enderecoIP;

        try {
            String responseFromServer = "";
            // These locals shadow the fields, so the deposit always uses the values stored in
            // config at request time.
            String token = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");

            amount = Double.parseDouble(this.amount.replace(".", "").replace(",", "."));

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            enderecoIP = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

                Random random = new Random();
                int num = random.nextInt(999999);

            JSONObject jsonObject = new JSONObject();
            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", token);
            oAuth.put("AccessToken", accessToken);

            jsonObject.put("oAuth", oAuth);
            jsonObject.put("enderecoIp", enderecoIP);
            jsonObject.put("transacaoIdExterno", String.valueOf(num + 1));
            jsonObject.put("tipoTransacao", "DEPOSIT");
            // method is set only in deposit mode; the short description and payment media id both
            // come from it.
            jsonObject.put("descricaoCurta", method.getName());
            jsonObject.put("versao", "v1.0");
            jsonObject.put("codigoMoeda", "986");
            jsonObject.put("codigoLoja", "APPUSUARIO");
            jsonObject.put("meioPagamentoId", method.getPaymentMediaId());
            jsonObject.put("valor", amount);
            jsonObject.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            jsonObject.put("confirmacaoAutomatica", false);

            JSONObject jo = new JSONObject();
            // The whole scanned payload, not just its fourth segment, is sent as the deposit QR
            // code's uuid.
            jo.put("uuid", code);
            jsonObject.put("qrCodeDepositoDigital", jo);

            CertificateLoader.reportSavedList(this);

            responseFromServer = HttpRequests.httpPostSimple(AppUtils.DEPOSIT_URL, jsonObject.toString());
            json = new JSONObject(responseFromServer);
            errorMsg = json.getString("mensagemErro");
            confirmado = "null".equals(errorMsg);

        } catch (Exception ex) {
            code = "";
            // Unlike the withdrawal path, a failed deposit also resumes the camera preview here so
            // the user can scan again.
            scannerView.resumeCameraPreview(this);
            CrashlyticsLogger.logException(ex);
            Log.e("RedeConveniada4DadosQR", ex.getMessage());
        }
    }

}
