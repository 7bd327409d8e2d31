package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.DateUtils;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.session.SessionManager;

/**
 * Second part of completing the registration: CPF, birth date and sex, kept in the session's
 * registration for part 3, which asks the mother's name and sends the whole registration. Part
 * 3's result goes back to whoever opened this screen, as part 1 does with this one's.
 */
public class CadastroCompletaParte2Activity extends BaseToolbarActivity {

    private EditText cpfInput;
    private EditText birthDateInput;
    private Spinner sexSpinner;
    private Button btnAvancar;

    /**
     * The registration sends the birth date as year, month and day ("19900512"), shown here as
     * "12/05/1990"; the literal text "null" counts as absent.
     */
    private void prefillFromExtras() {
        Bundle b = getIntent().getExtras();
        if (b == null)
            return;

        String documento = b.getString("Documento");
        if (documento != null && !documento.equals("null")) {
            cpfInput.setText(documento);
        }
        String dataNascimento = b.getString("DataNascimento");
        if (dataNascimento != null && !dataNascimento.equals("null") && dataNascimento.length() >= 8) {
            birthDateInput.setText(dataNascimento.subSequence(6, 8) + "/" + dataNascimento.subSequence(4, 6) + "/" + dataNascimento.subSequence(0, 4));
        }
    }

    private boolean validateFields() {
        if (!DocumentValidator.isValidCpf(TextMasks.stripFormatting(cpfText()))) {
            cpfInput.setError(getString(R.string.cadastro_parte_2_cpf_invalido));
            cpfInput.requestFocus();
            return false;
        }
        if (birthDateInput.getText().toString().trim().length() != 10) {
            birthDateInput.setError(getString(R.string.onboarding_data_nascimento_invalida));
            birthDateInput.requestFocus();
            return false;
        }
        return true;
    }

    private String cpfText() {
        return cpfInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == btnAvancar && validateFields()) {
            try {
                SessionManager.getCadastroUsuario().setDocument(TextMasks.stripFormatting(cpfText()));
                SessionManager.getCadastroUsuario().setBirthDate(DateUtils.toCompactDate(birthDateInput.getText().toString()));
                SessionManager.getCadastroUsuario().setSexo(sexSpinner.getSelectedItemId() == 1 ? "M" : "F");
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
            startActivityForResult(new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE3")
                    .putExtra("NOME_MAE", getIntent().getStringExtra("NomeMae")), 32772);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in part 1: the result goes up, and RESULT_CANCELED (0) closes this screen too.
        setResult(resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_completa_parte_2);
        try {
            getSupportActionBar().setTitle(getString(R.string.cadastro_parte_1_toolbar_titulo));
            cpfInput = (EditText) findViewById(R.id.cadastro_completar_2_ed_cpf);
            birthDateInput = (EditText) findViewById(R.id.cadastro_completar_2_ed_dt_nascimento);
            sexSpinner = (Spinner) findViewById(R.id.cadastro_completar_2_sp_sexo);
            btnAvancar = (Button) findViewById(R.id.cadastro_completar_2_btn_avancar);

            cpfInput.addTextChangedListener(TextMasks.mask("999.999.999-99", cpfInput));
            birthDateInput.addTextChangedListener(TextMasks.dateMask(birthDateInput));
            ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(this, R.array.cfg_sexo_array,
                    android.R.layout.simple_spinner_item);
            sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sexSpinner.setAdapter(sexAdapter);
            btnAvancar.setOnClickListener(this);
            prefillFromExtras();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }
}
