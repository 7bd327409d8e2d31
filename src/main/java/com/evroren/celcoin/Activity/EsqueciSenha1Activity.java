/*
 * Collects a login (e-mail, CPF or another login) for password recovery, checks its format,
 * requests a recovery token and routes to the next step. onClick checks connectivity and
 * validateInput, then starts a TransactionTask that receives this activity as its
 * TransactionCallback. Its execute runs requestSms, which leaves requestOk, mensagem and
 * securityCheckType for onSuccess to choose between showing the message and opening the SMS token
 * screen. The field is prefilled from the CfgConfigGeral preferences, either when the intent
 * carries the Login flag or when CfgFromConfig is set; that same preference decides where back
 * leads and is cleared on leaving.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.TokenRequest;
import app.session.DialogHelper;
import app.session.AnalyticsTracker;
import app.session.CertificateLoader;
import app.network.ConnectionHelper;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;

import java.util.Calendar;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * First step in the password recovery workflow where customers provide personal info.
 */
public class EsqueciSenha1Activity extends BaseToolbarActivity implements View.OnClickListener, TransactionCallback {

    private EditText loginInput;
    private Button avancarButton;
    private TextView tituloText;
    private boolean smsSent = false;
    /**
     * Result of the last token request (true only for Status 0); starts true, but requestSms sets
     * it false before each call.
     */
    private boolean requestOk = true;
    /**
     * Message onSuccess shows when requestOk is false; initViews sets a default, and requestSms
     * replaces it with the server's Mensagem.
     */
    private String mensagem = null;
    private String loginValue;
    /**
     * Server value read by onSuccess: above 0 sends the SMS screen's success to the STWO step,
     * otherwise to step 3; -1 until a response is parsed.
     */
    private int securityCheckType = -1;
    /**
     * Opened in loadSavedLogin, which initViews calls, so onCreate's later reads and onBackPressed
     * rely on initViews having run.
     */
    SharedPreferences prefs;

    /**
     * Indicates whether email is in a valid format.
     */
    private boolean isValidEmail(String target) {

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Sets the default error message, the toolbar, the listeners and the saved login.
     */
    private void initViews() {

        // Default shown when requestSms fails before reading the server's message.
        this.mensagem = getString(R.string.esqueci_senha_erro_efetua_cadastro);

        setupToolbar();
        setupListeners();
        loadSavedLogin();

        // Runs after setupListeners, so this colour overrides the black set there.
        TextView letrasValue = (TextView) findViewById(R.id.txt_alfanumerico);
        letrasValue.setTextColor(getResources().getColor(R.color.colorPrimaryTextview));
    }

    /**
     * Retrieves the UI components of the Activity.
     */
    private void bindViews() {

        this.avancarButton = (Button) findViewById(R.id.esqueci_senha1_btn_avancar);
        this.loginInput = (EditText) findViewById(R.id.esqueci_senha1_edt_telefone);
        this.tituloText = (TextView) findViewById(R.id.esqueci_senha1_txt_titulo_1);
    }

    private void loadSavedLogin() {
        prefs = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

        Bundle extra = getIntent().getExtras();
        // The Login extra asks for a prefill; if no login is saved, the keyboard is opened
        // instead.
        if (extra != null && extra.getBoolean("Login", false)) {
            this.loginValue = prefs.getString("CfgLogin", "");

            if (!this.loginValue.toString().isEmpty()) {
                loginInput.setText(this.loginValue);

                tituloText.setText(getString(R.string.esqueci_senha_titulo_1_confirme_login));
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        // user came from ConfiguracaoActivity
        if (prefs.getString("CfgFromConfig", "false").equalsIgnoreCase("true")) {
            this.loginValue = prefs.getString("CfgLogin", "");

            loginInput.setText(this.loginValue);
            tituloText.setText(getString(R.string.esqueci_senha_titulo_1_confirme_login));

            // Locked so the saved login is used as is on this path; onCreate re-enables the field
            // when the saved value cannot be turned into a login.
            loginInput.setEnabled(false);
        } else {
            // show the keyboard for typing the login
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Attaches listeners to the UI components.
     */
    private void setupListeners() {

        this.avancarButton.setOnClickListener(this);

        // Formats typing with the CPF pattern 999.999.999-99; validateInput passes the text
        // through TextMasks.stripFormatting before checking digits.
        loginInput.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", loginInput));

        loginInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The input-type switch is visible only while the login field has focus.
                if (hasFocus) {
                    findViewById(R.id.select_input_type).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.select_input_type).setVisibility(View.GONE);
                }
            }
        });

        TextView letrasValue = (TextView) findViewById(R.id.txt_alfanumerico);
        letrasValue.setTextColor(getResources().getColor(R.color.black));

        setupInputTypeSwitch(loginInput);
    }

    private void setupToolbar() {

        getSupportActionBar().setTitle(getString(R.string.esqueci_senha_toolbar));

    }

    @Override
    public void onTaskStart() {

    }

    /**
     * Triggers SMS request to the password API.
     */
    private void requestSms() {

        try {
            // Set to false first, so a request that throws leaves requestOk false and onSuccess
            // shows the default message instead of moving on.
            this.requestOk = false;
            // Token type 4 is also passed as "TipoToken" to the SMS screen in onSuccess; both
            // must match.
            JSONObject jsonObject = TokenRequest.requestTokenOfType(EsqueciSenha1Activity.this, loginInput.getText().toString(), 4);

            // A missing key makes getString or getInt throw into the catch below, leaving
            // requestOk false so onSuccess shows mensagem.
            mensagem = jsonObject.getString("Mensagem");
            requestOk = jsonObject.getInt("Status") == 0;
            securityCheckType = jsonObject.getInt("SecurityCheckType");

            SharedPreferences settings = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // saves the user entered login for later auto-filling forms
            editor.putString("CfgLogin", loginInput.getText().toString());
            editor.commit();
        } catch (Exception ex) {
            Log.e("EsqueciSenha1", "RequisitarSMS: ", ex);
        }
    }

    /**
     * Validates the login field as e-mail, CPF or other login.
     *
     * @return true if the validation passes plus displays error messages if not.
     */
    private boolean validateInput() {

        boolean bPassou = false;

        try {
            // The branch is chosen by content: text with @ is checked as an e-mail, text that is
            // all digits after stripping is checked as a CPF, and anything else passes only with
            // at least 10 characters, so a 9-character login such as abcdefghi gets the login
            // toast.
            if (loginInput.getText().toString().contains("@")) {

                bPassou = true;

                if (!isValidEmail(loginInput.getText().toString())) {
                    bPassou = false;

                    ToastHelper.showMessage(this, "Endereço de e-mail inválido");
                }
            } else if (TextUtils.isDigitsOnly(TextMasks.stripFormatting(loginInput.getText().toString()))) {
                bPassou = true;

                if (!DocumentValidator.isValidCpf(TextMasks.stripFormatting(loginInput.getText().toString()))) {
                    bPassou = false;

                    ToastHelper.showMessage(EsqueciSenha1Activity.this, getString(R.string.esqueci_senha_valida_campo_cpf_invalido));
                }
            } else {
                if (loginInput.getText().toString().length() >= 10) {
                    bPassou = true;
                } else {
                    ToastHelper.showMessage(EsqueciSenha1Activity.this, getString(R.string.esqueci_senha_valida_campo_login_invalido));
                }
            }
        } catch (Exception e) {

        }
        return bPassou;
    }

    /**
     * Handles switch press between "numbers-only" and "keyboard" input modes.
     */
    private void setupInputTypeSwitch(EditText input) {

        View view = findViewById(R.id.select_input_type);
        Switch sw = (Switch) view.findViewById(R.id.sw_input_type);

        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked allows free text for e-mail or other logins; unchecked returns the field to
            // numeric input for a CPF.
            if (isChecked) {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
    }

    @Override
    public void onError() {

        ToastHelper.showMessage(EsqueciSenha1Activity.this, getString(R.string.esqueci_senha_alerta_erro_recuperar_senha));
    }

    @Override
    public void execute() {

        try {
            requestSms();
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(this).refresh();
            }
        }
    }

    @Override
    public void onSuccess() {
        // When requestOk is false, the server's or the default message is shown and the user stays
        // on this screen.
        if (this.requestOk) {

            AppUtils.hideProgress(this);
            if (this.smsSent) {
                SharedPreferences settings = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

                if (settings.getString("CfgSenhaSMS", null) != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("CfgSenhaSMS", null);
                    editor.apply();
                }

                long tempoInicial = Calendar.getInstance().getTimeInMillis();
                Intent intent = new Intent("CELCOIN_ESQUECI_SENHA_2").putExtra("CfgTempoInicialSMS", String.valueOf(tempoInicial));
                startActivity(intent);

            } else {
                // Opens the SMS token screen by action name, telling it which action to open on
                // success and to come back here on error.
                Intent intent = new Intent("CELCOIN_CADASTRO_SENHA_SMS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if(this.securityCheckType > 0) {
                    intent.putExtra("SuccessReturnInternt", "CELCOIN_ESQUECI_SENHA_2_STWO");
                } else {
                    intent.putExtra("SuccessReturnInternt", "CELCOIN_ESQUECI_SENHA_3");
                }

                intent.putExtra("ErrorReturnInternt", "CELCOIN_ESQUECI_SENHA_1");
                intent.putExtra("TipoToken", 4); // Esqueci a senha

                startActivity(intent);
                finish();
            }
        } else {
            DialogHelper.showSimpleDialog(this, this.mensagem);
        }

    }

    @Override
    public void closeProgress() {
    }

    @Override
    public void onBackPressed() {
        // When coming from settings the flag is cleared, so later visits to this screen don't lock
        // the login, and settings is reopened; otherwise the login screen is started without
        // finishing this one.
        if (prefs.getString("CfgFromConfig", "false").equalsIgnoreCase("true")) {
            SharedPreferences.Editor prefsEditor = this.prefs.edit();
            prefsEditor.putString("CfgFromConfig", "false");
            prefsEditor.commit();
            startActivity(new Intent(this, ConfiguracaoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            ActivityHelper.transitionBack(this);

        } else {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Handles button presses for the Activity.
     */
    @Override
    public void onClick(View view) {

        if (view == this.avancarButton) {
            AnalyticsTracker.create(this).trackRecoverPasswordContinue();

            // Proceeds if connected or if promptEnableWifi returns true; validation runs only
            // then, so its toasts are not shown offline.
            if (ConnectionHelper.isNetworkConnected(this) || ConnectionHelper.promptEnableWifi(this)) {
                if (validateInput()) {
                    View rootView = getLayoutInflater().inflate(R.layout.progress_popup, null);
                    // TransactionTask gets this activity both as context and as its
                    // TransactionCallback, along with the inflated progress popup.
                    new TransactionTask(this, this, rootView).execute();
                }
            }
        }
    }

    /**
     * Called on Activity creation and initializes all components on the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.esqueci_senha_1);

        AnalyticsTracker.create(this).trackRecoverPasswordScreen();
        try {
            bindViews();
            initViews();

            // Redoes the Login prefill with a normalised value: a non-e-mail login is reduced to
            // digits, and more than 11 digits keep the last 11 (0012345678901 becomes
            // 12345678901), while 11 or fewer are masked as a CPF if valid or cleared otherwise.
            Bundle extra = getIntent().getExtras();

            if (extra != null && extra.getBoolean("Login", false)) {
                this.loginValue = prefs.getString("CfgLogin", "");
                if (!TextUtils.isEmpty(this.loginValue)) {
                    String loginFormatado = this.loginValue;
                    if (!this.loginValue.contains("@")) {
                        loginFormatado = TextMasks.stripFormatting(loginFormatado);
                        loginFormatado = loginFormatado.replaceAll("[^0-9]", "");
                        if (loginFormatado.length() > 11) {
                            loginFormatado = loginFormatado.substring(loginFormatado.length() - 11);
                        } else {
                            if (DocumentValidator.isValidCpf(loginFormatado)) {
                                loginFormatado = TextMasks.maskCpf(loginFormatado);
                            } else {
                                loginFormatado = "";
                            }
                        }
                    }
                    loginInput.setText(loginFormatado);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
            // From settings the field stays locked only when the saved value yields a login; an
            // e-mail is kept as loadSavedLogin set it, and an empty result re-enables editing.
            if (prefs.getString("CfgFromConfig", "false").equalsIgnoreCase("true")) {
                String loginSalvo = "";

                this.loginValue = prefs.getString("CfgLogin", "");
                if (!this.loginValue.contains("@")) {
                    String loginFormatado = TextMasks.stripFormatting(this.loginValue);
                    loginFormatado = loginFormatado.replaceAll("[^0-9]", "");
                    if (loginFormatado.length() > 11) {
                        loginFormatado = loginFormatado.substring(loginFormatado.length() - 11);
                        loginSalvo = loginFormatado;
                        loginInput.setText(loginFormatado);
                        loginInput.setEnabled(false);
                    } else {
                        if (DocumentValidator.isValidCpf(loginFormatado)) {
                            loginFormatado = TextMasks.maskCpf(loginFormatado);
                            loginSalvo = loginFormatado;
                            loginInput.setText(loginFormatado);
                            loginInput.setEnabled(false);
                        }
                    }
                } else {
                    loginSalvo = this.loginValue;
                }

                if (TextUtils.isEmpty(loginSalvo)) {
                    loginInput.setEnabled(true);
                }
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            setupInputTypeSwitch(loginInput);
        } catch (Exception ex) {
            Log.e("EsqueciSenha1", "onCreate: ", ex);
        }

    }

    /**
     * Clears variables and invokes super.onDestroy() to enable garbage collection.
     */
    @Override
    protected void onDestroy() {

        try {
            avancarButton = null;
            loginInput = null;
            tituloText = null;
            prefs = null;
        } catch (Exception erro) {
            FirebaseCrashlytics.getInstance().recordException(erro);

            String error = erro.getMessage() != null ? erro.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + error);
        } finally {
            super.onDestroy();
        }

    }
}
