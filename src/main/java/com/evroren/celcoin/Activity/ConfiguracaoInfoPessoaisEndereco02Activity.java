package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.model2.Endereco;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Second address step (CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_02). The fields the CEP
 * lookup found come filled in from ResultConsultaCEP; without a lookup the address in the session,
 * if any, is completed. The address is registered, or changed when the session already has one,
 * and the session then takes it. Like the other registration steps, success returns a cancel
 * result that carries extras.
 */
public class ConfiguracaoInfoPessoaisEndereco02Activity extends BaseToolbarActivity {

    private TextView cepText;
    private EditText ufEdit, municipioEdit, bairroEdit, logradouroEdit, numeroEdit, complementoEdit;
    private Button confirmButton;
    private ProgressDialog progressDialog;

    private String cep;
    private int municipioId = -1;
    private JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_info_pessoais_endereco_02);
        getSupportActionBar().setTitle("Endereço");

        cepText = findViewById(R.id.cfg_txt_cep);
        ufEdit = findViewById(R.id.cfg_edt_uf);
        municipioEdit = findViewById(R.id.cfg_edt_municipio);
        bairroEdit = findViewById(R.id.cfg_edt_bairro);
        logradouroEdit = findViewById(R.id.cfg_edt_logradouro);
        numeroEdit = findViewById(R.id.cfg_edt_numero);
        complementoEdit = findViewById(R.id.cfg_edt_complemento);
        confirmButton = findViewById(R.id.cfg_btn_confirmar);
        confirmButton.setOnClickListener(this);

        fillFields();
    }

    private void fillFields() {
        cep = getIntent().getStringExtra("CEP");
        try {
            if (getIntent().hasExtra("ResultConsultaCEP")) {
                JSONObject localCep = new JSONObject(getIntent().getStringExtra("ResultConsultaCEP"));
                ufEdit.setText(localCep.getString("Uf"));
                municipioEdit.setText(localCep.getString("Municipio"));
                municipioId = localCep.optInt("MunicipioId", -1);
                bairroEdit.setText(localCep.getString("Bairro"));
                logradouroEdit.setText(localCep.getString("Logradouro"));
            } else if (cep == null && SessionManager.possuiEndereco()) {
                Endereco endereco = SessionManager.getCadastroUsuario().getAddress();
                cep = endereco.getCep();
                ufEdit.setText(endereco.getUf());
                municipioEdit.setText(endereco.getMunicipio());
                municipioId = endereco.getMunicipioId();
                bairroEdit.setText(endereco.getBairro());
                logradouroEdit.setText(endereco.getLogradouro());
                if (endereco.getNumero() > 0)
                    numeroEdit.setText(String.valueOf(endereco.getNumero()));
                complementoEdit.setText(endereco.getComplemento());
            }
        } catch (Exception e) {
            Log.e("ConfiguraçaoEndereco", "ResultConsultaCEP: ", e);
        }
        cepText.setText(TextMasks.applyMaskPattern("99999-999", cep));
    }

    private boolean isFilled(EditText field, String message) {
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(message);
            field.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateFields() {
        return isFilled(ufEdit, "UF obrigatória")
                && isFilled(municipioEdit, "Cidade obrigatória")
                && isFilled(bairroEdit, "Bairro obrigatório")
                && isFilled(logradouroEdit, "Logradouro obrigatório")
                && isFilled(numeroEdit, "Número obrigatório");
    }

    private void saveAddress() {
        final String uf = ufEdit.getText().toString().trim();
        final String municipio = municipioEdit.getText().toString().trim();
        final String bairro = bairroEdit.getText().toString().trim();
        final String logradouro = logradouroEdit.getText().toString().trim();
        final int numero = Integer.parseInt(numeroEdit.getText().toString().trim());
        final String complemento = complementoEdit.getText().toString().trim();
        final boolean alteracao = SessionManager.possuiEndereco();

        new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    response = alteracao
                            ? Endereco.alterarEndereco(ConfiguracaoInfoPessoaisEndereco02Activity.this, cep, municipioId, "", logradouro, numero, bairro, complemento, municipio, uf)
                            : Endereco.cadastrarEndereco(ConfiguracaoInfoPessoaisEndereco02Activity.this, cep, municipioId, "", logradouro, numero, bairro, complemento, municipio, uf);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(ConfiguracaoInfoPessoaisEndereco02Activity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (response == null) {
                        app.network.DialogHelper.show(ConfiguracaoInfoPessoaisEndereco02Activity.this, null, getString(R.string.configuracao_endereco_erro_cadastrar), "OK", -1);
                    } else if (response.getInt("Status") == 0) {
                        SessionManager.atualizarDadosCadastro(cep, logradouro, bairro, numero, complemento, municipio, municipioId, uf);
                        setResult(RESULT_CANCELED, new Intent().putExtra("sucesso", true));
                        finish();
                    } else {
                        int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                        DialogHelper.showErrorWithIcon(ConfiguracaoInfoPessoaisEndereco02Activity.this, response.getInt("Status"), response.getString("Mensagem"), errorId);
                    }
                } catch (Exception e) {
                    Log.e("ConfiguraçaoEndereco", "sucesso: ", e);
                }
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(ConfiguracaoInfoPessoaisEndereco02Activity.this, "", "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton && validateFields()) {
            saveAddress();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }
}
