/*
 * Confirms a phone-number change: the user types the SMS code, and the activity posts it to the
 * confirmation endpoint together with the session tokens, the new number and a stored generation
 * date, then acts on the JSON reply. onCreate takes the new number from the intent extra
 * "NovoNumeroTroca". onClick checks connectivity and a non-empty code before validarSms starts a
 * TransactionTask. The callback's execute stores the parsed reply in the shared field resposta,
 * and onSuccess branches on it. Status 0 saves the number to preferences and to the registration
 * record and shows a dialog that opens the main screen. Any other outcome shows an error, and
 * every branch logs analytics events with the old and new number.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.NavigationHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class TrocaNumeroConfirmacaoActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private Button btnConfirmar;
    private EditText senhaSmsField;
    /**
     * novoNumero keeps the full number as received; every display use drops its first three
     * characters before formatting, so a value shorter than three characters makes substring
     * throw.
     */
    private String novoNumero, mensagemErro;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger eventLogger;
    /**
     * One Bundle is reused for every analytics event; each event clears it first, so keys such as
     * "Motivo" from one event do not carry into the next.
     */
    private Bundle eventParams = new Bundle();
    JSONObject resposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troca_numero_confirmacao);

        // bindViews must run before initViews, because it binds btnConfirmar and the other
        // views that initViews then uses. Any exception is only logged, so the screen can open
        // without a click listener or without novoNumero.
        try {
            bindViews();
            initViews();
        } catch (Exception e) {
            Log.w("TrocaNumeroActivity", e.getMessage());
        }
    }

    private void initViews() {
        getSupportActionBar().setTitle(getString(R.string.troca_numero_conf_titulo_tolbar));
        btnConfirmar.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is missing, novoNumero stays null, and onResume and onSuccess call
            // substring on it.
            if (extras.containsKey("NovoNumeroTroca"))
                novoNumero = extras.getString("NovoNumeroTroca");
        }

    }

    private void bindViews() {
        Button btnTrocar = (Button) findViewById(R.id.troca_numero_btn_trocar);
        senhaSmsField = (EditText) findViewById(R.id.troca_numero_txt_senha_sms);
        btnConfirmar = (Button) findViewById(R.id.troca_numero_btn_confirmar);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == btnConfirmar) {
                // The click is dropped silently when the device is neither connected nor
                // connecting; no message is shown.
                if (!ConnectionHelper.isConnected(this) && !ConnectionHelper.isConnectedOrConnecting(this)) {
                    return;
                }
                // validarSmsPreenchido shows its own toast when the code is empty, so this only
                // needs to stop here.
                if (!validarSmsPreenchido())
                    return;

                validarSms();
            }
        } catch (Exception e) {
            // Any exception from validation or from starting the task is logged only; the screen
            // stays as it is.
            Log.e("TrocaNumeroActivity", "onClick: " + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass finishes the back handling first, and then NavigationHelper runs its own
        // back step for this activity.
        NavigationHelper.onBack(this);
    }

    private void validarSms() {
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                // progressDialog is created here and dismissed in closeProgress, which
                // dereferences it without a null check.
                progressDialog = ProgressDialog.show(TrocaNumeroConfirmacaoActivity.this, "Validando SMS", "Aguarde...");
            }

            @Override
            public void execute() {
                try {
                    JSONObject data = new JSONObject();
                    SessionManager sessionManager = new SessionManager(TrocaNumeroConfirmacaoActivity.this);

                    // Both tokens come from the SessionManager token map under the keys "CfgToken"
                    // and "CfgAccessToken" and are sent nested under "AuthenticationToken".
                    String token = sessionManager.getTokensMap().get("CfgToken");
                    String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");

                    SharedPreferences pref = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Token", token);
                    jsonObject.put("AccessToken", accessToken);
                    data.put("AuthenticationToken", jsonObject);
                    // The SMS code is read from the field at request time, so it holds whatever
                    // the user typed when Confirm was pressed.
                    data.put("SenhaSMS", senhaSmsField.getText().toString());
                    data.put("NovoNumeroTelefone", novoNumero);
                    // The generation date comes from the "CfgConfigGeral" preferences; when the
                    // key is absent, an empty string is sent.
                    data.put("DataGeracao", pref.getString("DataGeracaoTrocaNumero", ""));

                    // On any exception, resposta keeps its previous value, which is null on the
                    // first attempt, so onSuccess takes the generic-error branch. A certificate
                    // mismatch also refreshes the certificate list before that.
                    CertificateLoader.reportSavedList(TrocaNumeroConfirmacaoActivity.this);
                    String responseBody = HttpRequests.httpPostSimple(AppUtils.CONFIRMA_TROCA_NUMERO_URL, data.toString());
                    resposta = new JSONObject(responseBody);
                } catch (Exception e) {
                    // Only SSLPeerUnverifiedException gets extra handling; every other exception
                    // is swallowed without a log.
                    if (e instanceof SSLPeerUnverifiedException)
                        CertificateLoader.create(TrocaNumeroConfirmacaoActivity.this).refresh();
                }

            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {
                try {
                    if (resposta != null) {
                        // getInt throws when "Status" is missing, which lands in the catch below:
                        // the error is logged and no dialog is shown.
                        int status = resposta.getInt("Status");
                        if (status == 0) {
                            SharedPreferences preferences = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Both display keys get the number without its first three characters,
                            // formatted by TextMasks, while CfgTelefoneCadastro keeps the raw
                            // value.
                            editor.putString("CfgNumeroTelefone", TextMasks.formatPhone(novoNumero.substring(3)));
                            editor.putString("CfgTelefoneEmail", TextMasks.formatPhone(novoNumero.substring(3)));
                            editor.putString("CfgTelefoneCadastro", novoNumero);

                            // The in-memory registration record is updated as well as the
                            // preferences, so later reads of getPhone return the new number.
                            SessionManager.getCadastroUsuario().setPhone(novoNumero);

                            // apply writes the preferences asynchronously; the values are visible
                            // to readers of the same SharedPreferences right away.
                            editor.apply();

                            eventParams.clear();
                            // This reads the registration phone after setPhone has run.
                            eventParams.putString("Telefone origem", TextMasks.formatPhone(SessionManager.getCadastroUsuario().getPhone().substring(3)));
                            eventParams.putString("Telefone destino", TextMasks.formatPhone(novoNumero.substring(3)));
                            firebaseAnalytics.logEvent("TROCA_TELEFONE_REALIZADA", eventParams);
                            eventLogger.logEvent("TROCA_TELEFONE_REALIZADA", eventParams);

                            // Success shows a dialog whose callback calls abrirPrincipal; the
                            // callable returns null because no result is needed.
                            app.network.DialogHelper.showWithCallback(TrocaNumeroConfirmacaoActivity.this, getResources().getString(R.string.app_name), getString(R.string.troca_numero_conf_msg_sucesso), "OK", -1, new Callable<Integer>() {
                                @Override
                                public Integer call() throws Exception {
                                    abrirPrincipal();
                                    return null;
                                }
                            });
                        } else {
                            // getString throws when "Mensagem" is missing, while "ErroId" is
                            // optional and stays -1 when absent.
                            mensagemErro = resposta.getString("Mensagem");
                            int errorId = -1;
                            if (resposta.has("ErroId"))
                                errorId = resposta.getInt("ErroId");

                            // An empty server message falls back to the local error string, for
                            // both the dialog and the "Motivo" event parameter.
                            if (!TextUtils.isEmpty(mensagemErro)) {
                                DialogHelper.showErrorWithIcon(TrocaNumeroConfirmacaoActivity.this, status, mensagemErro, errorId);

                                eventParams.clear();
                                eventParams.putString("Motivo", mensagemErro);
                                eventParams.putString("Telefone origem", TextMasks.formatPhone(SessionManager.getCadastroUsuario().getPhone().substring(3)));
                                eventParams.putString("Telefone destino", TextMasks.formatPhone(novoNumero.substring(3)));
                                firebaseAnalytics.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                                eventLogger.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                            } else {
                                DialogHelper.showErrorWithIcon(TrocaNumeroConfirmacaoActivity.this, status, getString(R.string.troca_numero_conf_msg_erro), errorId);

                                eventParams.clear();
                                eventParams.putString("Motivo", getString(R.string.troca_numero_conf_msg_erro));
                                eventParams.putString("Telefone origem", TextMasks.formatPhone(SessionManager.getCadastroUsuario().getPhone().substring(3)));
                                eventParams.putString("Telefone destino", TextMasks.formatPhone(novoNumero.substring(3)));
                                firebaseAnalytics.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                                eventLogger.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                            }
                        }
                    } else {
                        // With no parsed reply there is no status or error id, so a plain dialog
                        // with the local error string is used instead.
                        DialogHelper.showSimpleDialog(TrocaNumeroConfirmacaoActivity.this, getString(R.string.troca_numero_conf_msg_erro));

                        eventParams.clear();
                        eventParams.putString("Motivo", getString(R.string.troca_numero_conf_msg_erro));
                        eventParams.putString("Telefone origem", TextMasks.formatPhone(SessionManager.getCadastroUsuario().getPhone().substring(3)));
                        eventParams.putString("Telefone destino", TextMasks.formatPhone(novoNumero.substring(3)));
                        firebaseAnalytics.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                        eventLogger.logEvent("TROCA_TELEFONE_CANCELADA", eventParams);
                    }
                } catch (Exception e) {
                    Log.e("TrocaNumeroActivity", "sucesso: " + e.getMessage(), e.getCause());
                    e.printStackTrace();
                }

            }
        });

        task.execute();
    }

    private boolean validarSmsPreenchido() {
        // Either check alone rejects an empty field; any non-empty text, even spaces, passes.
        if (senhaSmsField.length() == 0 || TextUtils.isEmpty(senhaSmsField.getText())) {
            Toast.makeText(TrocaNumeroConfirmacaoActivity.this, getString(R.string.troca_numero_conf_validacao_sms_1), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    protected void abrirPrincipal() {
        // The main screen is opened through an implicit intent with the action
        // "CELCOIN_PRINCIPAL", so it depends on a matching intent filter. This activity is not
        // finished here.
        Intent i = new Intent("CELCOIN_PRINCIPAL");
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // The access event is logged on every resume, not only the first display, and it needs
        // both novoNumero and the registration phone to be set.
        super.onResume();
        eventParams.clear();
        eventParams.putString("Telefone origem", TextMasks.formatPhone(SessionManager.getCadastroUsuario().getPhone().substring(3)));
        eventParams.putString("Telefone destino", TextMasks.formatPhone(novoNumero.substring(3)));
        firebaseAnalytics.logEvent("ACESSOU_CONFIRMA_TROCA_TELEFONE", eventParams);
        eventLogger.logEvent("ACESSOU_CONFIRMA_TROCA_TELEFONE", eventParams);
    }

}
