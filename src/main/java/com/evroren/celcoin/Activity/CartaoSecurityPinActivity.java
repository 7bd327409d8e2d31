package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.PinEntryView;
import com.evroren.celcoin.Views.PinKeyboardView;
import com.evroren.celcoin.Views.PinSetupListener;

import app.model2.Card;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Sets the card's 4-digit password, typed twice on the PIN keyboard. On card activation
 * (CADASTRO_SENHA_ATIVACAO_CARTAO) the password goes back to the caller in PIN_CARTAO, which
 * activates the card with it; otherwise it is sent here as the card's new password. Either way the
 * caller reads "sucesso" from the result data, which carries RESULT_CANCELED as activation expects.
 */
public class CartaoSecurityPinActivity extends BaseToolbarActivity implements PinSetupListener {

    private static final int[] KEYS = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3,
            R.id.pin_key_4, R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9};

    private PinEntryView pinEntry;
    private int cardId;
    private boolean activation;
    private JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao_prepago_security_pin);
        cardId = getIntent().getIntExtra("CARTAO_ID", 0);
        activation = getIntent().getBooleanExtra("CADASTRO_SENHA_ATIVACAO_CARTAO", false);
        getSupportActionBar().setTitle(getString(R.string.cartao_security_pin_titulo) + getIntent().getStringExtra("NUMERO_CARTAO"));

        pinEntry = (PinEntryView) findViewById(R.id.cartao_pin_entry);
        pinEntry.setSetupListener(this);
        pinEntry.startPinSetup();
        for (int i = 0; i < KEYS.length; i++) {
            final PinKeyboardView.PinKeyboardButton key = PinKeyboardView.PinKeyboardButton.values()[i];
            findViewById(KEYS[i]).setOnClickListener(v -> press(key));
        }
        findViewById(R.id.pin_key_delete).setOnClickListener(v -> press(PinKeyboardView.PinKeyboardButton.BUTTON_DELETE));
    }

    private void press(PinKeyboardView.PinKeyboardButton key) {
        try {
            pinEntry.onKey(key);
        } catch (Exception e) {
            Log.e("CartaoSecurityPin", "press: ", e);
        }
    }

    private void finishWithPin(String pin) {
        setResult(RESULT_CANCELED, new Intent().putExtra("sucesso", true).putExtra("PIN_CARTAO", pin));
        finish();
    }

    @Override
    public void onPinEntered(final String pin) {
        if (activation) {
            finishWithPin(pin);
            return;
        }
        new TransactionTask(new TransactionCallback() {
            ProgressDialog progressDialog;

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(CartaoSecurityPinActivity.this, "", "Aguarde...");
            }

            @Override
            public void execute() throws Exception {
                try {
                    response = Card.changeCardPassword(CartaoSecurityPinActivity.this, cardId, pin);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(CartaoSecurityPinActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (response.getInt("Status") == 0) {
                        finishWithPin(pin);
                    } else {
                        DialogHelper.showErrorWithIcon(CartaoSecurityPinActivity.this, response.getInt("Status"),
                                response.getString("Mensagem"), response.optInt("ErroId", -1));
                        pinEntry.startPinSetup();
                    }
                } catch (Exception e) {
                    onError();
                }
            }

            @Override
            public void onError() {
                DialogHelper.showSimpleDialog(CartaoSecurityPinActivity.this, getString(R.string.cartao_security_pin_erro));
                pinEntry.startPinSetup();
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPinConfirmed(String pin) {
    }

    @Override
    public void onPinMismatch(String pin) {
    }

    @Override
    public void onSetupCancelled() {
    }
}
