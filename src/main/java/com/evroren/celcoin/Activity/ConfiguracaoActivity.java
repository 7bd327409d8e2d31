/*
 * Runs the settings menu. Each row either opens a settings screen or, for merchant accreditation
 * and life proof, checks with the server first. onCreate finds the views, wires the rows, and
 * paints the two status icons from the session user and the cached establishment. It then hides
 * the menu behind a progress bar until PermissionManager answers, which may hide some rows. The
 * accreditation, life-proof, pending-document and logout calls use TransactionTask callbacks:
 * execute stores a JSONObject in a field, and a process method parses it, saves a "true"/"false"
 * flag in the CfgConfigGeral preferences, and shows a dialog or starts the next screen.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingVerificacaoIdentidadeActivity;
import com.utils.AppUtils;

import app.model.types.TransactionCategory;
import app.model2.DeviceInfo;
import app.model2.Estabelecimento;
import app.model2.LifeProof;
import app.model2.Logout;
import app.model2.StoredData;
import app.model2.UserRegistration;
import i.l.feature.request.ServiceRequest;
import app.net.callbacks.JsonResultListener;
import app.network.DialogHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DocumentUploader;
import app.session.PaymentApi;
import app.session.PermissionManager;
import app.session.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracaoActivity extends BaseToolbarActivity implements View.OnClickListener {

    //region Init

    private LinearLayout infoPessoaisLayout, infoPessoaisEnderecoLayout,
            pinSegurancaLayout, avisosNotificacaoLayout,
            recuperarSenhaLayout, trocaNumeroLayout,
            outrasLayout, credenciamentoLojaLayout,
            provaVidaLayout, verTermoLayout;
    private Button sairButton;
    private ImageView statusCredenciamentoImage, statusProvaVidaImage;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * One Intent is reused for every explicit navigation from this screen. setClass replaces only
     * the target, so extras added once stay on it. For example, the CredenciamentoViewMode=true
     * extra put on by the identity-verification action also goes with a later personal-info start.
     */
    private Intent intent;
    /**
     * These stay null until initViews builds them. They are passed to
     * DialogHelper.showWithCallback as the action behind the "Cadastrar" button.
     */
    private Callable<Integer> infoPessoaisAction, verificacaoIdentidadeAction;
    /**
     * Assigned in loadAccountData just before its request starts. hideUnavailableOptions reads it,
     * and that method runs only from the request's failure callback.
     */
    private PermissionManager loader;
    /**
     * Kept so that a tap while the onboarding alert is still on screen does not open a second one.
     */
    private BottomSheetDialog cadastroDialog;
    /**
     * Changed only by updateCredenciamentoIcon, from the cached establishment's status. If nothing
     * is cached it stays INDEFINIDO, which sends openCredenciamento to its default branch.
     */
    private Estabelecimento.StatusEstabelecimento credenciamentoStatus = Estabelecimento.StatusEstabelecimento.INDEFINIDO;
    /**
     * Changed only by updateProvaVidaIcon, from the session user's life-proof status id. An id
     * matching none of its four codes keeps the previous value.
     */
    private LifeProof.Status provaVidaStatus = LifeProof.Status.NAO_FEZ_PROVA_VIDA;

    /**
     * Raw server replies. The execute callbacks write them off the main thread, and the matching
     * process methods read them. A call that throws leaves the previous reply, or null, in place.
     */
    private JSONObject
            documentacaoJson = null,
            estabelecimentoJson = null,
            provaVidaJson = null;

    /**
     * Replaced by a new list on every parsed document reply, then passed whole in the resubmission
     * Intent.
     */
    private List<StoredData> documentacaoPendentes = new ArrayList<StoredData>();

    //endregion

    //region Callbacks & Listeners

    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v != null) {
            // Every branch runs inside this try. Any exception from a row, such as a null session
            // user when reading the KYC message, is logged and recorded in Crashlytics instead of
            // ending the screen.
            try {
                switch (v.getId()) {
                    case R.id.configuracao_opc_info_pessoais:

                        // In any of these four registration states the personal-info screen is
                        // blocked. The user gets the onboarding alert with the registration's KYC
                        // status message instead.
                        if (SessionManager.isCadastroPassoPrimeiro() ||
                                SessionManager.isCadastroPassoCorrecao() ||
                                SessionManager.isCadastroPendente() ||
                                SessionManager.isCadastroBloqueado()) {

                            // A new alert is created only when none exists yet or the last one is
                            // no longer showing, so repeated taps on a visible alert do nothing.
                            if (cadastroDialog == null) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            } else if (!cadastroDialog.isShowing()) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            }
                        } else {
                            intent.setClass(getApplicationContext(), ConfiguracaoInfoPessoaisActivity.class);
                            startActivity(intent);
                            ActivityHelper.applyTransition(this);

                        }

                        break;

                    case R.id.configuracao_opc_info_pessoais_endereco:

                        if (SessionManager.isCadastroPassoPrimeiro() ||
                                SessionManager.isCadastroPassoCorrecao() ||
                                SessionManager.isCadastroPendente() ||
                                SessionManager.isCadastroBloqueado()) {

                            if (cadastroDialog == null) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            } else if (!cadastroDialog.isShowing()) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            }
                        } else {

                            // The address row routes by address state. A present address with all
                            // required fields goes to the main address screen. A present but
                            // incomplete address goes to step 02. No address goes to step 01.
                            if (SessionManager.getCadastroUsuario().getAddress() != null &&
                                    SessionManager.getCadastroUsuario().getAddress().isCamposObrigatoriosPreenchidos())
                                intent.setClass(getApplicationContext(), ConfiguracaoInfoPessoaisEnderecoPrincipalActivity.class);
                            else if (SessionManager.getCadastroUsuario().getAddress() != null &&
                                    !SessionManager.getCadastroUsuario().getAddress().isCamposObrigatoriosPreenchidos())
                                intent.setClass(getApplicationContext(), ConfiguracaoInfoPessoaisEndereco02Activity.class);
                            else
                                intent.setClass(getApplicationContext(), ConfiguracaoInfoPessoaisEndereco01Activity.class);

                            startActivity(intent);
                            ActivityHelper.applyTransition(this);
                        }

                        break;

                    case R.id.configuracao_opc_pin_seguranca:
                        intent.setClass(getApplicationContext(), ConfiguracaoPinSegurancaActivity.class);
                        startActivity(intent);
                        ActivityHelper.applyTransition(this);
                        break;

                    case R.id.configuracao_opc_avisos_notificacao:
                        intent.setClass(getApplicationContext(), ConfiguracaoAvisoNotificacaoActivity.class);
                        startActivity(intent);
                        ActivityHelper.applyTransition(this);
                        break;

                    case R.id.configuracao_opc_recuperar_senha:

                        // commit writes synchronously, so CfgFromConfig is stored as "true" before
                        // the password-recovery screen is started by its action string.
                        SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
                        editor.putString("CfgFromConfig", "true");
                        editor.commit();

                        startActivity(new Intent("CELCOIN_ESQUECI_SENHA_1"));
                        ActivityHelper.applyTransition(this);

                        break;

                    case R.id.configuracao_opc_troca_numero:
                        // This row, accreditation and life proof use a different gate from the two
                        // personal-info rows: two SessionManager checks that take this activity
                        // and null.
                        if (SessionManager.isShowEsteiraCadastroCadastro(this, null) || SessionManager.isCadastroPassoInicialAlerta(this, null)) {
                            if (cadastroDialog == null) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            } else if (!cadastroDialog.isShowing()) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            }
                        } else {
                            startActivity(new Intent("CELCOIN_TROCA_NUMERO"));
                            ActivityHelper.applyTransition(this);
                        }

                        break;
                    case R.id.configuracao_opc_outras:
                        intent.setClass(getApplicationContext(), ConfiguracaoOutrasActivity.class);
                        startActivity(intent);
                        ActivityHelper.applyTransition(this);
                        break;

                    case R.id.configuracao_opc_credenciamento_loja:

                        if (SessionManager.isShowEsteiraCadastroCadastro(this, null) || SessionManager.isCadastroPassoInicialAlerta(this, null)) {
                            if (cadastroDialog == null) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            } else if (!cadastroDialog.isShowing()) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            }
                        } else {
                            // The flag is "true" only after a reply with Status 0 was parsed. In
                            // that case the cached establishment is used without a new call.
                            // Otherwise checkCredenciamento fetches, and on success it calls
                            // openCredenciamento itself.
                            if (isCredenciamentoSuccess()) {
                                openCredenciamento();
                            } else {
                                checkCredenciamento();
                            }
                        }
                        break;

                    case R.id.configuracao_opc_prova_vida:

                        if (SessionManager.isShowEsteiraCadastroCadastro(this, null) || SessionManager.isCadastroPassoInicialAlerta(this, null)) {
                            if (cadastroDialog == null) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            } else if (!cadastroDialog.isShowing()) {
                                cadastroDialog = SessionManager.criarAlertaOnboarding(this, "Cadastro", SessionManager.getCadastroUsuario().getKycStatusMessage());
                            }
                        } else {
                            // After a successful earlier status check, the dialog is chosen from
                            // the session user's status without a network call. Otherwise
                            // checkProvaVida fetches, and handleProvaVidaStatus runs only when the
                            // reply has Status 0.
                            if (isProvaVidaSuccess()) {
                                updateProvaVidaIcon();
                                handleProvaVidaStatus();

                            } else {
                                checkProvaVida();
                            }
                        }

                        break;

                    case R.id.configuracao_opc_ver_termo:
                        openTermoDeUso();
                        break;

                    // The logout request is sent only after the user confirms in the dialog.
                    case R.id.cfg_btn_sair:
                        showLogoutDialog();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("Configurações", "onClick: ", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
//endregion

    //region Override Methods

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupToolbar, whose findViewById calls need this layout.
        setContentView(R.layout.configuracao);

        // Any setup exception is only logged as a warning. A throw part-way through initViews, for
        // instance from updateCredenciamentoIcon, skips the steps after it: the dialog actions are
        // not built and loadAccountData never starts. setupToolbar must run before initViews,
        // because it fills the view fields that initViews dereferences.
        try {
            // Created before any row can be tapped. Every explicit navigation and both dialog
            // actions reuse it.
            intent = new Intent();

            //Toolbar
            setupToolbar();

            //Init
            initViews();

        } catch (Exception e) {
            Log.w("Configurações", e.getMessage());
        }
    }
//endregion

    //region Work

    private void checkCredenciamento() {
        // Reset before the call so the flag reads "true" only when this check's reply parses with
        // Status 0. A failed or unparsed check leaves "false", and the next tap fetches again.
        saveCredenciamentoSuccess("false");
        try {
            // execute only stores the reply. Parsing and all dialogs happen in onSuccess through
            // processCredenciamentoResponse, and onError only keeps the flag false.
            TransactionTask tt = new TransactionTask(new TransactionCallback() {
                @Override
                public void onTaskStart() {
                    progressDialog = ProgressDialog.show(ConfiguracaoActivity.this, getString(R.string.Consultando_Credenciamento), "Aguarde...");
                }

                @Override
                public void closeProgress() {
                    // progressDialog is shared by all three tasks. Only the dialog from the most
                    // recent onTaskStart is dismissed.
                    progressDialog.dismiss();
                }

                @Override
                public void execute() {
                    try {
                        // This runs on the executor thread. The result is read only in onSuccess.
                        // If the call throws, estabelecimentoJson keeps its previous value, which
                        // may be null.
                        estabelecimentoJson = PaymentApi.getInstance(ConfiguracaoActivity.this).getEstablishmentData();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // A throw here is recorded and resets the flag. An
                        // SSLPeerUnverifiedException also triggers a CertificateLoader refresh.
                        saveCredenciamentoSuccess("false");
                        if (e instanceof SSLPeerUnverifiedException)
                            CertificateLoader.create(ConfiguracaoActivity.this).refresh();
                    }
                }

                @Override
                public void onSuccess() {
                    // If estabelecimentoJson is null, this reports false and clears the cached
                    // establishment without showing anything.
                    processCredenciamentoResponse();
                }

                @Override
                public void onError() {
                    saveCredenciamentoSuccess("false");
                }
            });
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on AsyncTask's serial default executor.
            tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // A failure while building or starting the task leaves the flag "false". It is
            // recorded and logged.
            saveCredenciamentoSuccess("false");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Configurações", e.getMessage());
            e.printStackTrace();
        }
    }

    private void checkProvaVida() {
        // Same reset as in checkCredenciamento: only a parsed Status 0 reply turns the flag back
        // to "true".
        saveProvaVidaSuccess("false");

        TransactionTask tt = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(ConfiguracaoActivity.this, getString(R.string.Consultando_Verificacao_conta), "Aguarde...");
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                try {
                    // The fetchStatus reply is kept for processProvaVidaResponse. A throw leaves
                    // the previous reply in provaVidaJson.
                    provaVidaJson = DocumentUploader.getInstance(ConfiguracaoActivity.this).fetchStatus();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    saveProvaVidaSuccess("false");
                    if (e instanceof SSLPeerUnverifiedException)
                        CertificateLoader.create(ConfiguracaoActivity.this).refresh();
                }
            }

            @Override
            public void onSuccess() {
                processProvaVidaResponse();
            }

            // onError does nothing, so the flag keeps the "false" written at the start.
            @Override
            public void onError() {

            }
        });
        tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the profile-configuration category cannot be accessed, six rows and their matching
     * view_ views are hidden. Personal info, notifications, other options, terms and the logout
     * button stay visible.
     */
    private void hideUnavailableOptions() {
        if (!loader.canAccess(TransactionCategory.CONFIGURACAO_PERFIL.getValue())) {
            infoPessoaisEnderecoLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_info_pessoais_endereco).setVisibility(View.GONE);
            pinSegurancaLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_pin_seguranca).setVisibility(View.GONE);
            credenciamentoLojaLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_credenciamento_loja).setVisibility(View.GONE);
            provaVidaLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_prova_vida).setVisibility(View.GONE);
            recuperarSenhaLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_recuperar_senha).setVisibility(View.GONE);
            trocaNumeroLayout.setVisibility(View.GONE);
            findViewById(R.id.view_configuracao_opc_troca_numero).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag as the string "true" or "false". apply updates the in-memory preferences at
     * once and writes to disk later, so isProvaVidaSuccess sees the new value right away. Failures
     * are only recorded and logged.
     */
    private void saveProvaVidaSuccess(String b) {
        try {

            SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
            editor.putString("CfgIndSucessoConsultaProvaDeVida", b);
            editor.apply();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Configurações", e.getMessage());
        }
    }

    /**
     * Same scheme for the accreditation flag, which isCredenciamentoSuccess reads back.
     */
    private void saveCredenciamentoSuccess(String b) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
            editor.putString("CfgIndSucessoGetEstabelecimentoCredenciado", b);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Configurações", e.getMessage());
        }
    }

    /**
     * Status 0 means success; any other status shows the server's Mensagem with an optional
     * ErroId. Example: {"Status":0,"CadastroProvaDeVida":null} stores "true", leaves provaDeVida
     * null, runs handleProvaVidaStatus, then stores a null LifeProof. The method returns true only
     * for Status 0 with no JSON error.
     */
    private boolean processProvaVidaResponse() {
        int statusCode;
        boolean isSuccessful = false;
        LifeProof provaDeVida = null;

        try {

            // A null reply skips parsing, but the null LifeProof below is still stored.
            if (provaVidaJson != null) {

                statusCode = provaVidaJson.getInt("Status");

                if (statusCode == 0)
                    isSuccessful = true;

                if (isSuccessful) {

                    saveProvaVidaSuccess("true");

                    if (provaVidaJson.has("CadastroProvaDeVida") && !provaVidaJson.isNull("CadastroProvaDeVida")) {
                        JSONObject obj = provaVidaJson.getJSONObject("CadastroProvaDeVida");
                        provaDeVida = new LifeProof(obj);

                    }

                    // handleProvaVidaStatus decides from the session user's status id, not from
                    // the LifeProof built here. It also runs before that LifeProof is stored.
                    handleProvaVidaStatus();

                } else {

                    // Mensagem is required. If it is missing, getString throws, and the catch
                    // stores "false" without showing a dialog. Example:
                    // {"Status":3,"Mensagem":"m"} shows the error with status 3 and error id -1.
                    String msg = provaVidaJson.getString("Mensagem");
                    int errorId = -1;
                    saveProvaVidaSuccess("false");

                    if (provaVidaJson.has("ErroId"))
                        errorId = provaVidaJson.getInt("ErroId");

                    app.session.DialogHelper.showErrorWithIcon(this, statusCode, msg, errorId);
                }
            }

            // Runs for every reply that parses, and for a null reply, so an error status replaces
            // any earlier LifeProof with null. A JSONException skips it.
            LifeProof.setInstance(provaDeVida);

        } catch (JSONException e) {
            saveProvaVidaSuccess("false");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Configurações", "Erro ao processar o sucesso do GET prova de vida", e);
        }

        return isSuccessful;
    }

    /**
     * The action reuses the shared intent. It returns null only to satisfy Callable<Integer>.
     */
    private void setupInfoPessoaisAction() {
        infoPessoaisAction = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                intent.setClass(getApplicationContext(), ConfiguracaoInfoPessoaisActivity.class);
                startActivity(intent);
                ActivityHelper.applyTransition(ConfiguracaoActivity.this);

                return null;
            }
        };
    }

    /**
     * putExtra changes the shared intent itself, so CredenciamentoViewMode=true stays on it for
     * every later navigation that reuses it.
     */
    private void setupVerificacaoAction() {
        verificacaoIdentidadeAction = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                intent.setClass(getApplicationContext(), OnboardingVerificacaoIdentidadeActivity.class);
                startActivity(intent.putExtra("CredenciamentoViewMode", true));
                ActivityHelper.applyTransition(ConfiguracaoActivity.this);

                return null;
            }
        };
    }

    //endregion

    //region Prova de Vida

    private void handleProvaVidaStatus() {
        // First refreshes provaVidaStatus from the session user. Then it checks email, document
        // and name in that order, and the first empty one gets a "Cadastrar" dialog that opens
        // personal info. With all three filled, a validated proof or one in validation only shows
        // an informative dialog. Any other status starts identity verification by action string. A
        // null session user does nothing.
        String message;
        final int errorId = -1;

        updateProvaVidaIcon();
        UserRegistration user = SessionManager.getCadastroUsuario();

        if (user != null) {

            if (TextUtils.isEmpty(user.getEmail())) {
                message = getString(R.string.configuracao_prova_vida_pendente_cadastro_email);

                DialogHelper.showWithCallback(this, "", message, "Cadastrar", errorId, infoPessoaisAction);

            } else if (TextUtils.isEmpty(user.getDocument())) {
                message = getString(R.string.configuracao_verificacao_de_cadastro_documento);

                DialogHelper.showWithCallback(this, "", message, "Cadastrar", errorId, infoPessoaisAction);

            } else if (TextUtils.isEmpty(user.getName())) {
                message = getString(R.string.configuracao_prova_vida_pendente_cadastro);

                DialogHelper.showWithCallback(this, "", message, "Cadastrar", errorId, infoPessoaisAction);

            } else {

                // Example: if the user's status id equals EM_VALIDACAO's code, updateProvaVidaIcon
                // sets EM_VALIDACAO, and only the "in processing" dialog appears, with no
                // navigation.
                if (provaVidaStatus == LifeProof.Status.VALIDADA_SUCESSO)
                    DialogHelper.show(this, getString(R.string.prova_vida_cfg_titulo), getString(R.string.prova_vida_ja_cadastrado), "Entendi", R.drawable.ic_celcoin_thin_gradient);

                else if (provaVidaStatus == LifeProof.Status.EM_VALIDACAO)
                    DialogHelper.show(this, getString(R.string.prova_vida_cfg_titulo), getString(R.string.seller_credenciamento_prova_vida_status_em_processamento), "Entendi", R.drawable.ic_celcoin_thin_gradient);
                else {
                    startActivity(new Intent("CELCOIN_ONBOARDING_VERIFICACAO_IDENTIDADE"));
                    ActivityHelper.applyTransition(this);
                }
            }
        }
    }

    private boolean isProvaVidaSuccess() {

        // A missing key or a null base context both give false. Boolean.parseBoolean also returns
        // false for any stored string other than "true", ignoring case.
        return Boolean.parseBoolean(getBaseContext() != null ? getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgIndSucessoConsultaProvaDeVida", "false") : "false");
    }
    //endregion

    //region Credenciamento

    private boolean processCredenciamentoResponse() {
        // Example: {"Status":0,"DadosEstabelecimento":{...}} stores "true", caches the
        // establishment and calls openCredenciamento. {"Status":2,"Mensagem":"m"} stores "false",
        // shows the error with id -1 and caches null. A missing Mensagem throws into the catch,
        // which stores "false" and shows nothing.
        int statusCode;
        boolean isSuccessful = false;

        Estabelecimento estabelecimento = null;

        try {

            if (estabelecimentoJson != null) {

                statusCode = estabelecimentoJson.getInt("Status");

                if (statusCode == 0)
                    isSuccessful = true;

                if (isSuccessful) {

                    saveCredenciamentoSuccess("true");

                    // A missing or null DadosEstabelecimento leaves the establishment null. It is
                    // still stored, which clears any earlier instance.
                    if (estabelecimentoJson.has("DadosEstabelecimento") && !estabelecimentoJson.isNull("DadosEstabelecimento")) {
                        JSONObject obj = estabelecimentoJson.getJSONObject("DadosEstabelecimento");
                        estabelecimento = new Estabelecimento(obj);

                    }

                    // Stored before openCredenciamento, so the icon and status it uses come from
                    // this reply's establishment.
                    Estabelecimento.definirInstancia(estabelecimento);
                    openCredenciamento();

                } else {
                    String msg = estabelecimentoJson.getString("Mensagem");

                    int errorId = -1;
                    saveCredenciamentoSuccess("false");

                    if (estabelecimentoJson.has("ErroId"))
                        errorId = estabelecimentoJson.getInt("ErroId");

                    app.session.DialogHelper.showErrorWithIcon(this, statusCode, msg, errorId);
                }
            }

            // Runs after either branch. On success it stores the same value again. On an error
            // status or a null reply it clears the cached establishment. A JSONException skips it.
            Estabelecimento.definirInstancia(estabelecimento);

        } catch (JSONException e) {
            saveCredenciamentoSuccess("false");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Configurações", e.getMessage());
            e.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * Needs a session user; without one it only logs to Crashlytics. Checks run in order: email
     * (unless the proof is validated or in validation), then gender, then a validated or
     * in-validation proof, then accreditation status. Example: proof NAO_FEZ_PROVA_VIDA with email
     * and gender filled shows the verification dialog, whose action is
     * verificacaoIdentidadeAction. The same proof with an empty email shows the email dialog.
     */
    public void openCredenciamento() {
        try {
            UserRegistration user = SessionManager.getCadastroUsuario();

            if (user != null) {
                // Refreshes credenciamentoStatus from the cached establishment before the switch
                // below reads it.
                updateCredenciamentoIcon();
                if (provaVidaStatus == LifeProof.Status.VALIDADA_SUCESSO || provaVidaStatus == LifeProof.Status.EM_VALIDACAO || !TextUtils.isEmpty(user.getEmail())) {
                    if (TextUtils.isEmpty(user.getGender())) {
                        DialogHelper.showWithCallback(this, "", getString(R.string.configuracao_credenciamento_pendente_cadastro_genero), "Cadastrar", -1, infoPessoaisAction);
                    } else {
                        if (provaVidaStatus != LifeProof.Status.VALIDADA_SUCESSO && provaVidaStatus != LifeProof.Status.EM_VALIDACAO) {
                            DialogHelper.showWithCallback(this, "", getString(R.string.configuracao_prova_vida_pendente), "Cadastrar", -1, verificacaoIdentidadeAction);
                        } else {
                            // ATIVO opens the seller screen in UPDATE mode at the establishment
                            // step. EM_PROCESSO_DE_CREDENCIAMENTO only shows an informative
                            // dialog. PENDENTE_REENVIO_DOC loads the pending documents. Every
                            // other status, such as INATIVO, AGUARDANDO_DADOS or the initial
                            // INDEFINIDO, starts the accreditation flow by action string.
                            switch (credenciamentoStatus) {
                                case ATIVO:
                                    startActivity(new Intent(this, SellerCredenciamentoActivity.class)
                                            .putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE)
                                            .putExtra("CredenciamentoViewMode",
                                                    SellerCredenciamentoActivity.CredenciamentoStep.CADASTRO_ESTABELECIMENTO));
                                    break;
                                case EM_PROCESSO_DE_CREDENCIAMENTO:
                                    DialogHelper.show(this, getString(R.string.seller_credenciamento_cfg_titulo), getString(R.string.seller_credenciamento_prova_vida_status_em_processamento), "Entendi", R.drawable.ic_celcoin_thin_gradient);
                                    break;
                                case PENDENTE_REENVIO_DOC:
                                    loadDocumentacaoPendente();
                                    break;
                                default:
                                    startActivity(new Intent("CELCOIN_CREDENCIAMENTO_LOJA"));
                                    ActivityHelper.applyTransition(this);
                                    break;
                            }
                        }
                    }
                } else {
                    DialogHelper.showWithCallback(this, "", getString(R.string.configuracao_credenciamento_pendente_cadastro_email), "Cadastrar", -1, infoPessoaisAction);
                }
            } else {
                FirebaseCrashlytics.getInstance().log("openCredenciamento: GetCadastroUsuario é null.");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    //endregion

    //region Documentos

    private void loadDocumentacaoPendente() {
        // The task is built and started from a new plain thread. Its empty onTaskStart and
        // closeProgress mean no progress dialog appears during this call.
        new Thread(new Runnable() {
            @Override
            public void run() {

                TransactionTask tt = new TransactionTask(new TransactionCallback() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void closeProgress() {
                    }

                    @Override
                    public void execute() {
                        try {
                            documentacaoJson = PaymentApi.getInstance(ConfiguracaoActivity.this).updateDocumentStatus((byte) 3);
                        } catch (Exception e) {

                            // Only certificate failures are handled. Any other exception leaves
                            // documentacaoJson as it was, which may be a reply from an earlier
                            // load or null.
                            if (e instanceof SSLPeerUnverifiedException)
                                CertificateLoader.create(ConfiguracaoActivity.this).refresh();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        processDocumentacaoResponse();
                    }

                    @Override
                    public void onError() {
                    }
                });
                tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).start();
    }

    /**
     * Status 0 with a StatusDocumentacao array builds one StoredData per entry. Every entry needs
     * all six fields; one missing field throws, the catch only logs, and nothing is shown. Any
     * other status shows Mensagem with an optional ErroId. Returns true only for Status 0.
     */
    private boolean processDocumentacaoResponse() {
        int statusCode;
        boolean isSuccessful = false;

        try {
            if (documentacaoJson != null) {
                statusCode = documentacaoJson.getInt("Status");

                if (statusCode == 0)
                    isSuccessful = true;

                int[] statusIdDocumento;

                // Cleared before parsing, so an error reply or a JSON failure leaves an empty list
                // instead of an earlier load's documents.
                documentacaoPendentes = new ArrayList<>();
                if (isSuccessful) {
                    // JSONObject.NULL prints as "null", so a JSON null value skips the block and
                    // no dialog appears. A missing key makes get throw, and the catch only logs
                    // it.
                    if (!documentacaoJson.get("StatusDocumentacao").toString().equalsIgnoreCase("null")) {
                        JSONArray statusDocumentacaoJson = documentacaoJson.getJSONArray("StatusDocumentacao");

                        // Example: two entries with tipoDocumentacaoCredenciamentoId 4 and 7 give
                        // statusIdDocumento [4, 7] and two StoredData, both in reply order.
                        statusIdDocumento = new int[statusDocumentacaoJson.length()];

                        for (int i = 0; i < statusDocumentacaoJson.length(); i++) {
                            int tipoDocumentacaoCredenciamentoId = statusDocumentacaoJson.getJSONObject(i).getInt("tipoDocumentacaoCredenciamentoId");
                            String tipoDocumento = statusDocumentacaoJson.getJSONObject(i).getString("tipoDocumento");
                            String nomeArquivoBlob = statusDocumentacaoJson.getJSONObject(i).getString("nomeArquivoBlob");
                            String statusDocumento = statusDocumentacaoJson.getJSONObject(i).getString("statusDocumento");
                            int statusDocumentoId = statusDocumentacaoJson.getJSONObject(i).getInt("statusDocumentoId");
                            String textoInformativoReenvio = statusDocumentacaoJson.getJSONObject(i).getString("textoInformativoReenvio");

                            StoredData documentos = new StoredData(tipoDocumentacaoCredenciamentoId, tipoDocumento, nomeArquivoBlob, statusDocumento, statusDocumentoId, textoInformativoReenvio);
                            documentacaoPendentes.add(documentos);

                            statusIdDocumento[i] = tipoDocumentacaoCredenciamentoId;
                        }

                        // A non-empty array opens the resubmission tutorial with the ids as an
                        // int[] extra and the list in a Bundle. An empty array shows a
                        // non-cancelable alert whose OK button only closes it.
                        if (statusDocumentacaoJson.length() > 0) {

                            Intent reenvioDocumentacao = new Intent(this, SellerCredenciamentoActivity.class)
                                    .putExtra("CredenciamentoViewMode", SellerCredenciamentoActivity.CredenciamentoStep.TUTORIAL_REENVIO_DOCUMENTACAO)
                                    .putExtra("CredenciamentoStatusDocumentacao", statusIdDocumento)
                                    .putExtra("OperacaoCredenciamento", SellerCredenciamentoActivity.CredenciamentoOperation.REENVIO);
                            Bundle b = new Bundle();
                            b.putSerializable("CredenciamentoDocsPendentes", (Serializable) documentacaoPendentes);
                            reenvioDocumentacao.putExtras(b);

                            startActivity(reenvioDocumentacao);
                            ActivityHelper.applyTransition(this);
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ConfiguracaoActivity.this);

                            alert
                                    .setTitle(getString(R.string.reenv_dialog_no_docs_pendentes_title))
                                    .setCancelable(false)
                                    .setMessage(getString(R.string.reenv_dialog_no_docs_pendentes_body))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                            AlertDialog alertDialog = alert.create();

                            alertDialog.show();
                        }
                    }
                } else {
                    // Mensagem is required here as well, and ErroId defaults to -1. Unlike the
                    // other two process methods, no preference flag is written.
                    String msg = documentacaoJson.getString("Mensagem");

                    int errorId = -1;

                    if (documentacaoJson.has("ErroId"))
                        errorId = documentacaoJson.getInt("ErroId");

                    app.session.DialogHelper.showErrorWithIcon(this, statusCode, msg, errorId);
                }
            }
        } catch (JSONException e) {
            Log.e("Configurações", e.getMessage());
            e.printStackTrace();
        }

        return isSuccessful;
    }
    //endregion

    //region Logout

    private void showLogoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
        alert.setTitle("Sair");
        alert.setMessage("Deseja realmente sair?");
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Logout.logout runs in execute, where exceptions are caught and certificate
                // failures trigger a refresh. onSuccess only resets
                // CfgIndJaVisualizouDepositoPendente and FaleConoscoDepositoPendente and stays on
                // this screen. onError opens the login menu with FLAG_ACTIVITY_CLEAR_TOP.
                TransactionTask tt = new TransactionTask(new TransactionCallback() {
                    @Override
                    public void onTaskStart() {
                        progressDialog = ProgressDialog.show(ConfiguracaoActivity.this, "", "Aguarde...");
                    }

                    @Override
                    public void closeProgress() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void execute() {

                        try {
                            Logout.logout(ConfiguracaoActivity.this);

                        } catch (Exception e) {
                            if (e instanceof SSLPeerUnverifiedException)
                                CertificateLoader.create(ConfiguracaoActivity.this).refresh();

                        }
                    }

                    @Override
                    public void onSuccess() {
                        SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
                        editor.putString("CfgIndJaVisualizouDepositoPendente", "false");
                        editor.putString("FaleConoscoDepositoPendente", "nao");
                        editor.apply();
                    }

                    @Override
                    public void onError() {
                        startActivity(new Intent(getApplicationContext(), OnboardingLoginMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
                tt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // "Não" only closes the dialog.
        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        Dialog dialog = alert.create();
        // Called before show, since Dialog accepts window features only before its content is
        // installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
    //endregion

    //region Carregamento

    private void loadAccountData() {
        // The menu stays hidden until PermissionManager answers. The request carries device info
        // built from AppUtils' device id and the session's auth token.
        showLoading();
        ServiceRequest request = new ServiceRequest();
        request.setDevice(DeviceInfo.create(AppUtils.getDeviceId(), this));
        request.setAuthData(new SessionManager(this).getAuthToken());

        // Assigned before requestFeatures starts, so the failure callback can rely on loader in
        // hideUnavailableOptions.
        loader = PermissionManager.newInstanceWithProgress(this, request, progressBar);
        loader.requestFeatures(true, new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // In this callback the showAccountClosedDialog dialog appears with the
                // sessao_expirada text, and the menu comes back with every row still visible.
                app.session.DialogHelper.showAccountClosedDialog(ConfiguracaoActivity.this, getString(R.string.sessao_expirada));
                showMenu();
            }

            @Override
            public void onFailure(JSONObject object) {
                // Rows are hidden only on this path, and only when the profile category is not
                // accessible. The menu is then shown again.
                hideUnavailableOptions();
                showMenu();
            }
        });
    }

    //endregion

    //region UI

    private void showLoading() {
        // showLoading and showMenu switch progressBar and the lista_menu_configuracao container to
        // opposite visibilities.
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.lista_menu_configuracao).setVisibility(View.GONE);
    }

    private void showMenu() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.lista_menu_configuracao).setVisibility(View.VISIBLE);
    }

    //endregion

    private void openTermoDeUso() {
        // The terms screen is started by action string, not by class.
        startActivity(new Intent("CELCOIN_TERMO_DE_USO"));
        ActivityHelper.applyTransition(this);
    }

    //region Icons

    private void updateCredenciamentoIcon() {

        // The status id is used as an index into values(), so it must be a valid ordinal; a
        // negative id, or one equal to or above values().length, throws
        // ArrayIndexOutOfBoundsException. A status with no case below, such as INDEFINIDO, leaves
        // both the icon and credenciamentoStatus untouched.
        if (Estabelecimento.getInstancia() != null) {

            switch (Estabelecimento.StatusEstabelecimento.values()[Estabelecimento.getInstancia().getStatusEstabelecimentoCredenciadoId()]) {
                case INATIVO:
                    statusCredenciamentoImage.setVisibility(View.VISIBLE);
                    // INATIVO, PENDENTE_REENVIO_DOC and AGUARDANDO_DADOS share this error icon.
                    // ATIVO gets the check icon and EM_PROCESSO_DE_CREDENCIAMENTO the refresh
                    // icon.
                    statusCredenciamentoImage.setBackgroundResource(R.drawable.ic_error_outline_black_48dp);
                    credenciamentoStatus = Estabelecimento.StatusEstabelecimento.INATIVO;
                    break;

                case PENDENTE_REENVIO_DOC:
                    statusCredenciamentoImage.setVisibility(View.VISIBLE);
                    statusCredenciamentoImage.setBackgroundResource(R.drawable.ic_error_outline_black_48dp);
                    credenciamentoStatus = Estabelecimento.StatusEstabelecimento.PENDENTE_REENVIO_DOC;
                    break;

                case ATIVO:
                    statusCredenciamentoImage.setVisibility(View.VISIBLE);
                    statusCredenciamentoImage.setBackgroundResource(R.drawable.icon_check);
                    credenciamentoStatus = Estabelecimento.StatusEstabelecimento.ATIVO;
                    break;

                case EM_PROCESSO_DE_CREDENCIAMENTO:
                    statusCredenciamentoImage.setVisibility(View.VISIBLE);
                    statusCredenciamentoImage.setBackgroundResource(R.drawable.ic_refresh_black_24dp);
                    credenciamentoStatus = Estabelecimento.StatusEstabelecimento.EM_PROCESSO_DE_CREDENCIAMENTO;
                    break;

                case AGUARDANDO_DADOS:
                    statusCredenciamentoImage.setVisibility(View.VISIBLE);
                    statusCredenciamentoImage.setBackgroundResource(R.drawable.ic_error_outline_black_48dp);
                    credenciamentoStatus = Estabelecimento.StatusEstabelecimento.AGUARDANDO_DADOS;
                    break;
            }
        }
    }

    private void updateProvaVidaIcon() {
        try {
            // The user's status id is compared with four Status codes in turn. No match leaves the
            // icon and provaVidaStatus untouched, and exceptions are recorded, not rethrown.
            UserRegistration user = SessionManager.getCadastroUsuario();

            if (user != null) {

                int statusId = user.getLifeProofStatusId();

                if (statusId == LifeProof.Status.VALIDADA_SUCESSO.getCode()) {
                    statusProvaVidaImage.setVisibility(View.VISIBLE);
                    statusProvaVidaImage.setBackgroundResource(R.drawable.icon_check);
                    provaVidaStatus = LifeProof.Status.VALIDADA_SUCESSO;
                } else if (statusId == LifeProof.Status.EM_VALIDACAO.getCode()) {
                    statusProvaVidaImage.setVisibility(View.VISIBLE);
                    statusProvaVidaImage.setBackgroundResource(R.drawable.ic_refresh_black_24dp);
                    provaVidaStatus = LifeProof.Status.EM_VALIDACAO;
                } else if (statusId == LifeProof.Status.REJEITADA.getCode()) {
                    statusProvaVidaImage.setVisibility(View.VISIBLE);
                    statusProvaVidaImage.setBackgroundResource(R.drawable.ic_error_outline_black_48dp);
                    provaVidaStatus = LifeProof.Status.REJEITADA;
                } else if (statusId == LifeProof.Status.AGUARDANDO_DOCUMENTOS.getCode()) {
                    statusProvaVidaImage.setVisibility(View.VISIBLE);
                    statusProvaVidaImage.setBackgroundResource(R.drawable.ic_error_outline_black_48dp);
                    provaVidaStatus = LifeProof.Status.AGUARDANDO_DOCUMENTOS;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("openProvaDeVida | showIconStatusProvaVida: erro ao exibir icon. " + msg);
        }
    }

    private boolean isCredenciamentoSuccess() {

        // Same parsing as isProvaVidaSuccess: a missing key, a null base context or any text other
        // than "true" gives false.
        return Boolean.parseBoolean(getBaseContext() != null ? getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgIndSucessoGetEstabelecimentoCredenciado", "false") : "false");
    }

    /**
     * Finds every row, the logout button, both status icons and the progress bar, then sets the
     * action bar title. These fields stay null until this runs.
     */
    private void setupToolbar() {
        infoPessoaisLayout = (LinearLayout) findViewById(R.id.configuracao_opc_info_pessoais);
        infoPessoaisEnderecoLayout = findViewById(R.id.configuracao_opc_info_pessoais_endereco);
        pinSegurancaLayout = (LinearLayout) findViewById(R.id.configuracao_opc_pin_seguranca);
        avisosNotificacaoLayout = (LinearLayout) findViewById(R.id.configuracao_opc_avisos_notificacao);
        recuperarSenhaLayout = (LinearLayout) findViewById(R.id.configuracao_opc_recuperar_senha);
        trocaNumeroLayout = (LinearLayout) findViewById(R.id.configuracao_opc_troca_numero);
        outrasLayout = (LinearLayout) findViewById(R.id.configuracao_opc_outras);
        credenciamentoLojaLayout = (LinearLayout) findViewById(R.id.configuracao_opc_credenciamento_loja);
        provaVidaLayout = (LinearLayout) findViewById(R.id.configuracao_opc_prova_vida);
        verTermoLayout = (LinearLayout) findViewById(R.id.configuracao_opc_ver_termo);
        sairButton = (Button) findViewById(R.id.cfg_btn_sair);
        statusCredenciamentoImage = (ImageView) findViewById(R.id.img_status_credenciamento_loja);
        statusProvaVidaImage = (ImageView) findViewById(R.id.img_status_prova_vida);

        progressBar = (ProgressBar) findViewById(R.id.configuracao_progressbar_loading);

        getSupportActionBar().setTitle("Configuração");
    }
    //endregion

    //region Init

    private void initViews() {

        // Every row and the logout button share this activity's onClick, which dispatches on the
        // view id.
        infoPessoaisLayout.setOnClickListener(this);
        pinSegurancaLayout.setOnClickListener(this);
        avisosNotificacaoLayout.setOnClickListener(this);
        recuperarSenhaLayout.setOnClickListener(this);
        infoPessoaisEnderecoLayout.setOnClickListener(this);
        trocaNumeroLayout.setOnClickListener(this);
        outrasLayout.setOnClickListener(this);
        credenciamentoLojaLayout.setOnClickListener(this);
        provaVidaLayout.setOnClickListener(this);
        verTermoLayout.setOnClickListener(this);
        sairButton.setOnClickListener(this);

        // Icons are painted from data already held in the session, before any network call.
        // updateProvaVidaIcon also sets provaVidaStatus, which openCredenciamento later reads.
        updateCredenciamentoIcon();
        updateProvaVidaIcon();
        setupInfoPessoaisAction();
        setupVerificacaoAction();

        // Runs last because it needs progressBar, which setupToolbar fills. It hides the menu
        // until permissions answer.
        loadAccountData();
    }
    //endregion
}
