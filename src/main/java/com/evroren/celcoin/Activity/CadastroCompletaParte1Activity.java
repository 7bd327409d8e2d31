/*
 * Completes the first registration step: the user enters name, e-mail and an optional referral
 * code, some of which the launching Intent may prefill and lock. The Avancar button checks
 * connectivity and validateFields, then starts a TransactionTask. execute posts the data to
 * URL_COMPLETA_CADASTRO and keeps the parsed reply in response. onSuccess reads that reply on the
 * UI thread; on Status 0 it saves the data in the SessionManager registration user and starts part
 * 2 for a result, and it passes part 2's result on as its own.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class CadastroCompletaParte1Activity  extends BaseActivity {

    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout promoCodeLayout;
    private TextInputLayout referrerNameLayout;
    private ProgressDialog progressDialog;
    /**
     * Cleared at the start of every send and written on the worker thread, so onSuccess never sees
     * a reply left over from an earlier attempt.
     */
    private JSONObject response;
    private RadioGroup indicouRadioGroup;
    private LinearLayout promoLayout;
    private EditText nameInput;
    private Button btnAvancar;
    private EditText referralCodeInput;
    private EditText emailInput;
    private EditText referrerNameInput;
    private FirebaseAnalytics analytics;
    private Bundle analyticsParams = new Bundle();

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private void focusView(View view) {

        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs on every name edit. The text is trimmed first, so "   " counts as empty. The error goes
     * on the EditText, but only the TextInputLayout error is cleared.
     */
    private boolean validateName() {

        if (this.nameInput.getText().toString().trim().isEmpty()) {
            this.nameInput.setError(this.getString(R.string.cadastro_parte_1_nome_obrigatorio));
            focusView(this.nameInput);

            return false;
        } else {
            this.nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void initViews() {

        getSupportActionBar().setTitle(getString(R.string.cadastro_parte_1_toolbar_titulo));

        this.btnAvancar.setOnClickListener(this);

        // Prefill runs before the watchers are attached, so filling the name from extras does not
        // trigger validateName and show an error at once.
        prefillFromExtras();

        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                validateName();
            }
        });
        this.referralCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the referral code or e-mail clears that field's layout error right
                // away, without validating again.
                promoCodeLayout.setErrorEnabled(false);
            }
        });
        this.emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setErrorEnabled(false);
            }
        });
    }

    private void bindViews() {

        this.btnAvancar = (Button) findViewById(R.id.cadastro_completar_btn_avancar);
        this.nameInput = (EditText) findViewById(R.id.cadastro_completar_ed_nome);
        this.referralCodeInput = (EditText) findViewById(R.id.cadastro_completar_ed_codigo_Identificador_Indicacao);
        this.referrerNameInput = (EditText) findViewById(R.id.cadastro_completar_ed_nome_indicacao);
        this.emailInput = (EditText) findViewById(R.id.cadastro_completar_ed_email);
        this.promoLayout =(LinearLayout) findViewById(R.id.ll_cadastro_completar_codigo_promocional);
        this.nameLayout = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_nome);
        this.emailLayout = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_email);
        this.promoCodeLayout = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_codigo_promocional);
        this.referrerNameLayout = (TextInputLayout) findViewById(R.id.input_layout_cadastro_completar_ed_nome_indicacao);
        this.indicouRadioGroup = (RadioGroup) findViewById(R.id.rg_Indicou);
        // analytics is obtained here rather than in initViews, so the CADASTROU_EMAIL log in
        // onSuccess depends on bindViews having finished.
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Builds {AuthenticationToken:{Token, AccessToken}, Nome, TipoCadastro:1} and adds optional
     * fields. Nome is trimmed, so "  Ana Souza " is sent as "Ana Souza".
     */
    private void sendRegistration() {
        this.response = null;
        try {
            JSONObject authenticationToken = new JSONObject();
            JSONObject entrada = new JSONObject();
            // The token is stored as a string and parsed to an int. A non-numeric value throws,
            // the catch only logs, and response stays null.
            String token = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");

            authenticationToken.put("Token", Integer.parseInt(token));
            authenticationToken.put("AccessToken", accessToken);

            entrada.put("AuthenticationToken", authenticationToken);
            entrada.put("Nome", this.nameInput.getText().toString().trim());
            entrada.put("TipoCadastro", 1);

            // A code prefilled from extras disables this field, so such a code is left out of the
            // request even though saveUserData still stores it.
            if (this.referralCodeInput.isEnabled() && !this.referralCodeInput.getText().toString().isEmpty()) {
                entrada.put("CodigoIdentificadorIndicacao", this.referralCodeInput.getText().toString());
            }

            if (!this.emailInput.getText().toString().isEmpty()) {
                entrada.put("Email", this.emailInput.getText().toString());
            }

            CertificateLoader.reportSavedList(this);

            String sent = HttpRequests.httpPostSimple(AppUtils.URL_COMPLETA_CADASTRO, entrada.toString());

            // Read later by onSuccess on the UI thread. If the post failed, it stays null and
            // onSuccess shows the error message.
            this.response = new JSONObject(sent);
        } catch (Exception e) {
            // An SSL peer failure triggers a certificate refresh before logging; other failures
            // are only written to Log.e, not to Crashlytics.
            if (e instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(this).refresh();
            Log.e("CompletarCadastroParte1", e.getMessage());
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time: empty
     * name, one-word name, empty e-mail, then the e-mail pattern. Example: "Ana" splits into 1
     * part and gets the surname error; "Ana Souza" splits into 2 and passes. Any exception makes
     * it return false.
     */
    private boolean validateFields() {
        try {
            if (TextUtils.isEmpty(this.nameInput.getText())) {
                this.nameInput.setError(getString(R.string.cadastro_parte_1_nome_obrigatorio));
                focusView(this.nameInput);

                return false;
            }

            if (!TextUtils.isEmpty(this.nameInput.getText()) &&
                    this.nameInput.getText().toString().split(" ").length == 1) {
                this.nameInput.setError(getString(R.string.cadastro_parte_1_sobrenome_obrigatorio));
                focusView(this.nameInput);

                return false;
            }

            if (TextUtils.isEmpty(this.emailInput.getText())) {
                this.emailInput.setError(getString(R.string.cadastro_parte_1_email_obrigatorio));
                focusView(this.emailInput);

                return false;
            }

            if (!this.emailInput.getText().toString().isEmpty() &&
                    !Patterns.EMAIL_ADDRESS.matcher(this.emailInput.getText().toString()).matches()) {
                this.emailInput.setError(getString(R.string.cadastro_parte_1_email_invalido));
                focusView(this.emailInput);

                return false;
            }

            return true;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

        return false;
    }


    /**
     * A literal "null" string is treated the same as a missing extra. A prefilled e-mail is
     * locked. A prefilled referral code is locked and replaces the radio question with the promo
     * layout. A referrer name shows the name field and hides the code field.
     */
    private void prefillFromExtras() {

        Bundle b = getIntent().getExtras();

        if (b != null) {

            this.nameInput.setText(b.getString("Nome"));
            String email = b.getString("Email");

            if (email != null && !email.equals("null") && !TextUtils.isEmpty(email)) {

                this.emailInput.setText(email);
                this.emailInput.setEnabled(false);
            }

            String cod_indicacao = b.getString("CodigoIdentificadorIndicacao");

            if (cod_indicacao != null && !cod_indicacao.equals("null")) {

                this.referralCodeInput.setText(cod_indicacao);
                this.referralCodeInput.setEnabled(false);
                this.referralCodeInput.setFocusable(false);
                this.indicouRadioGroup.setVisibility(View.GONE);
                this.promoLayout.setVisibility(View.VISIBLE);
            }

            String nome_indicacao = b.getString("NomeIndicacao");

            if (nome_indicacao != null && !nome_indicacao.equals("null")) {

                this.referrerNameLayout.setVisibility(View.VISIBLE);
                this.promoCodeLayout.setVisibility(View.GONE);
                this.referrerNameInput.setText(nome_indicacao);
                this.referrerNameInput.setEnabled(false);
                this.referrerNameInput.setFocusable(false);
                this.indicouRadioGroup.setVisibility(View.GONE);
            }

            boolean pedeCPF = b.getBoolean("PedeDocumento", true);
            boolean pedeSellerId = b.getBoolean("necessitaSellerId", false);
        }

    }

    /**
     * Stores the name untrimmed, unlike sendRegistration. Basic data counts as filled only when
     * both name and e-mail are non-empty, and the registration is always marked as not completed.
     */
    public void saveUserData() {
        try {
            SessionManager.getCadastroUsuario().setNome(this.nameInput.getText().toString());

            if (!this.emailInput.getText().toString().isEmpty()) {
                SessionManager.getCadastroUsuario().setEmail(this.emailInput.getText().toString());
            }

            if (!this.referralCodeInput.getText().toString().isEmpty()) {
                SessionManager.getCadastroUsuario().setCodigoIndicacao(this.referralCodeInput.getText().toString());
            }

            if (!TextUtils.isEmpty(this.nameInput.getText()) &&
                    !TextUtils.isEmpty(this.emailInput.getText())) {
                SessionManager.getCadastroUsuario().setDadosBasicosPreenchidos(true);
            }

            SessionManager.getCadastroUsuario().setCompleted(false);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("CompletarCadastroParte1", e.getMessage());
        }
    }

    @Override
    public void closeProgress() {

        // Relies on onTaskStart having created the dialog earlier.
        this.progressDialog.dismiss();
    }

    @Override
    public void onError() {

        ToastHelper.show(this, this.getString(R.string.cadastro_erro));
    }

    @Override
    public void execute() {

        try {
            this.sendRegistration();
        } catch (Exception ex) {
            if(ex instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(this).refresh();

            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public void onSuccess() {

        try {

            // A null reply means sendRegistration failed, so onSuccess shows the generic error
            // toast instead of reading fields.
            if (this.response == null) {
                onError();
                return;
            }

            int statusCode = this.response.getInt("Status");
            boolean success = statusCode == 0;

            String message = this.response.getString("Mensagem");

            if (success) {

                this.analytics.logEvent("CADASTROU_EMAIL", this.analyticsParams);
                this.saveUserData();

                   // Part 2 gets a copy of this activity's extras. Its result comes back through
                   // onActivityResult.
                   startActivityForResult(
                        new Intent(
                                "CELCOIN_CADASTRO_COMPLETA_PARTE2")
                                .putExtras(getIntent().getExtras()),32772
                    );

                ToastHelper.show(this, this.getString(R.string.cadastro_sucesso));
            } else {

                int errorId = -1;

                // ErroId is optional, and -1 is passed when the server leaves it out.
                if (this.response.has("ErroId")) {
                    errorId = this.response.getInt("ErroId");
                }

                DialogHelper.showErrorWithIcon(this, statusCode, message, errorId);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onTaskStart() {

        this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.cadastro_aguarde));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Passes on part 2's result whatever the request code. Only RESULT_CANCELED also closes
        // this screen; other results leave it open.
        this.setResult(resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // 99 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a back
        // press from part 2's results.
        setResult(99);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v == this.btnAvancar) {
            if (ConnectionHelper.isNetworkConnected(this) || ConnectionHelper.promptEnableWifi(this)) {
                // Validation runs only after the connectivity check passes, so offline taps that
                // decline Wi-Fi show no field errors.
                if (validateFields()) {
                    new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_completa_parte_1);

        try {
            this.bindViews();
            this.initViews();

            // Set after view setup; if that setup throws, this is skipped and CADASTROU_EMAIL is
            // logged without the Tela entry.
            this.analyticsParams.putString("Tela", "Cadastrar Email");
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.w("CompletarCadastroParte1", e.getMessage());
        }
    }

    /**
     * "Yes" shows the promo layout. "No" hides it and clears the code, so sendRegistration and
     * saveUserData see it empty and leave it out.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.rb_indicou:
                if (checked)
                    this.promoLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.rb_naoIndicou:
                if (checked){
                    this.promoLayout.setVisibility(View.GONE);
                    this.referralCodeInput.setText(null);
                }

                break;
        }
    }

}
