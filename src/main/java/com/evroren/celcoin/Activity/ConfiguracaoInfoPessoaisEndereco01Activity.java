/*
 * Collects a Brazilian postal code (CEP), validates it, looks it up in the background through
 * Endereco.consultarCep, and then forwards to the second address step. The lookup result is passed
 * along when it is found, and only the CEP is passed when it is not. The extras read in initViews
 * decide how that next screen is launched, and onActivityResult and onBackPressed pass results
 * back to the caller accordingly. validateCep must set cep before fetchCepAddress runs, and
 * cepResponse is written by the task's execute and read in its onSuccess.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.TextMasks;
import app.model2.Endereco;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoInfoPessoaisEndereco01Activity extends BaseToolbarActivity
        implements View.OnClickListener {

    /**
     * True only when the last lookup answered with Status 0.
     */
    private boolean statusOk = false;
    private Bundle params = new Bundle();
    private JSONObject cepResponse;
    /**
     * Digits-only CEP set by validateCep, e.g. "01234-567" becomes "01234567".
     */
    private String cep;

    private Button confirmButton;
    private EditText cepField;

    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    private AppEventsLogger logger;

    /**
     * When non-null, navigation uses request code 2 and no screen transition is applied.
     */
    private String callbackActivity = null;
    /**
     * Selects request code 32772 and forwards the esteiraCadastro flag to the next step.
     */
    private boolean inEsteiraCadastro = false;

    private void readConfigTokens() {
        String cfgToken = getConfig().get("CfgToken");
        String cfgAccessToken = getConfig().get("CfgAccessToken");
    }

    /**
     * The soft input mode is changed only if the view actually accepted focus.
     */
    private void focusWithSoftInput(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Needs setupToolbar to have run first, because the button and field are bound there. The
     * "99999-999" mask yields 9 characters, which matches the length check in validateCep.
     */
    private void initViews() {
        confirmButton.setOnClickListener(this);
        cepField.addTextChangedListener(TextMasks.mask("99999-999", cepField));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("CALLBACK_ACTIVITY") != null) {
                this.callbackActivity = extras.getString("CALLBACK_ACTIVITY");
            }
            // containsKey keeps the default false when the extra is absent.
            if (extras.containsKey("esteiraCadastro")) {
                this.inEsteiraCadastro = extras.getBoolean("esteiraCadastro");
            }
        }
    }

    /**
     * Besides setting the title, this binds the views that initViews and validateCep depend on.
     */
    private void setupToolbar() {
        getSupportActionBar().setTitle("Busca Cep");
        confirmButton = findViewById(R.id.cfg_btn_confirmar);
        cepField = findViewById(R.id.cfg_edt_cep);
        TextView mEnderecoDescricao1 = findViewById(R.id.cfg_endereco_descricao_1);
    }

    /**
     * The callback's execute does the lookup, and onSuccess routes on cepResponse. A failed lookup
     * leaves cepResponse null, which ends in manual address entry.
     */
    private void fetchCepAddress() {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {
                try {
                    // Runs off the UI thread. On any failure cepResponse is set to null, so an
                    // earlier lookup is never reused.
                    cepResponse = Endereco.consultarCep(ConfiguracaoInfoPessoaisEndereco01Activity.this, ConfiguracaoInfoPessoaisEndereco01Activity.this.cep);
                } catch (Exception e) {
                    cepResponse = null;
                    // A certificate mismatch only triggers a certificate refresh. This lookup is
                    // not retried, so the user proceeds to manual entry.
                    if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                        CertificateLoader.create(
                                ConfiguracaoInfoPessoaisEndereco01Activity.this).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (cepResponse != null) {
                        try {
                            statusOk = cepResponse.getInt("Status") == 0;

                            if (statusOk) {
                                // If any of the four LocalCEP fields holds the literal text "null"
                                // (any case), the found address is discarded. For example,
                                // Logradouro "NULL" routes to goToManualAddress with only the CEP.
                                if (!cepResponse.getJSONObject("LocalCEP").getString("Uf").equalsIgnoreCase("null")
                                        && !cepResponse.getJSONObject("LocalCEP").getString("Municipio").equalsIgnoreCase("null")
                                        && !cepResponse.getJSONObject("LocalCEP").getString("Bairro").equalsIgnoreCase("null")
                                        && !cepResponse.getJSONObject("LocalCEP").getString("Logradouro").equalsIgnoreCase("null")) {

                                    analytics.logEvent("PROSSEGUIU_COM_CEP_LOCALIZADO", null);
                                    // The LocalCEP object is passed on as its JSON string.
                                    goToNextStep(cep, cepResponse.getString("LocalCEP"));
                                } else {
                                    analytics.logEvent("PROSSEGUIU_SEM_CEP_LOCALIZADO", null);
                                    goToManualAddress(cep);
                                }
                            } else {
                                // On a non-zero status, blocking codes show an error dialog and
                                // keep the user here. Any other code falls through to manual
                                // entry.
                                if (DialogHelper.isBlockingCode(cepResponse.getInt("Status"))) {
                                    String mensagem = cepResponse.getString("Mensagem");
                                    // ErroId is optional in the response, and -1 marks it as
                                    // absent.
                                    int errorId = cepResponse.has("ErroId") ? cepResponse.getInt("ErroId") : -1;
                                    DialogHelper.showErrorWithIcon(ConfiguracaoInfoPessoaisEndereco01Activity.this, cepResponse.getInt("Status"), mensagem, errorId);
                                } else {
                                    goToManualAddress(cep);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("ConfiguraçaoEndereco", e.getMessage());
                        }
                    } else {
                        goToManualAddress(cep);
                    }
                } catch (Exception e) {
                    Log.e("ConfiguraçaoEndereco", "sucesso: ", e);
                }
            }

            @Override
            public void onTaskStart() {
                // Paired with closeProgress, which dismisses this dialog and therefore relies on
                // onTaskStart having run.
                progressDialog = ProgressDialog.show(ConfiguracaoInfoPessoaisEndereco01Activity.this, "", "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
            }
        }).execute(new Void[0]);
    }

    /**
     * Forwards with a null address, so the next step receives only the CEP.
     */
    private void goToManualAddress(String cep) {
        try {
            if (false) {
                throw (JSONException) null;
            }
            goToNextStep(cep, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches route the same way and differ only in the ResultConsultaCEP extra. Callback
     * mode starts the next step for result 2. In the registration flow it is started for result
     * 32772 with the flag, and otherwise it is started plainly.
     */
    private void goToNextStep(String cep, String enderecoRetornoWS) {
        Intent intent = new Intent("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_02");
        intent.putExtra("CEP", cep);

        if (enderecoRetornoWS != null) {//Endereço for encontrado no WS
            intent.putExtra("ResultConsultaCEP", enderecoRetornoWS);
            if (callbackActivity != null) {
                intent.putExtra("CALLBACK_ACTIVITY", "CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01");
                startActivityForResult(intent, 2);
            } else {
                if (inEsteiraCadastro) {
                    intent.putExtra("esteiraCadastro", inEsteiraCadastro);
                    startActivityForResult(intent, 32772);
                } else {
                    startActivity(intent);
                }
                ActivityHelper.applyTransition(this);
            }
        } else {//Não foi possível encontrar um endereço no WS
            if (callbackActivity != null) {
                intent.putExtra("CALLBACK_ACTIVITY", "CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01");
                startActivityForResult(intent, 2);
            } else {
                if (inEsteiraCadastro) {
                    intent.putExtra("esteiraCadastro", inEsteiraCadastro);
                    startActivityForResult(intent, 32772);
                } else {
                    startActivity(intent);
                }
                ActivityHelper.applyTransition(this);
            }
        }
    }

    /**
     * A 32772 result is always relayed to this screen's caller, but this screen closes only on
     * cancel. A result for request 2 matters only when it is a cancel, which is then propagated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32772) {
            setResult(resultCode, data);
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Callback mode reports result 1 and the registration flow reports 99. Outside both, no result
     * is set before going back.
     */
    @Override
    public void onBackPressed() {
        analytics.logEvent("CADASTRO_ENDERECO_OPERADOR_CANCELOU", null);

        if (callbackActivity != null) {
            setResult(1);
            super.onBackPressed();
            finish();
        } else {
            if (inEsteiraCadastro) {
                setResult(99);
            }
            super.onBackPressed();
            ActivityHelper.transitionBack(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            analytics.logEvent("COMPLETAR_ENDERECO_AVANÇAR", null);
            if (validateCep())
                fetchCepAddress();
        }
    }

    /**
     * Setup errors are only logged as a warning, so the screen still shows even if a step failed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_info_pessoais_endereco_01);
        try {
            readConfigTokens();
            analytics = FirebaseAnalytics.getInstance(this);
            logger = AppEventsLogger.newLogger(this);
            // Must precede initViews, which uses the views bound in setupToolbar.
            setupToolbar();
            initViews();
            analytics.logEvent("SOLICITOU_CEP", null);
        } catch (Exception e) {
            Log.w("ConfiguraçaoEndereco", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same event and bundle are sent to both analytics SDKs on every resume, not only the
        // first.
        analytics.logEvent("INCICOU_CADASTRO_DE_ENDERECO", params);
        logger.logEvent("INCICOU_CADASTRO_DE_ENDERECO", params);
    }

    /**
     * Rejects empty or whitespace-only input, then anything shorter than the 9 masked characters.
     * For example, "01234-56" has length 8 and fails. Both failures log the same event and return
     * false without touching cep.
     */
    public boolean validateCep() {
        if (cepField.getText().toString().trim().equals("")) {
            cepField.setError("CEP obrigatório");
            focusWithSoftInput(cepField);
            analytics.logEvent("CADASTRO_ENDERECO_CEP_OBRIGATORIO", params);
            return false;
        }
        if (cepField.getText().length() < 9) {
            cepField.setError("CEP inválido");
            focusWithSoftInput(cepField);
            analytics.logEvent("CADASTRO_ENDERECO_CEP_OBRIGATORIO", params);
            return false;
        }

        // Hyphens and dots are stripped so the lookup receives only digits.
        this.cep = cepField.getText().toString().replace("-", "").replace(".", "");
        return true;
    }

}
