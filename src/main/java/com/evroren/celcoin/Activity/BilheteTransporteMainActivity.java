package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.DialogHelper;
import app.network.TextMasks;
import app.network.ToastHelper;

/**
 * Entry screen for the transport ticket. It collects the card code and phone and passes both, as
 * typed, to the next screen.
 */
public class BilheteTransporteMainActivity extends BaseToolbarActivity {
    private EditText codigoClienteEdit;
    private EditText telefoneEdit;
    private Button continueButton;
    private RelativeLayout infoButton;
    private TextWatcher phoneMaskWatcher;
    /**
     * Configura a barra de título e localiza os campos
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(this.getString(R.string.bilhete_transporte_tittle));
        this.codigoClienteEdit = (EditText) this.findViewById(R.id.bilhete_txt_codigo_cliente);
        this.telefoneEdit = (EditText) this.findViewById(R.id.bilhete_edt_numero_telefone);
        this.continueButton = (Button) this.findViewById(R.id.bilhete_btn_continuar);
        this.infoButton = (RelativeLayout) this.findViewById(R.id.btn_info_validar_bilhete_unico);
    }
    /**
     * Valida Inputs do Layout
     * @return O Retorno do Layout é obrigatorio, caso contrario não prosseguirá para proxima activity
     */
    private boolean validateInputs() {
        // The phone is checked first, so when both fields are wrong only the phone message is
        // shown.
        if(!this.validatePhone()){
            return false;
        }
        if(!this.validateCardNumber()){
            return false;
        }
        return true;
    }
    /**
     * Esconde a Teclado do Aparelho
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Coloca o DDD antes do Telefone
     * Botoes button e InfoButtom
     */
    private void setupListeners() {
        this.continueButton.setOnClickListener(this);
        this.infoButton.setOnClickListener(this);
        // The field starts with the default area code and the cursor is placed at the end. The
        // watcher is added after setText, so this preset text is not masked.
        this.telefoneEdit.setText(getString(R.string.ddd_default));
        this.telefoneEdit.setSelection(this.telefoneEdit.length());
        this.phoneMaskWatcher = TextMasks.createPhoneWatcher(this.telefoneEdit);
        this.telefoneEdit.addTextChangedListener(this.phoneMaskWatcher);
    }
    /**
     * Valida o Numero do Cartão
     * Numero com no mínimo 5 dígitos e diferente de zero
     * @return falso caso o numero do cartão não esteja dentro da restrição
     */
    private boolean validateCardNumber() {
        if (this.codigoClienteEdit.length() == 0 || TextUtils.isEmpty(this.codigoClienteEdit.getText())) {
            ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_numero_cartao_obrigatorio));
            return false;
        } else if (!TextUtils.isEmpty(this.codigoClienteEdit.getText()) && this.codigoClienteEdit.getText().length() < 5) {
            ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_numero_cartao));
            return false;
        } else {
            // A code of all zeros, such as "00000", is rejected. A value that is not an int,
            // including one longer than int range, passes.
            if (!this.isNonZero(String.valueOf(this.codigoClienteEdit.getText()))){
                ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_numero_cartao));
                return false;
            }
            return true;
        }
    }
    /**
     * Valida o numero do Telefone
     * O campo de telefone deve ter no mínimo 10 numeros
     * @return caso o numero for inferior a 10 o numero estará incompleto e não prosseguirá para a proxima tela
     */
    private boolean validatePhone() {
        if (this.telefoneEdit.length() == 0 || TextUtils.isEmpty(this.telefoneEdit.getText())) {
            ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_telefone_obrigatorio));
            return false;
        } else {
            // The length check counts only what remains after removing the mask formatting. For
            // example "(11) 9999-9999" leaves 10 digits and passes.
            String strippedPhone = TextMasks.stripFormatting(this.telefoneEdit.getText().toString());
            if (TextUtils.isEmpty(strippedPhone)) {
                ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_telefone_obrigatorio));
                return false;
            } else if (strippedPhone.length() < 10) {
                ToastHelper.showMessage(this, this.getString(R.string.bilhete_transporte_telefone_invalido));
                return false;
            } else {
                return true;
            }
        }
    }
    /**
     *
     * @param value recebe o valor do usuario
     * @return falso se o valor for zero; valores não numéricos são aceitos
     */
    private boolean isNonZero(String value) {
        try {
            int val = Integer.parseInt(value);
            if (val == 0) {
                return false;
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteMain", "validaValorZerado: ", ex);
        }

        return true;
    }

    /**
     * Botão de Volta
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flow is reset after the back navigation has already started.
        ActivityHelper.transitionBack(BilheteTransporteMainActivity.this);
    }
    /**
     * Executa Ação a partir do clique do botão
     */
    @Override
    public void onClick(View view) {
        this.hideKeyboard();
        if (view == this.continueButton) {
            if (this.validateInputs()) {
                Intent intent = new Intent("CELCOIN_BILHETE_TRANSPORTE");
                intent.putExtra("CodigoCliente", this.codigoClienteEdit.getText().toString());
                // The phone is sent with its mask formatting included, not stripped.
                intent.putExtra("TelefoneCliente", this.telefoneEdit.getText().toString());
                this.startActivity(intent);
                ActivityHelper.applyTransition(this);
            }
        } else if (view == this.infoButton) {
            DialogHelper.show(this, this.getString(R.string.bilhete_dialog_validar_titulo), this.getString(R.string.bilhete_dialog_validar_message),"Entendi", -1);
        }
    }
    /**
     * Inicia a tela
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bilhete_transporte_main);
        try {
            this.setupToolbar();
            this.setupListeners();
        } catch (Exception ex) {
            CrashlyticsLogger.logExceptionWithMessage(ex, "BilheteTransporteMainonCreate: ");
        }
    }
}
