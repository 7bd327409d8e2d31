/*
 * Lets a user enter a phone number, or an e-mail address when the switch is on. The field is
 * masked as (XX)XXXXX-XXXX while digits are typed, and the code asks the server whether an account
 * already exists. verifyPhone sends the normalized value and keeps the reply in instance fields,
 * which onSuccess uses to go to login, to sign-up or to the blocked-account screen. Text changes
 * and delete-key events reshape the mask in place. A flag in the default preferences makes the
 * tutorial open only on the first launch.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where a user enters a phone number to check whether an account already exists. The
 * TransactionCallback methods carry the result of verifyPhone() from execute() into onSuccess()
 * through the fields below.
 */
public class VerificarCadastroActivity extends AppCompatActivity implements View.OnClickListener, TransactionCallback, View.OnKeyListener, TextWatcher {


    /**
     * Analytics parameters for the VERIFICOU_CADASTRO event; onSuccess fills in login_liberado
     * before logging it.
     */
    private Bundle eventParams = new Bundle();

    private Button advanceButton;
    private Button createAccountButton;

    private EditText phoneField;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger eventLogger;

    /**
     * These fields hold the last server reply. onSuccess() reads them, so they must be set by
     * verifyPhone() before that callback runs.
     */
    private boolean success = true;
    private int status = -1;
    private int errorId = -1;
    private String errorMessage;
    private JSONObject response;
    private String message;

    private void setupListeners() {
        advanceButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);

        phoneField.addTextChangedListener(this);
        phoneField.setOnKeyListener(this);

        // The input-type switch is visible only while the phone field has focus.
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.select_input_type).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.select_input_type).setVisibility(View.GONE);
                }
            }
        });

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logged on every creation of the screen, because setupListeners runs from onCreate.
        firebaseAnalytics.logEvent("TELA_VERIFICA_CADASTRO", null);

        eventLogger = AppEventsLogger.newLogger(this);

    }

    private void findViews() {
        advanceButton = findViewById(R.id.verifica_cad_btn_avancar);
        createAccountButton = findViewById(R.id.verifica_cad_btn_criar_conta);

        phoneField = findViewById(R.id.verifica_cad_ed_telefone);
    }

    private void verifyPhone() throws Exception {

        try {

            JSONObject body = new JSONObject();
            // Starts from the unmasked text; the branches below normalize it further.
            String email = TextMasks.unmask(phoneField.getText().toString());

            // Strips every non-digit left by the (XX)XXXXX-XXXX mask from a phone number. From
            // text containing "@", an e-mail, only the mask's characters and spaces are taken out,
            // so its letters and dots stay.
            if (!email.contains("@")) {
                email = email.replaceAll("[^0-9]", "");

                if (email.length() > 11) {
                    // Keeps only the last 11 digits, which drops a leading country code; for
                    // example, "5511999999999" becomes "11999999999".
                    email = email.substring(email.length()-11);
                }
            } else {
                email = phoneField.getText().toString().replaceAll("[() -]", "");
            }

            // An all-digit value gets the +55 prefix, so "11999999999" is sent as
            // "+5511999999999". An e-mail value is sent without a prefix.
            body.put("Telefone", TextUtils.isDigitsOnly(email)? "+55" + email: email);

            // Runs before the request so that the HTTP call can use the loaded certificates.
            CertificateLoader.init(this);

            String result = HttpRequests.post(AppUtils.VERIFY_REGISTRATION_URL, body.toString());

            response = new JSONObject(result);

            // getString and getInt throw JSONException when a key is missing; that exception
            // reaches execute through the rethrow below.
            message = response.getString("Mensagem");
            status = response.getInt("Status");
            // Only Status 0 counts as success. Any other value makes onSuccess() show the
            // server's Mensagem instead.
            success = status == 0;
            errorId = response.getInt("ErroId");

        } catch (Exception e) {
            Log.e("VerificarCadastro", "VerificarCadastro: ", e);
            // The rethrow keeps the original exception, so the caller's instanceof checks in
            // execute() see its real type.
            throw e;
        }

    }

    private void setupInputTypeSwitch(EditText editText) {

        // The switch sits inside the select_input_type container, so this must run after
        // setContentView.
        final Switch mSwitch = (Switch) findViewById(R.id.select_input_type).findViewById(R.id.sw_input_type);

        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                // Checked means e-mail entry with the full text keyboard; unchecked means the
                // numeric keyboard for phone numbers.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        });

    }

    @Override
    public void closeProgress() {
        // The dialog is only created in onTaskStart, so this must run after it.
        progressDialog.dismiss();
    }

    @Override
    public void onError() {

        // errorMessage is set only for IOExceptions in execute. Any other failure leads to the
        // generic message.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastHelper.show(this, "Erro ao verificar cadastro: " + errorMessage);
        } else {
            ToastHelper.show(this, "Erro ao verificar cadastro");
        }

    }

    @Override
    public void execute() {
        // Resets the reply fields before each attempt, so an earlier reply is never mistaken for
        // this one.
        success = false;
        message = null;
        errorMessage = null;
        try {
            verifyPhone();
        } catch (Exception e) {

            // Only I/O failures keep their message for onError; JSON and other failures are
            // dropped here and end as the generic error.
            if (e instanceof IOException) {
                errorMessage = e.getMessage();

                if (e instanceof SSLPeerUnverifiedException) {
                    // A server certificate that failed verification triggers a certificate
                    // refresh, so a later attempt can load fresh certificates.
                    CertificateLoader.create(this).refresh();
                }

            }

        }

    }

    @Override
    public void onSuccess() {

        try {

            if (success) {

                SessionManager sessionManager = new SessionManager(this);

                // Throws JSONException when the key is missing; that case falls into the catch
                // below and shows the generic toast.
                boolean loginReleased = response.getBoolean("LoginLiberado");

                eventParams.putString("login_liberado", String.valueOf(loginReleased));

                firebaseAnalytics.logEvent("VERIFICOU_CADASTRO", eventParams);
                eventLogger.logEvent("VERIFICOU_CADASTRO", eventParams);

                if (loginReleased) {

                    SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
                    editor.putString("CfgTelefoneEmail", phoneField.getText().toString());
                    // The preference key is the session's CfgToken value, and the value "1" is
                    // stored under it.
                    editor.putString(sessionManager.getTokensMap().get("CfgToken"), "1");
                    editor.apply();

                    // CLEAR_TOP with NEW_TASK opens login as the top of the task; finish then
                    // removes this screen.
                    startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();

                } else {

                    SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
                    // The same raw masked text is saved under both keys for use by the sign-up
                    // flow.
                    editor.putString("CfgNumeroTelefone", phoneField.getText().toString());
                    editor.putString("CfgTelefoneEmail", phoneField.getText().toString());
                    editor.apply();

                    // ErroId 199 opens the blocked-account screen instead of the sign-up
                    // flow.
                    if (errorId == 199) {
                        DialogHelper.openBlockedAccountScreen(this, getString(R.string.conta_bloqueada_msg), AppUtils.ViewMode.ACCOUNT_BLOCKED);
                    } else {
                        // Opens sign-up through an intent action rather than a class. The extras
                        // tell that flow it came from account verification, with login and editing
                        // turned off.
                        startActivity(new Intent("CELCOIN_CADASTRO_1").putExtra("Login", false).putExtra("HabilitaEdicao", false).putExtra("CELCOIN_VERIFICAR_CADASTRO", true));
                    }

                }

            } else if (message == null) {

                // A failure with no server message means the request itself failed, so onError
                // reports it.
                onError();
            } else {

                // The server answered with a non-zero status, and its Mensagem is shown as given.
                DialogHelper.showMessage(this, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.show(this, "Erro ao verificar cadastro");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(this, "Erro ao verificar cadastro");
        }

    }

    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }

    @Override
    public void onBackPressed() {

        // From API 16, finishAffinity closes this activity and those below it in the task. Older
        // versions move the task to the back and kill the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            finishAffinity();
        } else
        {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == advanceButton) {

            // This button goes straight to login without calling verifyPhone.
            firebaseAnalytics.logEvent("JA_TENHO_CADASTRO", null);

            // Without Wi-Fi or mobile data the click does nothing.
            if (ConnectionHelper.isWifiConnected(this) || ConnectionHelper.isMobileConnected(this)) {
                startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                return;
            }

        } else if (view == createAccountButton) {

            firebaseAnalytics.logEvent("INICIOU_CADASTRO", null);

            // Starts sign-up with Login set to true, unlike the route taken after verification.
            startActivity(new Intent("CELCOIN_CADASTRO_1").putExtra("Login", true));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verifica_cadastro);
        findViews();
        setupListeners();

        // Runs after findViews, since it needs the phone field.
        setupInputTypeSwitch(phoneField);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        // The flag is written before the tutorial opens, so the tutorial is shown only on the
        // first launch.
        if (!previouslyStarted) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            edit.apply();
            startActivity(new Intent("CELCOIN_TUTORIAL"));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            // Releases the references this activity holds once the framework has destroyed it.
            advanceButton = null;
            phoneField = null;
            progressDialog = null;
            firebaseAnalytics = null;
            eventLogger = null;
            eventParams = null;
            response = null;

        } catch (Exception e) {
            Log.e("VerificarCadastro", "onDestroy: ", e);
        }

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Acts only when delete is pressed on a 13-character value. It rebuilds the dash four
        // characters from the end, so "(11)99999-999" becomes "(11)9999-9999".
        if(i == KeyEvent.KEYCODE_DEL) {
            if(phoneField.length()==13) {
                String phone = phoneField.getText().toString().replace("-", "");
                String lastFourDigits = "";     //extract last four digits
                if (phone.length() > 4) {
                    lastFourDigits = phone.substring(phone.length() - 4);
                }
                else {
                    lastFourDigits = phone.substring(Math.max(phone.length() - 4, 0));
                }
                String firstThreeDigits =
                        phone.substring(0, phone.length() - 4);
                String phonefull = firstThreeDigits.replace("-", "") + "-" + lastFourDigits;
                phoneField.setText("" + phonefull);
                android.text.Selection.setSelection(phoneField.getText(), phoneField.getText().length());
            }
        }

        // Returning false lets the delete key's default handling run afterwards.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Only insertions are handled, so deletions never re-insert mask characters.
        if (count > 0) {
            // Applies the (XX)XXXXX-XXXX mask as digits are typed
            int end = s.toString().length() - 1;
            String stringFromSender = s.toString();
            String digitMask = stringFromSender.charAt(end)+"";
            switch (end){
                // The first digit gets "(" in front of it, so "1" becomes "(1".
                case 0:
                    this.phoneField.setText("");
                    String unmaskedDigits = removeLastCharacter(stringFromSender);
                    this.phoneField.setText(unmaskedDigits+"("+digitMask);
                    android.text.Selection.setSelection(this.phoneField.getText(), this.phoneField.getText().length());
                    break;
                // The fourth character gets ")" before it, so "(119" becomes "(11)9".
                case 3:
                    this.phoneField.setText("");
                    unmaskedDigits = removeLastCharacter(stringFromSender);
                    this.phoneField.setText(unmaskedDigits+")"+digitMask);
                    android.text.Selection.setSelection(this.phoneField.getText(), this.phoneField.getText().length());
                    break;
                // The ninth character gets "-" before it, so "(11)99999" becomes "(11)9999-9".
                case 8:
                    this.phoneField.setText("");
                    unmaskedDigits = removeLastCharacter(stringFromSender);
                    this.phoneField.setText(unmaskedDigits+"-"+digitMask);
                    android.text.Selection.setSelection(this.phoneField.getText(), this.phoneField.getText().length());
                    break;
                // A fourteenth character means an 11-digit number, so the dash moves to four
                // characters from the end: "(11)9999-99999" becomes "(11)99999-9999".
                case 13:
                    String mascara = this.phoneField.getText().toString();
                    try {
                        String lastFourDigits = "";     //extrai ultimos quatro dígitos
                        lastFourDigits = mascara.substring(Math.max(mascara.length() - 4, 0));
                        String firstThreeDigits =
                                mascara.substring(0,mascara.length()-4);
                        String phonefull = firstThreeDigits.replace("-", "")+"-"+lastFourDigits;
                        // The listener is detached around setText so the reformatted text does not
                        // run this method again.
                        this.phoneField.removeTextChangedListener(this);
                        this.phoneField.setText(phonefull);
                        this.phoneField.addTextChangedListener(this);
                        android.text.Selection.setSelection(this.phoneField.getText(), this.phoneField.getText().length());
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    }

    public String removeLastCharacter(String str) {
        String result = str;
        // An empty string is returned unchanged. Otherwise the last character is removed, so "(1"
        // becomes "(".
        if (str.length() > 0) {
            result = str.substring(0, str.length() - 1);
        }
        return result;
    }
}
