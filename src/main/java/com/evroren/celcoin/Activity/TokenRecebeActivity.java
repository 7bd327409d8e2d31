/*
 * Reads the registered phone number and the token type from preferences and extras, then forwards
 * at once to the SMS-code entry screen through an action intent and finishes. buildSmsIntent
 * chooses the return targets and token code by type. As a TransactionCallback, execute requests a
 * token and stores the server message and status. onSuccess then shows that message or starts the
 * SMS timer. onTaskStart and onSuccess share progressDialog. Analytics events go to both Firebase
 * and the Facebook logger on resume and pause.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.DialogHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.model2.TokenRequest;
import app.session.CertificateLoader;

import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class TokenRecebeActivity extends BaseToolbarActivity implements View.OnClickListener, TransactionCallback {

    private TextView nextButtonView;
    private TextView phoneView;
    private String message;
    private String phoneNumber;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    private AppEventsLogger sessionLogger;
    private boolean statusOk = true;
    private Bundle eventParams = new Bundle();
    private ArrayList<String> firstAccessMessages;

    private CountDownTimer timer = null; //we also need a reference to cancel the timer

    /**
     * VALIDA_APARELHO returns to "CELCOIN_PRINCIPAL" and passes its own code. Every other type
     * clears the activities above the target, sets both success and error targets, and sends token
     * type 0.
     */
    private Intent buildSmsIntent(TokenRequest.TokenType tokenType) {

        switch (tokenType) {
            case VALIDA_APARELHO:
                return new Intent("CELCOIN_CADASTRO_SENHA_SMS")
                        .putExtra("msgFirstAccess", firstAccessMessages )
                        .putExtra("SuccessReturnInternt", "CELCOIN_PRINCIPAL")
                        .putExtra("TipoToken", tokenType.getCode());

            default:
                return new Intent("CELCOIN_CADASTRO_SENHA_SMS")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("msgFirstAccess", firstAccessMessages )
                        .putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3")
                        .putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1")
                        .putExtra("TipoToken", 0);
        }
    }

    /**
     * Left empty; the dialog is dismissed in onSuccess instead.
     */
    @Override
    public void closeProgress() {

    }

    /**
     * Without extras, tokenType stays UNDEFINED and the message list stays null. openSmsScreen
     * finishes this activity, so the screen closes right after setup.
     */
    private void initViews() {
        nextButtonView.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if(extras!= null){
            firstAccessMessages = extras.getStringArrayList("msgFirstAccess");
            // 99 is used when the extra is absent, and fromCode maps it.
            int tipoToken = extras.getInt("TipoToken", 99);
            tokenType = TokenRequest.TokenType.fromCode(tipoToken);
        }

        openSmsScreen();
    }

    private TokenRequest.TokenType tokenType = TokenRequest.TokenType.UNDEFINED;

    /**
     * Must run before initViews, which uses nextButtonView. It also creates the loggers used in
     * onResume and onPause.
     */
    private void setupToolbar() {
        phoneView = (TextView) findViewById(R.id.cadastro2_txt_telefone);
        TextView progressView = (TextView) findViewById(R.id.cadastro2_txt_progresso);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.cadastro2_pb_progresso);
        phoneView.setText(phoneNumber);
        nextButtonView = (TextView) findViewById(R.id.cadastro2_txt_Avancar_tela_DigitarSMS);
        analytics = FirebaseAnalytics.getInstance(this);
        sessionLogger = AppEventsLogger.newLogger(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.sms_recebe_title_tolbar));
    }

    /**
     * Goes back to login, clearing any activities above it instead of returning to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButtonView) {
            nextButtonView.setBackgroundColor(getResources().getColor(R.color.blue_btn_bg_pressed_color));
            openSmsScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_recebe);
        // Defaults to an empty string when no number is stored.
        phoneNumber = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgNumeroTelefone", "");

        Long.valueOf(getIntent().getExtras().getString("CfgTempoInicialSMS")).longValue();
        try {

            setupToolbar();
            initViews();
            // Set after initViews, so it is in the bundle for the later lifecycle logs.
            eventParams.putString("Modo", "Automático");

        } catch (Exception e1) {
            Log.w("TokenRecebeActivity", e1.getMessage());
        }
    }

    /**
     * The same bundle, with "Modo", goes to both loggers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        analytics.logEvent("VALIDOU_TOKEN_SMS", eventParams);
        sessionLogger.logEvent("VALIDOU_TOKEN_SMS", eventParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TokenRecebeActivity", "onResume()");
        analytics.logEvent("AGUARDAR_SMS", eventParams);
        sessionLogger.logEvent("AGUARDAR_SMS", eventParams);
    }

    /**
     * Cancels and drops the timer, if one is set, so it does not run after the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("TokenRecebeActivity", "onStop()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void openSmsScreen() {
        startActivity(buildSmsIntent(tokenType));
        finish();
    }

    /**
     * Pauses for 2000 ms after the toast; an interruption is ignored.
     */
    @Override
    public void onError() {
        ToastHelper.show(this, getString(R.string.sms_erro_enviar));
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
    }



    /**
     * An SSLPeerUnverifiedException triggers a certificate refresh; other exceptions are dropped.
     */
    @Override
    public void execute() {
        try {
            sendTokenRequest();
        } catch (Exception e) {
            if(e instanceof SSLPeerUnverifiedException){
                CertificateLoader.create(this).refresh();
            }
        }
    }


    /**
     * UNDEFINED uses the generic request, and any other type sends its code. On an exception,
     * message and statusOk keep their earlier values, and statusOk starts as true.
     */
    public void sendTokenRequest() {
        try {
            JSONObject retorno;
            if (tokenType.getCode() == TokenRequest.TokenType.UNDEFINED.getCode()) {
                retorno = TokenRequest.requestToken(this, phoneNumber);
            } else {
                retorno = TokenRequest.requestTokenOfType(this, phoneNumber, tokenType.getCode());
            }

            message = retorno.getString("Mensagem");
            statusOk = retorno.getInt("Status") == 0;
        } catch (Exception e) {
            Log.e("TokenRecebeActivity", e.getMessage());
        }
    }


    @Override
    public void onSuccess() {
        // Depends on onTaskStart having created the dialog first.
        progressDialog.dismiss();
        // A non-zero status shows the server message. Otherwise the SMS timer is started.
        if (!statusOk) {
            DialogHelper.show(this, null, message, "OK", -1);
        } else {
            Calendar.getInstance().getTimeInMillis();
            AppUtils.startSmsTimer(this);
        }
    }

    /**
     * Creates the dialog that onSuccess dismisses.
     */
    @Override
    public void onTaskStart() {
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }
}
