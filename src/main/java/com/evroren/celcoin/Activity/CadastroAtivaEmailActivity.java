/*
 * Lets a registering user ask the server for a token by e-mail (btnAvancar) or by SMS
 * (btnValidarTelefone), or leave to change the e-mail (btnTrocarEmail). onCreate wires the views
 * and loads e-mail and phone from the CfgConfigGeral preferences. A token button stores itself in
 * pendingButton and starts a TransactionTask on the thread pool. The task reaches this class
 * through the TransactionCallback methods: onTaskStart opens the progress dialog that
 * closeProgress dismisses, execute does the request off the UI thread, and onSuccess reads the
 * shared success and message fields to open the token screen or show an error dialog.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.TokenRequest;
import app.session.CertificateLoader;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Registration step that asks the server for a token by e-mail or by SMS. pendingButton records
 * which button started the background task, and execute and onSuccess both branch on it.
 */
public class CadastroAtivaEmailActivity extends BaseActivity implements View.OnClickListener, TransactionCallback, View.OnKeyListener, TextWatcher {

    /**
     * Filled only by loadSavedData, so they stay null when the activity starts without extras or
     * with "Login" set to true; every request and preference write then uses those nulls.
     */
    private String email, telefone;
    private FirebaseAnalytics analytics;
    private ProgressDialog progressDialog;
    /**
     * Compared by reference against the button fields. Only the two token buttons are ever stored
     * here, so btnTrocarEmail never routes through execute or onSuccess.
     */
    private View pendingButton;
    private Button btnAvancar;
    private Button btnTrocarEmail;
    private Button btnValidarTelefone;
    private TextView emailText;
    /**
     * Nothing in this class puts values into this bundle, so the onPause events are sent with it
     * empty.
     */
    private Bundle analyticsParams = new Bundle();
    private AppEventsLogger tracker;
    /**
     * These are set only after a token request reads its response. If the request throws, success
     * is cleared and message keeps its previous value, and onSuccess acts on those.
     */
    private boolean success = true;
    private String message = "Erro ao efetuar cadastro";

    /**
     * Must run after bindViews, because it dereferences the button fields; if they were still null
     * the exception would land in the catch in onCreate.
     */
    private void initViews() {

        btnAvancar.setOnClickListener(this);
        btnTrocarEmail.setOnClickListener(this);
        btnValidarTelefone.setOnClickListener(this);

        this.analytics = FirebaseAnalytics.getInstance(this);
        this.tracker = AppEventsLogger.newLogger(this);

        getSupportActionBar().setTitle("Validar por e-mail");
    }

    private void bindViews(){

        this.btnAvancar = (Button) findViewById(R.id.cadastro_ativa_email_btn_avancar);
        this.btnTrocarEmail = (Button) findViewById(R.id.cadastro_ativa_email_btn_trocar_email);
        this.btnValidarTelefone = (Button) findViewById(R.id.cadastro_ativa_email_btn_validar_telefone);
        this.emailText = (TextView) findViewById(R.id.cadastro_ativa_email_txt);

    }

    /**
     * Runs on the worker thread through execute. Phone and e-mail are written to CfgConfigGeral
     * whatever Status the server returns. commit blocks, which is acceptable off the UI thread.
     */
    private void requestSmsToken() {
        try {
            JSONObject response = TokenRequest.requestToken(this, telefone);

            message = response.getString("Mensagem");
            success = response.getInt("Status") == 0;

            SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("CfgNumeroTelefone", telefone);
            editor.putString("CfgEnderecoEmail", email);
            this.analytics.logEvent("SOLICITOU_TOKEN_CADASTRO", null);
            editor.commit();

        } catch (Exception e) {
            success = false;
            CrashlyticsLogger.logException(e);
            Log.e("CadastroAtivaEmail", e.getMessage());
        }
    }

    /**
     * Uses token type 14, the same number onSuccess puts in TipoToken for the e-mail branch; the
     * SMS branch sends 0 there instead.
     */
    private void requestEmailToken(){
        try {
            JSONObject response = TokenRequest.requestTokenOfType(this, email, 14);

            message = response.getString("Mensagem");
            success = response.getInt("Status") == 0;

            SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("CfgNumeroTelefone", telefone);
            editor.putString("CfgEnderecoEmail", email);
            this.analytics.logEvent("SOLICITOU_EMAIL", null);
            editor.commit();

        } catch (Exception e) {
            success = false;
            CrashlyticsLogger.logException(e);
            Log.e("CadastroAtivaEmail", e.getMessage());
        }

    }

    /**
     * Reads preferences only when extras exist and "Login" is false or absent. For example,
     * launched with Login=true, the fields stay null and emailText keeps its layout text.
     */
    private void loadSavedData() {

        Bundle b = getIntent().getExtras();

        if (b != null && !b.getBoolean("Login", false)) {

            SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            this.email = sharedPreferences.getString("CfgEnderecoEmail", "");
            this.telefone = sharedPreferences.getString("CfgNumeroTelefone", "");

            if (this.email != null && this.email != "") {
                emailText.setText(this.email);
            }
        }
    }

    /**
     * Assumes onTaskStart already assigned progressDialog; called before it, the field is still
     * null.
     */
    @Override
    public void closeProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onError() {

        ToastHelper.show(this, "Erro ao efetuar cadastro");
    }

    @Override
    public void execute() {

        try {

            // The two checks are independent, but pendingButton holds at most one button, so at
            // most one request runs per task.
            if(pendingButton == btnAvancar) {
                requestEmailToken();
            }

            if(pendingButton == btnValidarTelefone) {
                requestSmsToken();
            }

        } catch (Exception ex) {
            if(ex instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(this).refresh();

            CrashlyticsLogger.logException(ex);
        }
    }

    @Override
    public void onSuccess() {


        // Both branches start the same token screen action and differ only in TipoToken (0 for
        // SMS, 14 for e-mail). Example: Status 0 sets success and opens that screen; Status 3
        // shows the server's Mensagem; an exception before Mensagem is read shows the previous
        // message, at first the default text.
        if (pendingButton == btnValidarTelefone){

            if (success) {

                AppUtils.prepareTokenScreen(this);

                Intent intent = new Intent("CELCOIN_CADASTRO_SENHA_SMS");
                // CLEAR_TOP together with finish() keeps this step from staying underneath the
                // token screen, so Back from there does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3");
                intent.putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1");
                intent.putExtra("TipoToken", 0);

                startActivity(intent);
                finish();
            } else {
                DialogHelper.show(this, null, message,"OK", -1);
            }
        }

        if (pendingButton == btnAvancar){

            if (success) {

                AppUtils.prepareTokenScreen(this);

                Intent intent = new Intent("CELCOIN_CADASTRO_SENHA_SMS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3");
                intent.putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1");
                intent.putExtra("TipoToken", 14);

                startActivity(intent);
                finish();
            } else {
                DialogHelper.show(this, null, message,"OK", -1);
            }
        }

    }

    @Override
    public void onTaskStart() {
        // Empty title. A new dialog replaces the reference on every task start, which is why
        // closeProgress only dismisses the most recent one.
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }

    @Override
    public void onClick(View v) {

        if (v == btnAvancar) {
            // The task starts only when the network is up or promptEnableWifi returns true;
            // otherwise nothing changes, including pendingButton.
            if (ConnectionHelper.isNetworkConnected(this) || ConnectionHelper.promptEnableWifi(this)) {
                pendingButton = btnAvancar;
                new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (v == btnTrocarEmail) {

            // Writes the current e-mail and phone synchronously before leaving, so the
            // change-email screen can read them from the same preferences file.
            SharedPreferences sharedPreferences = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("CfgNumeroTelefone", telefone);
            editor.putString("CfgEnderecoEmail", email);
            editor.commit();

            Intent intent = new Intent(this, CadastroTrocaEmailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        if (v == btnValidarTelefone) {
            // Must be set before the task starts, because execute and onSuccess choose the SMS
            // branch by this reference.
            pendingButton = btnValidarTelefone;
            new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cadastro_ativa_email);

        // A failure here is only logged, and the activity stays open with whatever was wired
        // before the exception.
        try {

            bindViews();
            initViews();
            loadSavedData();

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.w("CadastroAtivaEmail", e.getMessage());
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Runs on every pause, including the finish after the token screen opens. The same event
        // goes to both Firebase and the Facebook logger. analytics is assigned in initViews, so it
        // is null here if initViews did not reach that line.
        this.analytics.logEvent("AGUARDOU_SMS", this.analyticsParams);
        this.tracker.logEvent("AGUARDOU_SMS", this.analyticsParams);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Returning false leaves every key event unconsumed, so normal key handling continues.
        return false;
    }
}
