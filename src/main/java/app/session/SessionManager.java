/*
 * Keeps the logged-in session in two SharedPreferences files, and the user's registration in
 * static fields shared by every instance and the static helpers. The registration is taken from
 * its static field, then from a cached JSON entry, and otherwise fetched by a background task that
 * fills the field and the cache once it finishes. Its KYC status id, PIN, address and completion
 * flags drive the onboarding checks, which show dialogs or start screens and return whether they
 * interrupted the caller's flow; isShowEsteiraCadastro runs them in a fixed order. Instance
 * methods store login flags, tokens, printer and display settings, and logout starts the login
 * screen while a background thread wipes the session, static state, cache and selected config
 * keys.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.nornera.android.common.InLoco;
import com.evroren.celcoin.ClassesAuxiliares.BottomSheetUtil;
import com.evroren.celcoin.ClassesAuxiliares.CelcoinApp;
import com.evroren.celcoin.R;
import com.evroren.celcoin.modules.onboarding.activity.OnboardingLoginMenuActivity;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.AuthCredentials;
import app.model2.Endereco;
import app.model2.Estabelecimento;
import app.model2.LifeProof;
import app.model2.RegistrationLoader;
import app.model2.PrinterDevice;
import app.model2.UserRegistration;
import app.pix.favorite.Configuration;
import app.pix.KeyList;

import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class SessionManager {

    /**
     * Session file holding login flags, tokens, printer and display settings; limparSessao clears
     * every key in it on logout.
     */
    SharedPreferences sessao;
    SharedPreferences.Editor editorSessao;
    /**
     * General config file; logout removes only the keys listed in limparConfigPrefs, so any other
     * key, such as HasLogged, survives it.
     */
    SharedPreferences prefsConfig;
    SharedPreferences.Editor editorConfig;

    /**
     * Assigned only by the constructor, so the static helpers that log events need at least one
     * SessionManager to have been created first.
     */
    private static FirebaseAnalytics analytics;

    Context contexto;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so both files are opened in the same private
     * mode.
     */
    int modoPreferencia = 0;

    /**
     * Shared by all callers; possuiCadastro and its sibling checks read this field directly, while
     * getCadastroUsuario also tries to load it when null.
     */
    private static UserRegistration cadastro;
    private static Configuration configCadastro;
    /**
     * Set by setLojas, read through getLojas and getPixKeys, and reset to null by limparSessao.
     */
    private static List<KeyList> lojas;

    public static double limiteTed = 0;
    public static double limitePix = 0;
    public static double limiteCredito = 0;

    public static double giftCardCashback = 0;
    public static double specialOperatorCashback = 0;
    public static double defaultCashback = 0;

    /**
     * The editors are created once here and reused by every setter, so writes from one instance
     * accumulate on the same editor objects.
     */
    public SessionManager(Context context) {
        this.contexto = context;
        analytics = FirebaseAnalytics.getInstance(context);

        sessao = contexto.getSharedPreferences("CelcoinSessionConfig", modoPreferencia);
        editorSessao = sessao.edit();

        prefsConfig = contexto.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        editorConfig = prefsConfig.edit();

    }

    public static boolean isCadastroPassoConfigSMS(Context context, Intent intent) {
        return possuiCadastroAvancado(context, intent, false);
    }

    /**
     * Treats any KYC status id above 2 as blocking. Example: status 4 returns true and, with
     * exibirAlerta set, shows the correction sheet; status 2 or a null registration returns false
     * without any UI.
     */
    public static boolean possuiCadastroAvancado(Context context, Intent intent, boolean exibirAlerta) {
        boolean possuiCadastroBloqueado = false;

        if (getCadastroUsuario() == null) {
            return possuiCadastroBloqueado;
        }
        if (getCadastroUsuario().getKycStatusId() > 2) {
            possuiCadastroBloqueado = true;
            if (exibirAlerta) {
                BottomSheetDialog alerta = criarAlertaOnboarding(context, "Cadastro", getCadastroUsuario().getKycStatusMessage());
                // criarAlertaOnboarding passes a null sheet, so for status 5 or above no sheet is
                // built and null comes back here.
                if (alerta != null) {
                    alerta.show();
                }
            }
        }

        return possuiCadastroBloqueado;
    }

    public static boolean isCadastroPassoInicialAlerta(Context context, Intent intent) {
        return isCadastroPassoInicial(context, intent, false);
    }

    /**
     * Returns true only for status id 2; a null registration counts as not blocked.
     */
    public static boolean isCadastroPassoInicial(Context context, Intent intent, boolean exibirAlerta) {
        boolean possuiCadastroBloqueado = false;

        if (getCadastroUsuario() == null) {
            return possuiCadastroBloqueado;
        }
        if (getCadastroUsuario().getKycStatusId() == 2) {
            possuiCadastroBloqueado = true;
            if (exibirAlerta) {
                criarAlertaOnboarding(context, "Cadastro", getCadastroUsuario().getKycStatusMessage());
            }
        }

        return possuiCadastroBloqueado;
    }

    /**
     * Runs on the background thread started by logout; every failure is caught and logged so the
     * thread never ends with an uncaught exception.
     */
    private void limparSessao(){
        try {
            editorSessao.clear();
            // commit writes the cleared session synchronously before the static singletons and
            // cache are reset, so later reads of the file do not see the old tokens.
            editorSessao.commit();

            cadastro = null;
            lojas = null;
            Estabelecimento.instancia = null;
            DocumentUploader.instance = null;
            PaymentApi.instance = null;
            CacheManager cacheManager = CacheManager.getInstance();
            // init is called before every cache use in this class with whichever context is at
            // hand, so clearing works even when no other code has initialised the cache.
            cacheManager.init(this.contexto);
            cacheManager.clear();

            // Config
            limparConfigPrefs();

        } catch (Exception e) {
            Log.e("SessionManager", "logoutUser: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Listener for the refusal button of the address dialog: logs the refusal, closes the dialog
     * and marks the caller's intent so the registration flow is not continued.
     */
    private static DialogInterface.OnClickListener negarCompletarCadastro(final Context context, final Intent intent) {

        return (dialog, id) -> {
            try {
                analytics.logEvent("NEGOU_COMPLETAR_CADASTRO", null);
                dialog.dismiss();
                if (intent != null) {
                    // Modifies the caller's own Intent object, so the flag is visible to whoever
                    // later uses that intent.
                    intent.putExtra("esteiraCadastro", false);
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        };
    }

    /**
     * Listener for the accept button: context must be an Activity, because the address step is
     * started for a result and the answer, with request code 32772, arrives in that Activity.
     */
    private static DialogInterface.OnClickListener aceitarCompletarCadastro(final Context context, final Intent intent) {

        return (dialog, id) -> {
            analytics.logEvent("ACEITA_COMPLETAR_CADASTRO", null);
            dialog.dismiss();
            ((Activity) context).startActivityForResult(new Intent("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PASSO_01").putExtra("esteiraCadastro", true), 32772);
        };
    }

    /**
     * VERIFICA SE POSSUI CADASTRO
     */
    public static boolean possuiCadastro() {
        try {
            // Reads only the static field and never triggers loading, so this stays false until
            // getCadastroUsuario or a setter has filled it.
            if (cadastro != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiCadastro: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE POSSUI ENDEREÇO
     */
    public static boolean possuiEndereco() {
        try {
            if (possuiCadastro() && cadastro.getAddress() != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiEndereco: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE POSSUI PIN
     */
    public static boolean possuiPin() {
        try {
            if (possuiCadastro() && cadastro.hasPin()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiPin: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE POSSUI CADASTRO VÁLIDO
     */
    public static boolean possuiCadastroValido() {
        try {
            if (possuiCadastro() && cadastro.getCompleted()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiCadastro: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE POSSUI ENDEREÇO CONFIRMADO
     */
    public static boolean possuiEnderecoConfirmado() {
        try {
            // possuiEndereco runs before getAddress() is dereferenced, so a missing address yields
            // false instead of reaching the catch.
            if (possuiCadastro() && possuiEndereco() && cadastro.getAddress().isCamposObrigatoriosPreenchidos()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiEndereco: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE POSSUI VERIFICAÇÃO DE CONTA
     */
    public static boolean possuiVerificacaoConta() {
        try {
            // True only when the life-proof status equals the code of VALIDADA_SUCESSO; any other
            // status, including one not yet set, gives false.
            if (possuiCadastro() && cadastro.getLifeProofStatusId() == LifeProof.Status.VALIDADA_SUCESSO.getCode()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiVerificacaoConta: ", e);
        }
        return false;
    }

    /**
     * Serialises the object with Gson for the cache; because salvarCacheCadastro skips an
     * unexpired entry, the field can hold newer data than the cached JSON until that entry
     * expires.
     */
    public static void setCadastroUsuario(UserRegistration cadastroUsuario) {
        cadastro = cadastroUsuario;
        salvarCacheCadastro(new Gson().toJson(cadastro));
    }

    public static void setCadastroFromJson(JSONObject cadastroUsuarioJson) {
        cadastro = UserRegistration.fromCadastroJson(cadastroUsuarioJson);
        salvarCacheCadastro(cadastroUsuarioJson.toString());
    }

    /**
     * A null JSON leaves both the field and the cache untouched.
     */
    public static void atualizarCadastroUsuario(JSONObject cadastroUsuarioJson) {
        if (cadastroUsuarioJson != null) {
            cadastro = UserRegistration.fromCadastroJson(cadastroUsuarioJson);
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.init(CelcoinApp.getAppContext());

            if (cacheManager.contains("CadastroUsuarioJson")) {
                // Replaces the existing entry first, because salvarCacheCadastro will not
                // overwrite an entry that is still valid.
                cacheManager.put("CadastroUsuarioJson", null, 0);
            }
            salvarCacheCadastro(cadastroUsuarioJson.toString());

        }
    }

    /**
     * Writes the JSON under CadastroUsuarioJson for eight times the ONE_HOUR duration; errors are
     * recorded and swallowed, so callers never see a failed cache write.
     */
    private static void salvarCacheCadastro(String cadastroUsuarioJsonSerialize) {
        try {
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.init(CelcoinApp.getAppContext());

            // Só grava quando não há cache ou o cache expirou (validade de 8 horas)
            if (!cacheManager.contains("CadastroUsuarioJson") || cacheManager.getEntry("CadastroUsuarioJson").isExpired()) {
                cacheManager.put("CadastroUsuarioJson", cadastroUsuarioJsonSerialize, CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 8);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("setCadastroUsuarioCache");
        }
    }

    public static BottomSheetDialog criarAlertaOnboarding(final Context context, final String titulo, String texto) {
        return mostrarAlertaOnboarding(context, titulo, texto, null);
    }

    /**
     * MOSTRA A ESTEIRA DO PIN NO LOGIN
     */
    public static void mostrarEsteiraCadastroAoLogar(Context context, Intent intent, boolean exibirMenuInfoPessoais) {
        if (!possuiPin()) {
            com.utils.AlertDialogs.showPinRegistrationDialog(context, intent, exibirMenuInfoPessoais);
        }
    }

    /**
     * Lookup order: the static field, then the cached JSON when present and not expired, then a
     * network fetch. The fetch branch returns without waiting, so the call gives null while the
     * task runs and a later call sees the value that execute stored.
     */
    public static UserRegistration getCadastroUsuario() {
        try {
            if (cadastro == null) {
                CacheManager cacheManager = CacheManager.getInstance();
                cacheManager.init(CelcoinApp.getAppContext());
                if (!cacheManager.contains("CadastroUsuarioJson") || cacheManager.getEntry("CadastroUsuarioJson").isExpired()) {
                    try {

                        // execute fills result and the static field; onSuccess then stores the
                        // same JSON in the cache, so a failed fetch leaves both empty.
                        new TransactionTask(new TransactionCallback() {

                            JSONObject result;

                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void execute() {
                                try {
                                    result = RegistrationLoader.fetchRegistration(CelcoinApp.getAppContext());
                                    if (result != null) {
                                        cadastro = UserRegistration.fromCadastroJson(result);
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    FirebaseCrashlytics.getInstance().log("getCadastroUsuario: erro getCadastroUsuario CadastroUsuario base");
                                    // An SSL peer verification failure reloads the certificate
                                    // list.
                                    if (e instanceof SSLPeerUnverifiedException) {
                                        CertificateLoader.create(CelcoinApp.getAppContext()).refresh();
                                    }
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (result != null) {
                                    salvarCacheCadastro(result.toString());
                                }
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void closeProgress() {

                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        String mensagem = e.getMessage() == null ? "" : e.getMessage();
                        FirebaseCrashlytics.getInstance().log("getCadastroUsuario: Erro AsyncTask Exception " + mensagem);
                    }
                } else {
                    try {
                        // A malformed cached string makes the JSONObject constructor throw, which
                        // lands in the general catch and leaves the field null.
                        cadastro = UserRegistration.fromCadastroJson(new JSONObject(cacheManager.get("CadastroUsuarioJson")));
                    } catch (JsonIOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().log("getCadastroUsuario: erro criação json cadastroUsuario");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        FirebaseCrashlytics.getInstance().log("getCadastroUsuario: erro getCadastroUsuario em cache");
                    }
                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, "SessionManager Não foi possível buscar o cadatsro usuario. ");
        }

        return cadastro;
    }

    /**
     * VERIFICA SE DEVE SOLICITAR O ACEITE DOS TERMOS DE USO
     */
    public static boolean possuiTermoUsoAceito() {
        try {
            if (possuiCadastro() && cadastro.isRequestTermsOfUse()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "possuiVerificacaoConta: ", e);
        }
        return false;
    }

    /**
     * VERIFICA SE EXIBE ESTEIRA CADASTRO
     */
    public static boolean isShowEsteiraCadastro(Context context, Intent intent) {
        try {
            // Called with exibirAlerta true, so a blocking KYC status already shows its sheet or
            // starts the blocked screen here.
            if (possuiCadastroAvancado(context, intent, true)) return true;

            //Dados
            if (isShowEsteiraCadastroDados(context, intent)) return true;

            // Endereço
            if (isShowEsteiraCadastroPassoEndereco(context, intent)) return true;

            // Verificação de Conta
            if (showEsteiraCadastroPassoVerificacaoConta(context, intent)) return true;

            // PIN
            if (isShowEsteiraCadastroPin(context, intent)) return true;
        } catch (Exception e) {
            Log.e("SessionManager", "isShowEsteiraCadastro: ", e);
        }
        return false;
    }

    /**
     * MOSTRA ESTEIRA DE CADASTRO DO PIN
     */
    public static boolean isShowEsteiraCadastroPin(Context context, Intent intent) {
        if (!possuiPin()) {
            com.utils.AlertDialogs.showPinRegistrationPromptWithIntent(context, intent);
            return true;
        }
        return false;
    }

    /**
     * MOSTRA ESTEIRA DE CADASTRO DO ENDEREÇO
     */
    public static boolean isShowEsteiraCadastroPassoEndereco(final Context context, final Intent intent) {
        try {
            if (!possuiEnderecoConfirmado()) {
                analytics.logEvent("PEDIU_PARA_COMPLETAR_CADASTRO", null);
                com.utils.AlertDialogs.showAddressCompletionDialog(context, aceitarCompletarCadastro(context, intent), negarCompletarCadastro(context, intent));
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "isShowEsteiraCadastroPassoEndereco: ", e);
        }
        return false;
    }

    /**
     * MOSTRA ESTEIRA DE CADASTRO DE DADOS
     */
    public static boolean isShowEsteiraCadastroDados(final Context context, final Intent intent) {
        try {
            if (!possuiCadastroValido()) {
                com.utils.AlertDialogs.showFinancialTransactionDialogWithIntent(context, intent);
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "isShowEsteiraCadastroPassoEndereco: ", e);
        }
        return false;
    }

    /**
     * MOSTRA ESTEIRA DE CADATRO DE VERIFICAÇÃO DE CONTA
     */
    public static boolean showEsteiraCadastroPassoVerificacaoConta(Context context, Intent intent) {
        try {
            // Both conditions are required: a user who already has a PIN is never sent to account
            // verification, even when it is not validated.
            if (!possuiPin() && !possuiVerificacaoConta()) {
                com.utils.AlertDialogs.showAccountVerificationBottomSheet(context);
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "showEsteiraCadastroPassoVerificacaoConta: ", e);
        }
        return false;
    }

    /**
     * ATUALIZA O ENDEREÇO DO CADASTRO
     */
    public static void atualizarDadosCadastro(String cep, String logradouro, String bairro, int numero, String complemento, String municipio, int municipioId, String uf) {
        // Needs a non-null registration; Endereco.criarEndereco takes the fields in its own order
        // (cep, uf, municipio, municipioId, bairro, logradouro, numero, complemento), not the
        // order of this method's parameters.
        cadastro.setAddress(Endereco.criarEndereco(cep, uf, municipio, municipioId, bairro, logradouro, numero, complemento));
    }

    /**
     * Chooses the UI from the KYC status id of the stored registration: below 5 it builds a bottom
     * sheet, exactly 5 starts the blocked screen with the message, and above 5 nothing happens.
     * The passed sheet comes back unchanged unless a new one is built.
     */
    public static BottomSheetDialog mostrarAlertaOnboarding(final Context context, String titulo, String texto, final BottomSheetDialog bottomSheet) {
        BottomSheetDialog bt = bottomSheet;

        // Example: status 3 gets the pending title and a button that only dismisses; status 4 gets
        // the feedback title and a CORRIGIR CADASTRO button; status 2 keeps the caller's title.
        if (cadastro.getKycStatusId() < 5) {
            View view = AppUtils.inflateLayout(context, R.layout.onboarding_alert_screen_bottomsheet);
            // buildBottomSheet shows the dialog; it is returned so the caller can keep or dismiss it.
            final BottomSheetDialog alerta = BottomSheetUtil.buildBottomSheet(context, view, 0, 6);

            if (cadastro.getKycStatusId() == 3) {
                titulo = context.getString(R.string.onboarding_alerta_firstkyc_pendente_titulo);
            } else if (cadastro.getKycStatusId() == 4) {
                titulo = context.getString(R.string.onboarding_alerta_firstkyc_feedback_titulo);
            }

            ((TextView) view.findViewById(R.id.txt_onboarding_alert_screen_titulo)).setText(titulo);
            ((TextView) view.findViewById(R.id.txt_onboarding_alert_screen_subtitulo)).setText(Html.fromHtml(texto));

            final UserRegistration cadastro = getCadastroUsuario();

            Button positive = view.findViewById(R.id.btn_onboarding_alert_screen_positive);

            // For status ids 0 and 1 no listener is attached, so the positive button does nothing.
            if (cadastro.getKycStatusId() == 2 || cadastro.getKycStatusId() == 3) {
                //Fecha o Alerta
                positive.setOnClickListener(v -> alerta.dismiss());
            } else if (cadastro.getKycStatusId() == 4) {
                // Envia pra tela de correção de cadastro
                positive.setText("CORRIGIR CADASTRO");
                positive.setOnClickListener(view1 -> abrirCadastroCompleta(context));
            }

            bt = alerta;
        } else if (cadastro.getKycStatusId() == 5) {
            // The message text travels in the mensagem extra, and the returned value stays
            // whatever sheet the caller passed in.
            Intent intent = new Intent("CELCOIN_ONBOARDING_BLOQUEADO");
            intent.putExtra("mensagem", texto);
            context.startActivity(intent);
        }

        return bt;
    }

    public static void setConfigCadastro(JSONObject jsonObject) {
        configCadastro = new Configuration(jsonObject);
    }

    /**
     * Context must be an Activity: its current intent's extras are copied into the new intent
     * before the registration fields are added on top.
     */
    public static void abrirCadastroCompleta(Context context) {
        Intent cadastroCompletaIntent = new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE2");
        cadastroCompletaIntent.putExtras(((Activity) context).getIntent());
        cadastroCompletaIntent.putExtra("esteiraCadastro", true);
        UserRegistration cadastroUsuario = getCadastroUsuario();
        if (cadastroUsuario != null) {

            String nome = cadastroUsuario.getName();

            // Fields that are null or hold the literal text "null" are left out, so the next
            // screen only receives real values.
            if (nome != null && !TextUtils.equals("null", nome)) {
                cadastroCompletaIntent.putExtra("Nome", nome);
            }

            String documento = cadastroUsuario.getDocument();

            if (documento != null && !TextUtils.equals("null", documento)) {
                cadastroCompletaIntent.putExtra("Documento", documento);
            }

            String dataNascimento = cadastroUsuario.getBirthDate();

            if (dataNascimento != null && !dataNascimento.equals("null")) {
                cadastroCompletaIntent.putExtra("DataNascimento", dataNascimento);
            }

            String email = getCadastroUsuario().getEmail();

            if (email != null && !email.equals("null")) {
                cadastroCompletaIntent.putExtra("Email", email);
            }

            String codigoIndicacao = cadastroUsuario.getCodigoIndicacao();

            if (codigoIndicacao != null && !codigoIndicacao.equals("null")) {
                cadastroCompletaIntent.putExtra("CodigoIdentificadorIndicacao", codigoIndicacao);
            }

            String nomeIndicacao = cadastroUsuario.getReferralName();

            if (nomeIndicacao != null && !nomeIndicacao.equals("null")) {
                cadastroCompletaIntent.putExtra("NomeIndicacao", nomeIndicacao);
            }

            if (!TextUtils.isEmpty(getCadastroUsuario().getMotherName())) {
                cadastroCompletaIntent.putExtra("NomeMae", getCadastroUsuario().getMotherName());
            }
            // The politically-exposed flag is always sent when a registration exists, unlike the
            // optional text fields above.
            cadastroCompletaIntent.putExtra("IndPessoaPoliticamenteExposta", getCadastroUsuario().isPoliticallyExposed());
        }
        ((Activity) context).startActivity(cadastroCompletaIntent);
    }

    /**
     * Each listed key is removed only if present; the removals are queued on the shared editor and
     * written together by the apply call at the end.
     */
    private void limparConfigPrefs() {

        if (prefsConfig.contains("CfgTelefoneCadastro")) {
            editorConfig.remove("CfgTelefoneCadastro");
        }

        if (prefsConfig.contains("CfgNomeDisplay")) {
            editorConfig.remove("CfgNomeDisplay");
        }

        if (prefsConfig.contains("CfgEmailDisplay")) {
            editorConfig.remove("CfgEmailDisplay");
        }

        if (prefsConfig.contains("CfgOperadoraId")) {
            editorConfig.remove("CfgOperadoraId");
        }

        if (prefsConfig.contains("CfgOperadorFixoId")) {
            editorConfig.remove("CfgOperadorFixoId");
        }

        if (prefsConfig.contains("CfgSaldoDisplay")) {
            editorConfig.remove("CfgSaldoDisplay");
        }

        if (prefsConfig.contains("CfgLimitePosPagoDisplay")) {
            editorConfig.remove("CfgLimitePosPagoDisplay");
        }

        if (prefsConfig.contains("CfgRequisitouSms")) {
            editorConfig.remove("CfgRequisitouSms");
        }

        if (prefsConfig.contains("CfgDepositoAgenciaOrigem")) {
            editorConfig.remove("CfgDepositoAgenciaOrigem");
        }

        if (prefsConfig.contains("CfgDepositoContaOrigem")) {
            editorConfig.remove("CfgDepositoContaOrigem");
        }

        if (prefsConfig.contains("CfgDepositoDigitoOrigem")) {
            editorConfig.remove("CfgDepositoDigitoOrigem");
        }

        if (prefsConfig.contains("NomeLoja")) {
            editorConfig.remove("NomeLoja");
        }

        if (prefsConfig.contains("LogoLoja")) {
            editorConfig.remove("LogoLoja");
        }

        if (prefsConfig.contains("")) {
            editorConfig.remove("");
        }

        if (prefsConfig.contains("PediuCartao")) {
            editorConfig.remove("PediuCartao");
        }

        if (prefsConfig.contains("CfgRefBankId")) {
            editorConfig.remove("CfgRefBankId");
        }

        if (prefsConfig.contains("CfgSenhaSMS")) {
            editorConfig.remove("CfgSenhaSMS");
        }

        if (prefsConfig.contains("CfgDataGeracaoSMS")) {
            editorConfig.remove("CfgDataGeracaoSMS");
        }

        if (prefsConfig.contains("CfgPossuiCadastro")) {
            editorConfig.remove("CfgPossuiCadastro");
        }

        if (prefsConfig.contains("FaleConoscoDepositoPendente")) {
            editorConfig.remove("FaleConoscoDepositoPendente");
        }

        // apply writes asynchronously, unlike the commit calls used for the session file.
        editorConfig.apply();
    }

    /**
     * The login screen starts while the session may still be clearing on the background thread.
     * Both CLEAR_TOP and NEW_TASK are set on the intent. Code that
     * reads the session right after logout can still see old values.
     */
    public void logout() {
        try {
            Intent intent = new Intent(contexto, OnboardingLoginMenuActivity.class);
            // Closing all the Activities from stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // limparSessao performs synchronous commits and cache clearing, so running it on its
            // own thread keeps that work off the caller's thread.
            Thread cacheThread = new Thread(() -> {
                limparSessao();
            });
            cacheThread.start();
            InLoco.clearUserId(contexto);
            // Start Login Activity
            this.contexto.startActivity(intent);

        } catch (Exception e) {
            Log.e("SessionManager", "logoutUser: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Resets the login flags in both files without touching tokens or the registration, unlike
     * logout.
     */
    public void marcarDeslogado() {
        editorSessao.putBoolean("IsLoggedIn", false);
        editorSessao.commit();

        editorConfig.putBoolean("HasLogged", false);
        editorConfig.commit();
    }

    /**
     * Read from the config file, whose key is not removed on logout, so it stays true after logout
     * until marcarDeslogado or a new login rewrites it.
     */
    public boolean hasLogged() {
        return prefsConfig.getBoolean("HasLogged", false);
    }

    public boolean isLoggedIn() {
        return sessao.getBoolean("IsLoggedIn", false);
    }

    public void setDispositivoValido(boolean isValidDevice) {
        editorSessao.putBoolean("IsValidDevice", isValidDevice);
        editorSessao.commit();
    }

    public boolean isDispositivoValido() {
        return sessao.getBoolean("IsValidDevice", false);
    }

    /**
     * The saved certificate list is reported before the request. If the request or the parsing
     * fails, no tokens are saved. Any failure is rethrown as a plain Exception that keeps only the
     * message, so the original type and stack trace are lost.
     */
    public JSONObject autenticar(JSONObject json) throws Exception {
        // Posts the JSON to AppUtils.apiUrl and stores the tokens from the response before
        // returning the whole response to the caller.
        try {
            CertificateLoader.reportSavedList(this.contexto);

            String resposta = HttpRequests.httpPostSimple(AppUtils.apiUrl, json.toString());
            JSONObject retorno = new JSONObject(resposta);

            // getString throws when Token or AccessToken is missing, so a response without either
            // field fails the whole call.
            salvarTokens(retorno.getString("Token").toString(),
                    retorno.getString("AccessToken").toString());

            return retorno;
        } catch (Exception e) {
            Log.e("SessionManager", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * The printer token goes under CfgPrinterName and its name under CfgPrinterMac; getImpressora
     * reads them back in that same order.
     */
    public void setImpressora(PrinterDevice printer) {
        PrinterDevice.create(printer.getToken(), printer.getName(), printer.getServiceUuid());
        editorSessao.putString("CfgPrinterName", printer.getToken());
        editorSessao.putString("CfgPrinterMac", printer.getName());
        editorSessao.commit();
    }

    /**
     * Marks the session as logged in and saves both tokens in one synchronous commit, then sets
     * HasLogged in the config file.
     */
    public void salvarTokens(String token, String accessToken) {

        editorSessao.putBoolean("IsLoggedIn", true);
        editorSessao.putString("CfgToken", token);
        editorSessao.putString("CfgAccessToken", accessToken);
        editorSessao.commit();

        editorConfig.putBoolean("HasLogged", true);
        editorConfig.commit();
    }

    public void setImpressoraTermica(boolean isImpressoraTermica) {
        editorSessao.putBoolean("Session_Is_Impressora_Termica", isImpressoraTermica);
        editorSessao.commit();
    }

    public boolean isImpressoraTermica() {

        return sessao.getBoolean("Session_Is_Impressora_Termica", false);
    }

    public boolean isMostrandoSaldo() {

        // Defaults to true, so the balance is shown until the user turns it off.
        return sessao.getBoolean("CfgIsShowingSaldo", true);
    }

    public void setMostrarSaldo(boolean isMostrandoSaldo) {

        editorSessao.putBoolean("CfgIsShowingSaldo", isMostrandoSaldo);
        // Written with apply, so the value reaches disk asynchronously while reads from this
        // instance already see it.
        editorSessao.apply();
    }

    public PrinterDevice getImpressora() {

        // Returns null when the MAC key is absent or holds an empty string.
        if (sessao.contains("CfgPrinterMac") && !TextUtils.isEmpty(sessao.getString("CfgPrinterMac", ""))) {
            return new PrinterDevice(sessao.getString("CfgPrinterName", ""),
                    sessao.getString("CfgPrinterMac", ""));
        } else {
            return null;
        }
    }

    /**
     * Each value is null when no login has stored it yet, and after logout clears the session
     * file.
     */
    public HashMap<String, String> getTokensMap() {
        HashMap<String, String> resposta = new HashMap<>();
        resposta.put("CfgToken", sessao.getString("CfgToken", null));
        resposta.put("CfgAccessToken", sessao.getString("CfgAccessToken", null));
        return resposta;
    }

    /**
     * Either token may be null before login or after logout; the values are handed to
     * AuthCredentials.create unchecked.
     */
    public AuthCredentials getAuthToken() {
        return AuthCredentials.create(
                sessao.getString("CfgToken", null),
                sessao.getString("CfgAccessToken", null));
    }

    public static List<KeyList> getLojas() {
        return lojas;
    }

    public static void setLojas(List<KeyList> lojas) {
        SessionManager.lojas = lojas;
    }

    /**
     * The KYC status ids used across this class: 2 first step, 3 pending, 4 correction, 5 blocked.
     */
    public static boolean isCadastroPassoCorrecao() {
        if (getCadastroUsuario() == null) {
            return false;
        } else return getCadastroUsuario().getKycStatusId() == 4;
    }

    public static boolean isCadastroPassoPrimeiro() {
        if (getCadastroUsuario() == null) {
            return false;
        } else return getCadastroUsuario().getKycStatusId() == 2;
    }

    public static boolean isCadastroBloqueado() {
        if (getCadastroUsuario() == null) {
            return false;
        } else return getCadastroUsuario().getKycStatusId() == 5;

    }

    public static boolean isCadastroPassoPendente() {
        if (getCadastroUsuario() == null) {
            return false;
        } else return getCadastroUsuario().getKycStatusId() == 3;
    }

    /**
     * Returns true and opens the terms screen for result with request code 32773 when the
     * registration asks for acceptance of the terms; context must be an Activity.
     */
    public static boolean alertaAceitaTermoUso(Context context, Intent intent) {
        try {
            if (possuiTermoUsoAceito()) {
                ((Activity) context).startActivityForResult(new Intent("CELCOIN_TERMO_DE_USO").putExtra("termoDeUso", true), 32773);
                return true;
            }
        } catch (Exception e) {
            Log.e("SessionManager", "alertaAceitaTermoUso: ", e);
        }
        return false;
    }

    public static Configuration getConfigCadastro() {
        return configCadastro;
    }

    /**
     * This method and the next two are aliases of getCadastroUsuario, so they may also start the
     * background fetch and return null meanwhile.
     */
    public static UserRegistration getInstance() {
        return getCadastroUsuario();
    }

    public static UserRegistration getCurrentUser() {
        return getCadastroUsuario();
    }

    public static UserRegistration getUsuario() {
        return getCadastroUsuario();
    }

    public static List<KeyList> getPixKeys() {
        return getLojas();
    }

    public static boolean isCadastroPendente() {
        return isCadastroPassoPendente();
    }

    public static boolean isShowEsteiraCadastroCadastro(Context context, Intent intent) {
        return isShowEsteiraCadastro(context, intent);
    }

    /**
     * Delegates to isShowEsteiraCadastro, so calling it can show onboarding dialogs or start
     * screens.
     */
    public static boolean isSessionExpired(Context context, Intent intent) {
        return isShowEsteiraCadastro(context, intent);
    }

    public HashMap<String, String> getSettings() {
        return getTokensMap();
    }

    /**
     * Each call builds a new map from the session file, so changing it does not affect the stored
     * tokens.
     */
    public HashMap<String, String> getAuthData() {
        return getTokensMap();
    }

    /**
     * Returns only the first token; the access token is read through getTokensMap or getAuthToken.
     */
    public String getToken() {
        return sessao.getString("CfgToken", null);
    }

    public boolean isThermalPrinterEnabled() {
        return isImpressoraTermica();
    }
}
