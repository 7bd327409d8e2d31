package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.model2.Endereco;
import app.network.TextMasks;
import app.session.SessionManager;

/**
 * The user's main address as the session holds it. Changing it starts the address steps again,
 * from the CEP lookup.
 */
public class ConfiguracaoInfoPessoaisEnderecoPrincipalActivity extends BaseToolbarActivity {

    private TextView enderecoText;
    private Button alterarButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_info_pessoais_endereco_principal);
        getSupportActionBar().setTitle("Endereço");

        enderecoText = findViewById(R.id.cfg_txt_endereco_principal);
        alterarButton = findViewById(R.id.cfg_btn_alterar_endereco);
        alterarButton.setOnClickListener(this);
    }

    /**
     * Read again on every return, so an address changed in the steps shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Endereco endereco = SessionManager.getCadastroUsuario().getAddress();
        enderecoText.setText(endereco.getLogradouro() + ", " + endereco.getNumero()
                + (endereco.getComplemento() != null && !endereco.getComplemento().isEmpty() ? " - " + endereco.getComplemento() : "")
                + "\n" + endereco.getBairro() + " - " + endereco.getMunicipio() + "/" + endereco.getUf()
                + "\nCEP " + TextMasks.applyMaskPattern("99999-999", endereco.getCep()));
    }

    @Override
    public void onClick(View v) {
        if (v == alterarButton) {
            startActivity(new Intent("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01"));
            ActivityHelper.applyTransition(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }
}
