/*
 * Lets the user ask for a verification token, either for a typed email (token type 14) or for the
 * saved phone number by SMS, then moves on to the SMS-token entry screen. The phone number and
 * email are loaded from the CfgConfigGeral preferences when the screen starts. pendingButton
 * remembers which button started the TransactionTask, so execute sends the matching request and
 * onSuccess takes the matching branch. Each request stores the server's Mensagem and a statusOk
 * flag for onSuccess, and writes the phone and email back to preferences. On success the next
 * screen gets TipoToken 0 or 14, and this activity finishes; on failure the stored message is
 * shown in a dialog.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.CertificateLoader;
import app.model2.TokenRequest;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class CadastroTrocaEmailActivity extends BaseToolbarActivity implements View.OnClickListener, TransactionCallback, View.OnKeyListener, TextWatcher {
    private String emailAddress;
    private String numeroTelefone;
    private ProgressDialog progressDialog;
    private EditText emailEdit;
    private Button btnAvancar;
    /**
     * Written by the background request and read in onSuccess; a request that throws sets it to
     * false.
     */
    private boolean statusOk = true;
    private Button btnValidarTelefone;
    /**
     * Shown in the failure dialog when a request throws before any server message was read;
     * otherwise it holds the last Mensagem received.
     */
    private String mensagem = "Erro ao efetuar cadastro";
    private FirebaseAnalytics analytics;
    private AppEventsLogger eventLogger;
    private Bundle bundle = new Bundle();
    private SharedPreferences prefs;
    /**
     * Records which button started the current task, so execute and onSuccess take the matching
     * branch.
     */
    private Button pendingButton;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void closeProgress() {
        // Assumes onTaskStart already created the dialog.
        this.progressDialog.dismiss();
    }

    @Override
    public void execute() {
        try {
            if (this.pendingButton == this.btnAvancar) {
                requestEmailChange();
            }

            if (this.pendingButton == this.btnValidarTelefone) {
                requestSmsCode();
            }
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader certificateLoader = CertificateLoader.create(this);
                certificateLoader.refresh();
            }
            CrashlyticsLogger.logException(e);
        }
    }

    private void initViews() {
        // Both buttons share this activity's onClick, which tells them apart by reference.
        this.btnAvancar.setOnClickListener(this);
        this.btnValidarTelefone.setOnClickListener(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.eventLogger = AppEventsLogger.newLogger(this);
        this.emailEdit.addTextChangedListener(this);
        this.emailEdit.setOnKeyListener(this);
        // Must run before any request, since the SMS request uses numeroTelefone exactly as loaded
        // here.
        loadSavedContacts();
        getSupportActionBar().setTitle("E-mail");
    }

    private void bindViews() {

        this.btnAvancar = ((Button)findViewById(R.id.cadastro_troca_email_btn_avancar));
        this.btnValidarTelefone = ((Button)findViewById(R.id.cadastro_troca_email_btn_validar_telefone));
        this.emailEdit = ((EditText)findViewById(R.id.cadastro_troca_email_ed_email));
    }

    private void requestSmsCode() {
        Exception ex;
        try {
            // The phone number comes from preferences, not from any field on this screen.
            JSONObject jsonObject = TokenRequest.requestToken(this, this.numeroTelefone);
            this.mensagem = jsonObject.getString("Mensagem");
            // Only status 0 counts as success; the server message is kept in both cases.
            if (jsonObject.getInt("Status") == 0) {
                this.statusOk = true;
            } else {
                this.statusOk = false;
            }
            // The writes are skipped if the call or parsing threw, but they happen even when the
            // status is an error. commit blocks until the values are stored.
            SharedPreferences.Editor edit = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
            edit.putString("CfgNumeroTelefone", this.numeroTelefone);
            edit.putString("CfgEnderecoEmail", this.emailAddress);
            edit.commit();
        } catch (Exception e) {
            ex = e;
            this.statusOk = false;
            CrashlyticsLogger.logExceptionWithMessage(ex, "Cadastro1EmailRequisitarSMS: ");
        }
        return;
    }

    private void requestEmailChange() {
        try {
            this.emailAddress = this.emailEdit.getText().toString();
            // Type 14 is the same value onSuccess later passes as TipoToken for the email flow.
            JSONObject jsonObject = TokenRequest.requestTokenOfType(this, this.emailAddress, 14);
            this.mensagem = jsonObject.getString("Mensagem");
            this.statusOk = jsonObject.getInt("Status") == 0;
            SharedPreferences.Editor edit = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
            edit.putString("CfgNumeroTelefone", this.numeroTelefone);
            edit.putString("CfgEnderecoEmail", this.emailAddress);
            // The event is logged only when the reply parsed, whatever its status was.
            this.analytics.logEvent("SOLICITOU_EMAIL", null);
            edit.commit();
        } catch (Exception e) {
            this.statusOk = false;
            CrashlyticsLogger.logException(e);
            Log.e("Cadastro1Email", e.getMessage());
        }
    }

    /**
     * Any exception during the check counts as invalid input.
     */
    private boolean validateEmailInput() {
        try {
            if (isValidEmail(this.emailEdit.getText().toString())) {
                return true;
            }
            ToastHelper.show(this, "Endereço de e-mail inválido");
            return false;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return false;
        }
    }

    private boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onError() {
        ToastHelper.show(this, "Erro ao efetuar cadastro");
    }

    @Override
    public void onSuccess() {
        // The two branches differ only in TipoToken (0 for SMS, 14 for email); both clear the
        // stack above the target and finish this screen.
        if (this.pendingButton == this.btnValidarTelefone) {
            if (this.statusOk) {
                AppUtils.prepareSmsToken(this);
                Intent intent = new Intent("CELCOIN_CADASTRO_SENHA_SMS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3");
                intent.putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1");
                intent.putExtra("TipoToken", 0);
                startActivity(intent);
                finish();
            } else {
                DialogHelper.show(this, null, this.mensagem, "OK", -1);
            }
        }
        if (this.pendingButton == this.btnAvancar) {
            if (this.statusOk) {
                AppUtils.prepareSmsToken(this);
                Intent intent = new Intent("CELCOIN_CADASTRO_SENHA_SMS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3");
                intent.putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1");
                intent.putExtra("TipoToken", 14);
                startActivity(intent);
                finish();
                return;
            }
            DialogHelper.show(this, null, this.mensagem, "OK", -1);
        }
    }

    @Override
    public void onTaskStart() {

        this.progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }

    @Override
    public void onClick(View view) {
        if (view == this.btnAvancar) {
            // Only the email button checks connectivity and validates input; the phone button
            // starts its request directly.
            if (!ConnectionHelper.isWifiConnected(this) && !ConnectionHelper.isMobileConnected(this)) {
                return;
            }
            if (validateEmailInput()) {
                // Set before the task starts, so execute and onSuccess see the button that started
                // the current task.
                this.pendingButton = this.btnAvancar;
                new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
        if (view == this.btnValidarTelefone) {
            this.pendingButton = this.btnValidarTelefone;
            new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cadastro_troca_email);

        try {
            bindViews();

            initViews();
        }

        catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "Cadastro1Email onCreate: ");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logged on every pause, including the pause caused by opening the SMS screen and
        // finishing this one.
        this.analytics.logEvent("AGUARDOU_SMS", this.bundle);
        this.eventLogger.logEvent("AGUARDOU_SMS", this.bundle);
    }


    private void loadSavedContacts() {
        // Missing keys read as empty strings, so a phone request can go out with an empty number.
        this.prefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
        String str = "";
        this.numeroTelefone = prefs.getString("CfgNumeroTelefone", str);
        this.emailAddress = prefs.getString("CfgEnderecoEmail", str);
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false leaves every key event to the view's default handling.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean z) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
