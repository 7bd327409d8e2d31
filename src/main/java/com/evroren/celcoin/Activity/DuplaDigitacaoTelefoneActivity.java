/*
 * Asks the user to type a phone number again and accepts it only when it matches the number passed
 * in the intent extra. On a match the activity sets RESULT_OK and finishes. On any failure a toast
 * gives the reason, and the screen stays open with no result set. A network check runs before
 * validation.
 */
package com.evroren.celcoin.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evroren.celcoin.R;

import app.network.ConnectionHelper;
import app.network.TextMasks;

public class DuplaDigitacaoTelefoneActivity extends BaseActivity {
    private EditText phoneEdit;
    private Button continueButton;
    /**
     * Read from the intent in bindViews; when the extra is absent it stays null, and every typed
     * number is then reported as divergent.
     */
    private String expectedPhone;

    /**
     * Inicializando visualização da tela.
     */
    private void initViews() {
        phoneEdit.addTextChangedListener(TextMasks.createPhoneWatcher(phoneEdit));
        continueButton.setOnClickListener(this);
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.recarga_txt_numero_telefone);
        continueButton = (Button) findViewById(R.id.btn_avancar);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            expectedPhone = extras.getString("com.evroren.celcoin.EXTRA_TELEFONE_DIGITACAO");
        }
    }

    private boolean validatePhone() {
        try {
            if (phoneEdit.length() == 0 || TextUtils.isEmpty(phoneEdit.getText())) {
                Toast.makeText(this, "Informe o telefone", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Mask characters are removed before comparing, so the expected value must also be
            // digits only. Fewer than 10 digits is rejected before the equality test.
            final String typedPhone = TextMasks.stripFormatting(phoneEdit.getText().toString());

            if(TextUtils.isEmpty(typedPhone)) {
                Toast.makeText(this, "Informe o telefone", Toast.LENGTH_SHORT).show();
                return false;
            } else if (typedPhone.length() < 10) {
                Toast.makeText(this, "Telefone inválido", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!typedPhone.equals(expectedPhone)) {
                Toast.makeText(this, "Telefone divergente", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if(view == continueButton) {
            // Validation runs only if the device is online or promptEnableWifi returns true;
            // otherwise the click does nothing further.
            if(ConnectionHelper.isNetworkConnected(this)
                    || ConnectionHelper.promptEnableWifi(this)) {
                if(validatePhone()) {

                    setResult(MainActivity.RESULT_OK ,null);

                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dupla_digitacao_telefone);
        bindViews();
        initViews();
    }
}
