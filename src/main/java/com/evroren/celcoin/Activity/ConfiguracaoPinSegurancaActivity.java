package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Views.PinEntryView;
import com.evroren.celcoin.Views.PinKeyboardView;
import com.evroren.celcoin.Views.PinSetupListener;
import com.utils.AppUtils;

import app.network.HttpRequests;
import app.network.PinCipher;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Security PIN (CELCOIN_SECURITY_PIN): the PIN is typed twice on the keypad, PinEntryView refuses a
 * weak one, and the confirmed PIN goes to the server encrypted with the PIN key. On success the
 * session records the PIN and, like the other registration steps, the screen returns a cancel
 * result that carries extras, which its callers read as done.
 */
public class ConfiguracaoPinSegurancaActivity extends BaseToolbarActivity implements PinSetupListener {

    private static final String URL_PIN_SEGURANCA = AppUtils.BASE_URL + "/cadastro/pin";

    private PinEntryView pinEntry;
    private ProgressDialog progressDialog;
    private JSONObject response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_pin_seguranca);
        getSupportActionBar().setTitle("PIN de Segurança");

        pinEntry = findViewById(R.id.cfg_pin_entry);
        pinEntry.setSetupListener(this);
        pinEntry.startPinSetup();

        // Each key of the keypad names its PinKeyboardButton in its tag.
        ViewGroup keypad = findViewById(R.id.cfg_pin_teclado);
        for (int i = 0; i < keypad.getChildCount(); i++) {
            keypad.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            pinEntry.onKey(PinKeyboardView.PinKeyboardButton.valueOf((String) v.getTag()));
        } catch (Exception e) {
            Log.e("PinSeguranca", "onKey: ", e);
        }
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

    @Override
    public void onPinEntered(final String pin) {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    SessionManager session = new SessionManager(ConfiguracaoPinSegurancaActivity.this);
                    JSONObject json = new JSONObject();
                    json.put("AuthenticationToken", session.getAuthToken().toJson());
                    json.put("Pin", new PinCipher(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin).encrypt());
                    CertificateLoader.reportSavedList(ConfiguracaoPinSegurancaActivity.this);
                    response = new JSONObject(HttpRequests.httpPostSimple(URL_PIN_SEGURANCA, json.toString()));
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(ConfiguracaoPinSegurancaActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (response == null) {
                        app.network.DialogHelper.show(ConfiguracaoPinSegurancaActivity.this, null, getString(R.string.configuracao_pin_erro_cadastrar), "OK", -1);
                    } else if (response.getInt("Status") == 0) {
                        SessionManager.getCadastroUsuario().setHasPin(true);
                        setResult(RESULT_CANCELED, new Intent().putExtra("sucesso", true));
                        finish();
                    } else {
                        int errorId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                        DialogHelper.showErrorWithIcon(ConfiguracaoPinSegurancaActivity.this, response.getInt("Status"), response.getString("Mensagem"), errorId);
                    }
                } catch (Exception e) {
                    Log.e("PinSeguranca", "sucesso: ", e);
                }
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(ConfiguracaoPinSegurancaActivity.this, "", "Aguarde...");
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
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }
}
