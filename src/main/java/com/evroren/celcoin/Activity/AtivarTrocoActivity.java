/*
 * Redeems a change voucher code and adds the redeemed amount to the locally stored display
 * balance. The code is typed in or scanned as a QR code (handled in onActivityResult with request
 * code 0), and validateCode rejects blank input before a TransactionTask is started with this
 * activity as its callback. onTaskStart shows a modal dialog, execute posts the request off the UI
 * thread through executeRedemption, and onSuccess either parses the receipt and opens the success
 * screen or shows the response's error in a dialog. The fields ok, brokenMessage, msgVoucher and
 * json carry the result from the background step to onSuccess.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.session.CertificateLoader;

import java.util.Random;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class AtivarTrocoActivity extends BaseToolbarActivity {
    private EditText senhaField;
    private Button qrButton;
    private Button confirmButton;


    /**
     * Created in onTaskStart and dismissed in closeProgress.
     */
    private ProgressDialog mProgress;
    private String brokenMessage;
    private String msgVoucher;
    private String token;
    private String accessToken;

    /**
     * Result flag for the last redemption, read by onSuccess to choose between the receipt and the
     * error dialog.
     */
    private boolean ok = false;

    /**
     * Last parsed response, read in onSuccess for transactionId; executeRedemption has a local of
     * the same name, so it writes this one through this.json.
     */
    JSONObject json;

    private void initViews() {
        qrButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindViews() {
        senhaField = (EditText) findViewById(R.id.ativar_troco_edt_senha);
        qrButton = (Button) findViewById(R.id.ativar_troco_btn_qr);
        confirmButton = (Button) findViewById(R.id.ativar_troco_btn_confirmar);
    }

    /**
     * Runs off the UI thread. It only sets ok, brokenMessage, msgVoucher and json for onSuccess
     * to read; it does not touch views other than reading the entered code. If any step throws, ok
     * is set to false.
     */
    private void executeRedemption() {
        try{
            String voucher = senhaField.getText().toString();

            // The device's Wi-Fi IP is sent as enderecoIp; Formatter.formatIpAddress turns the
            // packed int into dotted form.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int ipAddress = info.getIpAddress();
            String ip = Formatter.formatIpAddress(ipAddress);
            Random number = new Random();
            // nextInt(999999) yields 0 to 999998, so with the +1 below the external id sent is
            // between 1 and 999999.
            int parcId = number.nextInt(999999);

            JSONObject json = new JSONObject();
            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", token);
            oAuth.put("AccessToken", accessToken);
            json.put("oAuth", oAuth);
            json.put("enderecoIp", ip);
            json.put("transacaoIdExterno", String.valueOf(parcId + 1));

            json.put("tipoTransacao", "REDEEMCHANGEEXPRESS");
            json.put("descricaoCurta", "Ativ. troco");
            json.put("versao", "v1.0");
            json.put("codigoMoeda", "986");
            json.put("codigoLoja", "APPUSUARIO");
            json.put("codigoVoucher", voucher);
            json.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());

            CertificateLoader.reportSavedList(AtivarTrocoActivity.this);
            String response = HttpRequests.httpPostSimple(AppUtils.redeemEndpoint, json.toString());

            this.json = new JSONObject(response);
            // getString throws when the key is missing; the catch below then sets ok to false.
            brokenMessage = this.json.getString("mensagemErro");

            // These compare content with the literal "null", which the response uses when there
            // is no message.
            if (!"null".equals(brokenMessage)) {
                ok = false;
            } else {
                ok = true;
            }
            msgVoucher = this.json.getString("mensagemComprovante");

            // A response with no error but also no receipt is treated as a failure, with a fixed
            // message.
            if (ok && "null".equals(msgVoucher)) {
                brokenMessage = "Usuário não autenticado";
                ok = false;
            }
        }catch (Exception e){
            ok = false;
            if(e instanceof SSLPeerUnverifiedException){
                CertificateLoader.create(this).refresh();
            }
            CrashlyticsLogger.logExceptionWithMessage(e,"AtivarTrocoAtivarTroco executar: ");
        }


    }

    @Override
    public void closeProgress() {
        mProgress.dismiss();
    }

    @Override
    public void onError() {
        ToastHelper.show(this, "Erro ao resgatar troco");
    }

    @Override
    public void execute() {

        try {
            executeRedemption();
        } catch (Exception e) {
            if(e instanceof SSLPeerUnverifiedException){
                CertificateLoader.create(this).refresh();
            }
            CrashlyticsLogger.logExceptionWithMessage(e,"AtivarTrocoAtivarTroco executar: ");
        }

    }

    @Override
    public void onSuccess() {
        // msg[2] is cleaned down to a number. For example, "Deposito R$ 10,50" becomes "Valor: R$
        // 10,50", then "10,50", then "10.50", which is parsed as 10.5.
        if (ok) {
            // The third line of the receipt carries the redeemed amount
            String[] msg = msgVoucher.split("<br/>");
            msg[2] = msg[2].replace("</b>", "");
            msg[2] = msg[2].replace("Deposito ", "Valor: ");
            msg[2] = msg[2].replace("Realizado", "");
            SharedPreferences config = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
            double valor = Double.parseDouble(msg[2].replace("Valor: R$ ", "").replaceAll(",", "."));
            double saldo;
            // The stored balance is parsed as a double, so an absent CfgSaldoDisplay (empty
            // default) throws here.
            saldo = Double.parseDouble(config.getString("CfgSaldoDisplay", ""));
            int transacaoID = -1;
            try {
                // Stays -1 when the response has no transactionId.
                transacaoID = json.getInt("transactionId");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
            // The new balance is written back as a string, so a stored 20.0 plus a redeemed 10.5
            // saves "30.5"; commit writes it synchronously before the success screen opens.
            editor.putString("CfgSaldoDisplay", String.valueOf(valor + saldo));
            editor.commit();

            // The success screen is opened by its intent action and gets the header text, the
            // receipt HTML and the transaction id.
            startActivity(new Intent("CELCOIN_SUCESSO")
                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_HEADER","Troco resgatado com sucesso")
                    .putExtra("com.utils.Global.EXTRA_MENSAGEM_WEB",msgVoucher)
                    .putExtra("com.utils.Global.EXTRA_TRANSACAOID",transacaoID));
        } else {
            if (brokenMessage == "null") {
                DialogHelper.show(AtivarTrocoActivity.this,null, "Erro ao resgatar troco","OK",-1);
            } else {
                DialogHelper.show(AtivarTrocoActivity.this,null, brokenMessage,"OK",-1);
            }



        }
    }

    @Override
    public void onTaskStart() {
        // The dialog cannot be cancelled by a tap or by the back key, so it stays until
        // closeProgress dismisses it.
        mProgress = ProgressDialog.show(this, "", "Aguarde...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the scan started in onClick. Only QR_CODE results fill the field, and
        // then the same validation and task as the confirm button run.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String formato = intent.getStringExtra("SCAN_RESULT_FORMAT");

                // Trata o conteúdo do QrCode!
                if (formato.equals("QR_CODE")) {
                    senhaField.setText(contents);
                    if (validateCode()) {
                        new TransactionTask(this).execute();
                    }
                }
            }
        } else if (requestCode == 32767) {
            // Shows a confirmation toast only when that result is RESULT_OK.
            if (resultCode == RESULT_OK) {
                ToastHelper.show(this, "Mensagem enviada com sucesso");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == qrButton) {
            // Asks a scanner app in QR mode with a 300 by 300 scan area; its result returns to
            // onActivityResult with request code 0.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", 300);
            intent.putExtra("SCAN_HEIGHT", 300);
            startActivityForResult(intent, 0);
        } else if (v == confirmButton) {
            if (validateCode()) {
                new TransactionTask(this).execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativar_troco);

        try {
            // The tokens are read once at creation and sent in the oAuth block of every redemption
            // request from this screen.
            token = getConfig().get("CfgToken");
            accessToken = getConfig().get("CfgAccessToken");
            bindViews();
            initViews();
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,"AtivarTrocoonCreate: ");
        }
    }

    public boolean validateCode() {
        // Input that is empty or only whitespace is rejected with a toast and no task is started.
        if (senhaField.getText().toString().trim().equals("")) {
            ToastHelper.show(this, "Código para ativação inválida");
            return false;
        }
        return true;
    }

}
