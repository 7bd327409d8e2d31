/*
 * Settings screen with one switch for the user's marketing opt-in. onCreate loads the saved
 * credentials, binds the switch and sets it from the session's stored value. Each tap on the
 * switch runs a TransactionTask. Its execute step posts the new value with the credentials and
 * leaves the parsed reply in retorno. Its onSuccess step reads that reply: success logs an event
 * to both analytics loggers, and failure shows the server's message in a dialog. onError sends the
 * user to the login screen.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ConfiguracaoAvisoNotificacaoActivity extends BaseActivity implements View.OnClickListener{

    private Switch swtAvisoNotificacao;
    /**
     * Written by sendSettings, which sets it to null on any failure, and read by onSuccess in
     * updateSettings.
     */
    private JSONObject retorno;
    private String message;
    private String token;
    private String accessToken;
    private FirebaseAnalytics analytics;
    private AppEventsLogger appEventsLogger;

    /**
     * Must run before the first sendSettings, which parses token and sends accessToken.
     */
    private void loadCredentials(){
        token = getConfig().get("CfgToken");
        accessToken = getConfig().get("CfgAccessToken");
    }

    /**
     * Runs the task without waiting for it, so the UI thread is not blocked by the request.
     */
    private void updateSettings(){
        try{
            new TransactionTask(new TransactionCallback() {
                @Override
                public void closeProgress() {

                }

                @Override
                public void onError() {
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above LoginActivity if it is
                    // already in the task.
                    startActivity(new Intent(ConfiguracaoAvisoNotificacaoActivity.this,LoginActivity.class)
                                          .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                @Override
                public void execute() {
                    try{
                        sendSettings(ConfiguracaoAvisoNotificacaoActivity.this);
                    }catch (Exception e){
                        if(e instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(ConfiguracaoAvisoNotificacaoActivity.this).refresh();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    try{
                        // retorno is null if sendSettings failed; the catch then tells the user
                        // the change was not saved.
                        JSONObject jsonResponse = retorno.getJSONObject("AtualizaCadastroUsuarioResult");
                        // A Status of 0 means the server saved the change.
                        int status = jsonResponse.getInt("Status");
                        boolean sucess = status == 0;
                        if(sucess){
                            // The same event name goes to both Firebase Analytics and the Facebook
                            // App Events logger.
                            analytics.logEvent("ATUALIZOU_CONFIGURACOES",null);
                            appEventsLogger.logEvent("ATUALIZOU_CONFIGURACOES",null);
                        }else{
                            ConfiguracaoAvisoNotificacaoActivity.this.message = jsonResponse.getString("Mensagem");
                            // ErroId is optional; -1 is passed when the reply lacks it.
                            int errorId = jsonResponse.has("ErroId") ? jsonResponse.getInt("ErroId") : -1;

                            DialogHelper.showErrorWithIcon(ConfiguracaoAvisoNotificacaoActivity.this, status, message, errorId);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(ConfiguracaoAvisoNotificacaoActivity.this, "Não foi possível salvar a configuração.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onTaskStart() {

                }
            }).execute();
        }catch (Exception e){
            Log.e("AvisoNotificacao",e.getMessage());
        }
    }

    private void sendSettings(Context context){
        try{
            JSONObject json = new JSONObject();

            JSONObject oauth = new JSONObject();
            JSONObject cadastro = new JSONObject();

            // A non-numeric token throws NumberFormatException; the catch below then sets retorno
            // to null.
            oauth.put("Token",Integer.parseInt(token));
            oauth.put("AccessToken",accessToken);

            // Request body:
            // {"oAuth":{"Token":<int>,"AccessToken":<string>},"cadastro":{"MailMarketing":<boolean>}}.
            json.put("oAuth",oauth);
            cadastro.put("MailMarketing",swtAvisoNotificacao.isChecked());
            // The session copy is updated before the request is sent, so it keeps the new value
            // even if the server call fails.
            SessionManager.getCadastroUsuario().setMailMarketing(swtAvisoNotificacao.isChecked());

            json.put("cadastro",cadastro);

            CertificateLoader.reportSavedList(context);

            String result = HttpRequests.httpPostSimple(AppUtils.updateUserUrl,json.toString());

            retorno = new JSONObject(result);
        }catch (Exception e){
            retorno = null;
            // An unverified SSL peer triggers a certificate refresh; other failures are only
            // logged.
            if(e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(context).refresh();
            }
            Log.e("AvisoNotificacao",e.getMessage());
        }
    }

    private void initViews(){
        // This is a click listener, so the setChecked call below does not trigger an update.
        swtAvisoNotificacao.setOnClickListener(this);

        if(SessionManager.getCadastroUsuario() != null && ConnectionHelper.isNetworkConnected(this)){
            // The switch starts from the stored marketing opt-in, and is set only when online and a
            // session exists.
            swtAvisoNotificacao.setChecked(SessionManager.getCadastroUsuario().getMailMarketing());
        }

    }

    private void setupToolbar(){

        // The switch is bound here, so setupToolbar must run before initViews.
        swtAvisoNotificacao = findViewById(R.id.switch_configuracao_aviso_notificacao);
        this.getSupportActionBar().setTitle("Avisos e Notificação");
        analytics = FirebaseAnalytics.getInstance(this);
        appEventsLogger = AppEventsLogger.newLogger(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the back transition after the activity has been told to finish.
        ActivityHelper.transitionBack(this);
    }

    @Override
    public void onClick(View v) {
        if (v == swtAvisoNotificacao) {
            updateSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_aviso_notificacao);

        try{
            // The order matters: credentials and views first, then initViews reads the switch; any
            // exception skips the remaining steps and is only logged.
            loadCredentials();
            setupToolbar();
            initViews();
        }catch (Exception e) {
            Log.w("AvisoNotificacao",e.getMessage());
        }
    }
}
