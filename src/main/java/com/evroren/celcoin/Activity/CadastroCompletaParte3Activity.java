/*
 * Collects the mother's full name as the last step of completing a user's registration, then
 * either posts the whole record to the update service or hands it on to the card-type screen. The
 * activity is its own TransactionTask callback: onClick starts the task, execute builds the JSON
 * from the session's registration record plus the typed name and keeps the parsed reply in
 * response, and onSuccess reads that reply. When a CALLBACK_ACTIVITY extra arrives, nothing is
 * posted; the name and address are forwarded with request code 2, and onActivityResult passes a
 * cancel back up the chain. On a zero status the name is saved to the session and a preference
 * flag marks the registration data as confirmed.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.HttpRequests;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.model2.Endereco;
import app.session.CertificateLoader;
import app.session.SessionManager;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class CadastroCompletaParte3Activity extends BaseToolbarActivity {
    @Override
    public void execute()
    {
        try
        {
            // Runs off the UI thread; the parsed reply is left in response for onSuccess to read.
            this.sendCadastroUpdate();
        } catch (Exception exception)
        {
            // sendCadastroUpdate catches its own exceptions, so this branch is reached only by an
            // exception raised outside that method's try block.
            boolean bool = (exception instanceof SSLPeerUnverifiedException);
            if (bool)
            {
                CertificateLoader certificateLoader = CertificateLoader.create(CadastroCompletaParte3Activity.this);
                certificateLoader.refresh();
            }
            CrashlyticsLogger.logException(exception);
        }
    }
    /**
     * Wired in initViews; onClick compares the clicked view against it by identity.
     */
    private Button btnAvancar;
    /**
     * Only received from the extras and forwarded to the next screen; it is never placed in the
     * update request.
     */
    private Endereco endereco;
    private EditText nomeMaeEdit;
    /**
     * Null after a failed request, so in onSuccess the first getJSONObject throws, the catch logs
     * it and onError shows the toast.
     */
    private JSONObject response;
    private ProgressDialog progressDialog;
    private Bundle screenParams = new Bundle();
    /**
     * Non-null switches the screen into forwarding mode: Avançar opens the next step instead of
     * posting, and Back reports result 1.
     */
    private String callbackActivity = null;
    @Override
    public void closeProgress()
    {
        // Relies on onTaskStart having created the dialog; if it was never shown, progressDialog
        // is still null here.
        this.progressDialog.dismiss();
    }


    /**
     * Must run after bindViews, since it uses btnAvancar and nomeMaeEdit; a NOME_MAE extra
     * pre-fills the field when the user comes back through the chain.
     */
    private void initViews()
    {
        getSupportActionBar().setTitle("Cadastro nome mãe");
        this.btnAvancar.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.getString("CALLBACK_ACTIVITY") != null)
            {
                callbackActivity = extras.getString("CALLBACK_ACTIVITY");
            }
            if (extras.getParcelable("Endereco") != null)
            {
                endereco = extras.getParcelable("Endereco");
            }
            if (extras.getString("NOME_MAE") != null) {
                nomeMaeEdit.setText(extras.getString("NOME_MAE"));
            }
        }
    }

    /**
     * Builds {oAuth:{Token,AccessToken}, cadastro:{...}} from session data plus the typed name.
     * Any failure, such as a non-numeric CfgToken in Integer.parseInt, is logged and clears response;
     * a peer-verification failure also refreshes the certificates.
     */
    private void sendCadastroUpdate()
    {
        try {

            JSONObject pedido = new JSONObject();
            JSONObject oAuth = new JSONObject();
            JSONObject cadastro = new JSONObject();

            String cfgToken = getConfig().get("CfgToken");
            String cfgAccessToken = getConfig().get("CfgAccessToken");
            // The stored token goes out as a JSON number while the access token stays a string.
            oAuth.put("Token", Integer.parseInt(cfgToken));
            oAuth.put("AccessToken", cfgAccessToken);
            pedido.put("oAuth", oAuth);

            cadastro.put("Nome", SessionManager.getCadastroUsuario().getName());
            cadastro.put("DataNascimento", SessionManager.getCadastroUsuario().getBirthDate());
            cadastro.put("Sexo", SessionManager.getCadastroUsuario().getGender());
            cadastro.put("RecargaAutomatica", false);
            cadastro.put("Documento", SessionManager.getCadastroUsuario().getDocument());

            // The referral code is sent only when it is non-empty and is not the literal text
            // "null" in any letter case.
            if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getCodigoIndicacao())&& !SessionManager.getCadastroUsuario().getCodigoIndicacao().equalsIgnoreCase("null"))
            {
                cadastro.put("CodigoIdentificadorIndicacao", SessionManager.getCadastroUsuario().getCodigoIndicacao());
            }
            // Email is sent in both branches; only indEmailConfirmado changes, true when the
            // session has a non-empty address.
            if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
                cadastro.put("Email", SessionManager.getCadastroUsuario().getEmail());
                cadastro.put("indEmailConfirmado", true);
            }

            else
            {
                cadastro.put("Email", SessionManager.getCadastroUsuario().getEmail());
                cadastro.put("indEmailConfirmado", false);
            }
            cadastro.put("MailMarketing", SessionManager.getCadastroUsuario().getMailMarketing());
            // The typed name is sent untrimmed, exactly as isNomeMaeValid accepted it.
            cadastro.put("NomeMae", nomeMaeEdit.getText().toString());

            pedido.put("cadastro", cadastro);

            CertificateLoader.reportSavedList(this);

            String data = HttpRequests.httpPostSimple(AppUtils.URL_AtualizaCadastro, pedido.toString());

            // A non-JSON reply throws here and, through the catch, leaves response null.
            response = new JSONObject(data);


        } catch (Exception e) {
            response = null;
            if (e instanceof SSLPeerUnverifiedException)
            {
                CertificateLoader.create(CadastroCompletaParte3Activity.this).refresh();
            }
            CrashlyticsLogger.logException(e);
            Log.e("CompletarCadastroParte3", e.getMessage());
        }
    }

    private boolean isNomeMaeValid()
    {
        if (nomeMaeEdit.getText().toString().trim().equals(""))
        {
            nomeMaeEdit.setError("Nome da mãe é obrigatório");
            focusAndShowKeyboard(nomeMaeEdit);
            return false;
        }
        // a single word means the surname is missing
        if (!TextUtils.isEmpty(nomeMaeEdit.getText()) && nomeMaeEdit.getText().toString().split(" ").length == 1)
        {
            nomeMaeEdit.setError("Informe o sobrenome da sua mãe");
            focusAndShowKeyboard(nomeMaeEdit);
            return false;
        }
        return true;
    }

    /**
     * The always-visible soft-input mode is set only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View v)
    {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onError()
    {
        ToastHelper.show(CadastroCompletaParte3Activity.this, "Erro ao efetuar cadastro");
    }

    @Override
    public void onSuccess()
    {
        try {
            int status = response.getJSONObject("AtualizaCadastroUsuarioResult").getInt("Status");
            // Status 0 is the only value treated as success; any other value goes to the error
            // dialog with the server's Mensagem.
            boolean statusOk = status == 0;
            String mensagem = response.getJSONObject("AtualizaCadastroUsuarioResult").getString("Mensagem");
            if (statusOk)
            {
                // The name reaches the session record only after the server accepted it.
                saveNomeMae();
                SharedPreferences preferences = CadastroCompletaParte3Activity.this.getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
                SharedPreferences.Editor editor = (preferences).edit();
                editor.putBoolean("cartaoConfirmouDadosCadastrais", true);
                editor.apply();
                // The next screen opens from the dialog's callback, so it waits until the user
                // dismisses the dialog with OK.
                DialogHelper.showWithCallback(this, CadastroCompletaParte3Activity.this.getResources().getString(R.string.app_name),
                        getString(R.string.cadastro_nomeMae_sucesso), "OK", -1, new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        CadastroCompletaParte3Activity.this.startActivity(new Intent("CELCOIN_ESCOLHE_TIPO_CARTAO"));
                        return null;
                    }
                });
            } else
            {
                // ErroId is optional in the reply; -1 is passed when it is absent.
                app.session.DialogHelper.showErrorWithIcon(this, status, mensagem, response.getJSONObject("AtualizaCadastroUsuarioResult").has("ErroId") ? response.getJSONObject("AtualizaCadastroUsuarioResult").getInt("ErroId") : -1);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("CompletarCadastroParte3", "sucesso: " + e.getMessage(), e.getCause());
            onError();
        }
    }
    @Override
    public void onTaskStart()
    {
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the forwarding start in onClick, so a cancel there also cancels
        // and closes this screen.
        if ((requestCode == 2) && (resultCode == RESULT_CANCELED))
        {
            setResult(RESULT_CANCELED);
            finish(); return;
        }
    }
    @Override
    public void onBackPressed()
    {
        if (callbackActivity != null)
        {
            // Result 1 equals RESULT_FIRST_USER and tells the calling screen the user left by
            // Back.
            setResult(1);
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }
    @Override
    public void onClick(View view)
    {
        if (view == btnAvancar)
        {
            // With neither Wi-Fi nor mobile data the click is ignored without any message.
            if (!ConnectionHelper.isWifiConnected(this) && !ConnectionHelper.isMobileConnected(this)) {
                return;
            }
            if (this.isNomeMaeValid())
            {
                if (callbackActivity != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("CALLBACK_ACTIVITY", "CELCOIN_CADASTRO_COMPLETA_PARTE3");
                    bundle.putParcelable("Endereco", endereco);
                    bundle.putString("NOME_MAE", nomeMaeEdit.getText().toString());
                    // The name and address travel inside a nested bundle under
                    // BUNDLE_PEDIDO_CARTAO instead of as top-level extras.
                    startActivityForResult(new Intent("CELCOIN_ESCOLHE_TIPO_CARTAO").putExtra("BUNDLE_PEDIDO_CARTAO", bundle), 2);
                } else { new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]); }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_completa_parte_3);

        // A failure while binding or initialising is logged and the screen stays open, possibly
        // without listeners.
        try {
            bindViews();
            initViews();
            screenParams.putString("Tela", "Cadastro nome Mãe");
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.w("CompletarCadastroParte3", e.getMessage());
        }
    }
    private void bindViews() {

        this.btnAvancar = ((Button)findViewById(R.id.cadastro_completar_3_btn_avancar));
        this.nomeMaeEdit = ((EditText)findViewById(R.id.cadastro_completar_3_edt_nome_mae));

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppEventsLogger.newLogger(this);
    }

    /**
     * Stores the typed text as-is; an exception from the session record is logged and swallowed.
     */
    public void saveNomeMae()
    {
        try {
            SessionManager.getCadastroUsuario().setMotherName(nomeMaeEdit.getText().toString());
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("CompletarCadastroParte3", e.getMessage());
        }
    }
}
