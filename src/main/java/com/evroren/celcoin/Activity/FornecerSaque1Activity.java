package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;

import java.util.Random;

import org.json.JSONObject;

/**
 * First step of providing a digital withdrawal (action CELCOIN_FORNECER_SAQUE_1): the merchant
 * types the amount, the withdrawal is requested, and the QR code the customer reads opens in step
 * 2 with the transaction, its external protocol and its validity.
 */
public class FornecerSaque1Activity extends BaseToolbarActivity {

    private EditText amountField;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fornecer_saque_1);
        getSupportActionBar().setTitle("Fornecer Saque Digital");

        amountField = (EditText) findViewById(R.id.fornecer_saque_1_edt_valor);
        confirmButton = (Button) findViewById(R.id.fornecer_saque_1_btn_confirmar);
        amountField.addTextChangedListener(TextMasks.createMoneyWatcher(amountField));
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            String amount = amountField.getText().toString();
            if (amount.isEmpty() || Double.parseDouble(amount.replace(".", "").replace(",", ".")) == 0) {
                amountField.setError(getString(R.string.deposito_input_valor_obrigatorio));
                return;
            }
            new TransactionTask(this).execute();
        }
    }

    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
        progressDialog.setCancelable(false);
    }

    /**
     * Posts the withdrawal request, in the envelope of the step 2 and 3 requests. Failures are
     * only logged and leave response null.
     */
    @Override
    public void execute() {
        response = null;
        try {
            String ip = Formatter.formatIpAddress(((WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            JSONObject aparelho = requestBuilder.toLegacyDeviceJson();

            JSONObject oAuth = new JSONObject();
            oAuth.put("Token", getConfig().get("CfgToken"));
            oAuth.put("AccessToken", getConfig().get("CfgAccessToken"));

            JSONObject body = new JSONObject();
            body.put("oAuth", oAuth);
            body.put("enderecoIp", ip);
            body.put("transacaoIdExterno", String.valueOf(new Random().nextInt(999999) + 1));
            body.put("tipoTransacao", "REQUESTPROVIDEWITHDRAW");
            body.put("descricaoCurta", "Fornece saque");
            body.put("versao", "v1.0");
            body.put("codigoMoeda", "986");
            body.put("codigoLoja", "APPUSUARIO");
            body.put("valor", Double.parseDouble(amountField.getText().toString().replace(".", "").replace(",", ".")));
            body.put("canalId", RequestManager.ChannelType.APPUSUARIO.getCode());
            if (aparelho.length() > 0) {
                body.put("Aparelho", aparelho);
            }

            CertificateLoader.reportSavedList(this);
            response = new JSONObject(HttpRequests.httpPostSimple(AppUtils.WITHDRAW_URL, body.toString()));
        } catch (Exception ex) {
            if (ex instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                CertificateLoader.create(this).refresh();
            }
            Log.e("FornecerSaque1Activity", String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public void closeProgress() {
        progressDialog.dismiss();
    }

    /**
     * A "null" mensagemErro is success and opens step 2; anything else shows the server's error.
     */
    @Override
    public void onSuccess() {
        try {
            if (response == null) {
                onError();
            } else if ("null".equals(response.getString("mensagemErro"))) {
                startActivity(new Intent("CELCOIN_FORNECER_SAQUE_2")
                        .putExtra("valorTransacao", amountField.getText().toString())
                        .putExtra("qRCodeBase64", response.getString("qRCodeBase64"))
                        .putExtra("transacaoIdSaque", response.getString("transacaoId"))
                        .putExtra("protocoloIdExterno", response.getString("protocoloIdExterno"))
                        .putExtra("validadeEstimadaEmSegundos", response.optInt("validadeEstimadaEmSegundos")));
            } else {
                DialogHelper.showError(this, response.getInt("statusResposta"), response.getString("mensagemErro"));
            }
        } catch (Exception ex) {
            Log.e("FornecerSaque1Activity", String.valueOf(ex.getMessage()));
            onError();
        }
    }

    @Override
    public void onError() {
        ToastHelper.show(this, "Erro ao solicitar o saque");
    }
}
