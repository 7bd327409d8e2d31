package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.QrCodeUtils;

import app.model.DynamicQRCodeModel;
import app.net.callbacks.JsonResultListener;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.pix.ContaDestino;
import app.pix.KeyList;
import app.session.RequestManager;
import app.session.SessionManager;
import i.l.feature.request.DynamicQrPayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Charges a Pix payment (action CELCOIN_RECEBER_PIX): the user picks one of their keys, types the
 * amount and, optionally, the payer and a message, and gets the charge's QR code and its
 * copy-paste code.
 */
public class ReceberPixActivity extends BaseToolbarActivity {

    private Spinner chaveSpinner;
    private EditText valorEdit;
    private EditText nomeEdit;
    private EditText documentoEdit;
    private EditText mensagemEdit;
    private ImageView qrCodeView;
    private TextView codigoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receber_pix);
        try {
            chaveSpinner = findViewById(R.id.sp_receber_pix_chave);
            valorEdit = findViewById(R.id.edt_receber_pix_valor);
            nomeEdit = findViewById(R.id.edt_receber_pix_nome);
            documentoEdit = findViewById(R.id.edt_receber_pix_documento);
            mensagemEdit = findViewById(R.id.edt_receber_pix_mensagem);
            qrCodeView = findViewById(R.id.iv_receber_pix_qrcode);
            codigoText = findViewById(R.id.txt_receber_pix_codigo);

            List<String> chaves = new ArrayList<>();
            for (KeyList lista : SessionManager.getPixKeys()) {
                for (ContaDestino chave : lista.getKeys()) {
                    chaves.add(chave.getKey());
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, chaves);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chaveSpinner.setAdapter(adapter);
            valorEdit.addTextChangedListener(TextMasks.createMoneyWatcher(valorEdit));
            documentoEdit.addTextChangedListener(TextMasks.createCpfCnpjWatcher(documentoEdit));
            findViewById(R.id.btn_receber_pix_gerar).setOnClickListener(view -> gerarCobranca());
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("ReceberPix", "onCreate: ", e);
        }
    }

    /**
     * The amount is typed in Brazilian format, so "1.234,56" is 1234.56; an empty or zero amount
     * is refused.
     */
    private void gerarCobranca() {
        String valor = valorEdit.getText().toString().replace(".", "").replace(",", ".");
        if (TextUtils.isEmpty(valor) || Double.parseDouble(valor) <= 0) {
            valorEdit.setError(getString(R.string.pix_receber_valor_obrigatorio));
            return;
        }
        DynamicQrPayment cobranca = new DynamicQrPayment((String) chaveSpinner.getSelectedItem(), Double.parseDouble(valor),
                nomeEdit.getText().toString(), documentoEdit.getText().toString(), mensagemEdit.getText().toString());

        // The service answers Status 1 through onFailure with the charge's BR Code, whose
        // emvqrcps is the code to pay.
        RequestManager.forWallet(this, DynamicQRCodeModel.create(this, cobranca, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastHelper.show(ReceberPixActivity.this, getString(R.string.pix_receber_erro));
            }

            @Override
            public void onFailure(JSONObject brCode) {
                String codigo = brCode.optString("emvqrcps");
                qrCodeView.setImageBitmap(QrCodeUtils.generateQrCode(ReceberPixActivity.this, codigo, 190));
                codigoText.setText(codigo);
                qrCodeView.setVisibility(View.VISIBLE);
                codigoText.setVisibility(View.VISIBLE);
            }
        })).executeWalletRequest();
    }
}
