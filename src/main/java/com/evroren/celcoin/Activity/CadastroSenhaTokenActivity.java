/*
 * Drives the screen where a user types a six-character verification code and either has it checked
 * by the server or asks for a new one by SMS, voice call or e-mail, or for a help call-back.
 * onCreate binds the views, reads the intent extras, lays out texts and resend options, starts a
 * countdown that reveals those options when it ends, and then loads the stored login, e-mail and
 * generation stamp. Code validation and the call-back request run through TransactionTask with
 * this activity as callback, while each resend and the device check build their own anonymous
 * callback. All of these share mutable fields, above all ErroValidacao, Mensagem, TipoToken,
 * UltimoTipoTokenSolicitado and DispositivoLigacao, so the order in which they are written
 * matters.
 */
package com.evroren.celcoin.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.model2.TokenRequest;
import app.session.AnalyticsTracker;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.session.SmsVerifier;
import app.model.types.ContactChannel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user types the 6-character code sent by SMS, voice call or e-mail. It can also
 * ask for a new code on another channel, or ask for a call-back through "Me ajude". The code is
 * checked through TransactionTask, which calls onTaskStart, execute, onSuccess or onError and
 * closeProgress on this class.
 */
public class CadastroSenhaTokenActivity extends AppCompatActivity implements View.OnClickListener, TransactionCallback {

    /**
     * Intent action started after a successful validation; set by readSuccessReturn, which falls
     * back to "CELCOIN_CADASTRO_3" when the extra is absent.
     */
    private String SuccessReturn = null;
    /**
     * Intent action used by onBackPressed; it is null when the extra is absent, and back then goes
     * to LoginActivity instead.
     */
    private String ErrorReturn = null;
    /**
     * Login loaded from the "CfgNumeroTelefone" preference in onCreate; the validation methods
     * treat it as a phone, a CPF or an e-mail, depending on the "@" and CPF checks.
     */
    private String numTelefone = null;
    /**
     * Loaded from "CfgEnderecoEmail"; sent as the token target for type 14, and saved again before
     * the e-mail activation screen opens.
     */
    private String EnderecoEmail = null;
    /**
     * Generation stamp sent with the code; read from "CfgDataGeracaoSMS" in onCreate and read
     * again after every resend, call or e-mail request.
     */
    private String DataGeracao = null;
    /**
     * Pix phone from the intent extras, empty when absent; it replaces the login as the target
     * whenever the token type is 16, 17 or 18.
     */
    private String TelefonePix = null;
    /**
     * Token type the screen was opened for, taken from the "TipoToken" extra (0 when absent). It
     * picks the texts, the branches and the success route, and resendToken may overwrite it with 0
     * or 16.
     */
    private int TipoToken = 0;
    /**
     * Type of the most recent token requested. setupScreen sets it equal to TipoToken, each
     * successful request path updates it, validateSmsCode sends it, and onSuccess stores it.
     */
    private int UltimoTipoTokenSolicitado = 0;
    /**
     * Despite its name, this is true when the server accepted the request (Status 0). Every success
     * branch (onSuccess and the resend handlers) checks for true.
     */
    private boolean ErroValidacao = true;
    /**
     * Text shown in dialogs. Every parsed server reply overwrites it with its "Mensagem" field, so
     * this default only appears when no reply was parsed.
     */
    private String Mensagem = "Erro ao efetuar cadastro";
    /**
     * When true, the next TransactionTask run on this activity asks for a call-back through
     * checkPhoneStatus instead of validating the code. onSuccess and onError set it back to
     * false.
     */
    private boolean DispositivoLigacao = false;
    // Countdown length in milliseconds before the resend options show up
    private int Contador = 60000;
    /**
     * Elapsed milliseconds fed to the progress bar; reset to 0 at each countdown start and raised
     * by 1000 on each tick.
     */
    private int Progresso = 0;
    /**
     * Analytics parameters logged in onPause. onCreate sets "Modo", and "SMS Received" reads
     * "true" only after an accepted code.
     */
    private Bundle params = new Bundle();
    /**
     * Holds the last reply parsed by checkPhoneStatus.
     */
    private JSONObject DadosStatus;
    /**
     * Message list read from the extras in setupScreen and passed on to the main screen after a
     * device is validated.
     */
    private ArrayList<String> msgFirstAccess;
    /**
     * True when the screen was opened to register a Pix key; results then go back to the caller
     * through setResult instead of starting another screen.
     */
    private boolean swPix = false;

    /**
     * Resend and help options; ajustaLayout hides each one unless the server listed its channel.
     */
    private RelativeLayout btnReenviaSms, btnEnviaVoice, btnValidaEmail, btnMeAjude;
    /**
     * Channel flags filled from "CfgTiposTokensDisponiveis". ajustaLayout only ever sets them to
     * true, so a channel that was listed once stays offered for the life of the screen.
     */
    private boolean validaSms = false, validaVoice = false, swEmailValida = false, swMeAjude = false;
    private EditText SenhaSMS;
    private TextView txtProgresso;
    private TextView txtTimer;
    private TextView txtAvisoSpan;
    private ProgressBar pbProgresso;
    /**
     * Single dialog slot shared by every task: each onTaskStart stores a new dialog here, and each
     * closeProgress dismisses whatever it currently holds.
     */
    private ProgressDialog progressDialog;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger logger;
    private Button btnAvancar;

    /**
     * Sets the title, description, hint and notice for the given token type, and shows only the
     * resend options the server allows. setupScreen calls it once, and it is called again on the
     * main thread after each successful request, with the newly requested type.
     */
    private void ajustaLayout(int tipoToken){

        TextView txtTitulo = (TextView) findViewById(R.id.cadastro_senha_txt_criar_conta);
        TextView txtDescricao = (TextView) findViewById(R.id.cadastro_senha_sms_txt_desc);

        // Both values come from shared preferences, not from the intent. The default "[]" sets no
        // channel flag, so every option is hidden.
        SharedPreferences spXML = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String tiposTokensDisponiveis = spXML.getString("CfgTiposTokensDisponiveis", "[]");
        String tokenEnviadoPor = spXML.getString("CfgTokenEnviadoPor", "");
        try
        {

            // The notice is cleared first so that moving away from e-mail leaves no stale text;
            // the e-mail branches below set it again.
            txtAvisoSpan.setText("");

            // The stored value is upper-cased first, so "email" or "Email" also match; the empty
            // default matches nothing.
            if ("EMAIL".equals(tokenEnviadoPor.toUpperCase())){
                txtAvisoSpan.setText(R.string.cadastro_senha_aviso_span);
            }

        }
        catch (Exception e)
        {
            logger.logEvent(e.getMessage());
        }

        // Example: type 12 gets the voice texts and type 17 the e-mail texts. Type 16 has no case,
        // so it falls to default and shows the SMS texts, like type 0.
        switch (tipoToken)
        {
            case 0 :  //TOKEN_CADASTRO
            default :
                txtTitulo.setText(R.string.cadastro_valida_token_titulo_sms);
                txtDescricao.setText(R.string.cadastro_valida_token_desc_sms);
                SenhaSMS.setHint(R.string.cadastro_senha_sms_2);
                break;
            case 4 :  //TOKEN_ESQUECI_SENHA

                // For types 4 and 9 the stored channel decides: "SMS" in any letter case gets the
                // SMS texts, and anything else, including an empty value, gets the e-mail texts
                // and notice.
                if ("SMS".equals(tokenEnviadoPor.toUpperCase())){
                    txtTitulo.setText(R.string.cadastro_valida_token_titulo_sms);
                    txtDescricao.setText(R.string.cadastro_valida_token_desc_sms);
                    SenhaSMS.setHint(R.string.cadastro_senha_sms_2);
                }
                else{
                    txtTitulo.setText(R.string.cadastro_valida_token_titulo_email);
                    txtDescricao.setText(R.string.cadastro_valida_token_desc_email);
                    SenhaSMS.setHint(R.string.cadastro_senha_email);
                    txtAvisoSpan.setText(R.string.cadastro_senha_aviso_span);
                }

                break;
            case 9 : //TOKEN_VALIDA_APARELHO

                if ("SMS".equals(tokenEnviadoPor.toUpperCase())){
                    txtTitulo.setText(R.string.cadastro_valida_token_titulo_sms);
                    txtDescricao.setText(R.string.cadastro_valida_token_desc_sms);
                    SenhaSMS.setHint(R.string.cadastro_senha_sms_2);
                }
                else{
                    txtTitulo.setText(R.string.cadastro_valida_token_titulo_email);
                    txtDescricao.setText(R.string.cadastro_valida_token_desc_email);
                    SenhaSMS.setHint(R.string.cadastro_senha_email);
                    txtAvisoSpan.setText(R.string.cadastro_senha_aviso_span);
                }

                break;
            case 10 :  //TOKEN_CADASTRO_VOICE
            case 12 :  //TOKEN_ESQUECI_SENHA_VOICE(12),
            case 13 :  //TOKEN_VALIDA_APARELHO_VOICE
            case 18 :
                txtTitulo.setText(R.string.cadastro_valida_token_titulo_voice);
                txtDescricao.setText(R.string.cadastro_valida_token_desc_voice);
                SenhaSMS.setHint(R.string.cadastro_senha_voice);
                break;
            case 14:
            case 15:
            case 17:
                txtTitulo.setText(R.string.cadastro_valida_token_titulo_email);
                txtDescricao.setText(R.string.cadastro_valida_token_desc_email);
                SenhaSMS.setHint(R.string.cadastro_senha_email);
                txtAvisoSpan.setText(R.string.cadastro_senha_aviso_span);
                break;
        }

        try {

            // A malformed list throws before or during the loop; any flags already set stay set,
            // and the error is only logged.
            JSONArray tiposTokensDisponiveisArray = new JSONArray(tiposTokensDisponiveis);

            for (int i = 0; i < tiposTokensDisponiveisArray.length(); i++)
            {

                // Each entry is an integer channel code. An entry can match at most one of the
                // four channels, and a duplicate only sets the same flag again.
                if (ContactChannel.fromValue(tiposTokensDisponiveisArray.getInt(i)) == ContactChannel.SMS)
                    validaSms = true;

                if (ContactChannel.fromValue(tiposTokensDisponiveisArray.getInt(i)) == ContactChannel.VOICE)
                    validaVoice = true;

                if (ContactChannel.fromValue(tiposTokensDisponiveisArray.getInt(i)) == ContactChannel.EMAIL)
                    swEmailValida = true;

                if (ContactChannel.fromValue(tiposTokensDisponiveisArray.getInt(i)) == ContactChannel.ME_AJUDE)
                    swMeAjude = true;
            }

        } catch (JSONException e) {
            Log.e("SenhaToken", "ajustaLayout: ", e);
        }
        // A channel that was not listed is removed with GONE, so the remaining options close up in
        // the layout; each removal also logs an analytics event.
        if (validaSms == false)
        {
            btnReenviaSms.setVisibility(View.GONE);
            mFirebaseAnalytics.logEvent("REENVIOU_TOKEN_CADASTRO", null);
        }

        if (validaVoice == false)
        {
            mFirebaseAnalytics.logEvent("REENVIOU_TOKEN_CADASTRO", null);
            btnEnviaVoice.setVisibility(View.GONE);
        }

        if (swEmailValida == false)
        {
            mFirebaseAnalytics.logEvent("REENVIOU_TOKEN_CADASTRO", null);
            btnValidaEmail.setVisibility(View.GONE);
        }

        if (swMeAjude == false)
        {
            mFirebaseAnalytics.logEvent("SOLICITOU_AJUDA", null);
            btnMeAjude.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the "ErrorReturnInternt" extra, or null when there are no extras or the key is
     * missing; onBackPressed takes null as the cue to fall back to LoginActivity.
     */
    private String readErrorReturn(Bundle extras) {

        if (extras != null && extras.containsKey("ErrorReturnInternt")){
            return extras.getString("ErrorReturnInternt");
        }

        return null;
    }

    /**
     * True only when the extra exists and holds true; a missing bundle or key gives false.
     */
    private boolean readPixRegistrationFlag(Bundle extras) {
        return extras != null && extras.containsKey("com.utils.Global.EXTRA_PIX_CADASTRO_CHAVE") && extras.getBoolean("com.utils.Global.EXTRA_PIX_CADASTRO_CHAVE", false);
    }

    private String readSuccessReturn(Bundle extras) {
        if (extras != null && extras.containsKey("SuccessReturnInternt")) {
            return extras.getString("SuccessReturnInternt");
        }

        return "CELCOIN_CADASTRO_3";
    }

    private String readPixPhone(Bundle extras) {
        return extras != null && extras.containsKey("TelefonePix") ? extras.getString("TelefonePix") : "";
    }

    /**
     * Returns 0 when the extra is missing, and ajustaLayout and trackTokenEvent treat 0 as a
     * registration token.
     */
    private int readTokenType(Bundle extras) {
        return extras != null && extras.containsKey("TipoToken") ? extras.getInt("TipoToken") : 0;
    }

    /**
     * Shows a one-button alert with the generic alert title and a close icon; only the Pix failure
     * branch of onSuccess uses it.
     */
    private void showErrorDialog(String mensagem) {
        View viewAlerta = AppUtils.inflateView(this, R.layout.alerta_menu_dialog);
        AlertDialogHelper.buildAndShowDialog(this, viewAlerta, R.id.btn_positive, mensagem, getString(R.string.txt_title_alert), R.drawable.close_circular_button_filled);
    }

    /**
     * Logs one analytics event describing a token. The event name comes from the type and the two
     * flags, with votou taking priority over reenviou, and the bundle carries a readable type name
     * and the target. Example: (4, false, true) logs "REENVIOU_TOKEN_ESQ_SENHA" with TIPO_TOKEN
     * "TOKEN_ESQUECI_SENHA(4)" and ENVIO_PARA set to numTelefone.
     */
    private void trackTokenEvent(int tipoToken, boolean votou, boolean reenviou) {

        String tipoEnvio;
        String enviadoPara;
        Bundle b = new Bundle();
        // Only type 0 keeps this value; every other case overwrites it.
        String nomeTipo = "TOKEN_CADASTRO_PARSER(0)";

        switch (tipoToken) {
            case 0: //"TOKEN_CADASTRO";
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_CADASTRO"
                        : (reenviou) ? "REENVIOU_TOKEN_CADASTRO"
                        : "SOLICITOU_TOKEN_CADASTRO";
                break;

            case 4: //"TOKEN_ESQUECI_SENHA";
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_ESQ_SENHA"
                        : (reenviou) ? "REENVIOU_TOKEN_ESQ_SENHA"
                        : "SOLICITOU_TOKEN_ESQ_SENHA";

                nomeTipo = "TOKEN_ESQUECI_SENHA(4)";
                break;

            case 9: //"TOKEN_VALIDA_APARELHO";
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_APARELHO"
                        : (reenviou) ? "REENVIOU_TOKEN_APARELHO"
                        : "SOLICITOU_TOKEN_APARELHO";

                nomeTipo = "TOKEN_VALIDA_APARELHO(9)";
                break;

            case 10: //"TOKEN_CADASTRO_VOICE";
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_CADASTRO"
                        : (reenviou) ? "REENVIOU_TOKEN_CADASTRO"
                        : "SOLICITOU_TOKEN_CADASTRO";

                nomeTipo = "TOKEN_CADASTRO_VOICE(10)";
                break;

            case 12: //"TOKEN_ESQUECI_SENHA_VOICE";
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_ESQ_SENHA"
                        : (reenviou) ? "REENVIOU_TOKEN_ESQ_SENHA"
                        : "SOLICITOU_TOKEN_ESQ_SENHA";

                nomeTipo = "TOKEN_ESQUECI_SENHA_VOICE(12)";
                break;

            case 13: //"TOKEN_VALIDA_APARELHO_VOICE"
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_APARELHO"
                        : (reenviou) ? "REENVIOU_TOKEN_APARELHO"
                        : "SOLICITOU_TOKEN_APARELHO";

                nomeTipo = "TOKEN_VALIDA_APARELHO_VOICE(13)";
                break;

            // Type 14 has no request event, so any call without votou logs the resend name. The
            // target is the e-mail when it is not null, else the login.
            case 14: //"TOKEN_CADASTRO_EMAIL"
                enviadoPara = (EnderecoEmail != null ? EnderecoEmail : numTelefone);

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_CADASTRO"
                        : "REENVIOU_TOKEN_CADASTRO";

                nomeTipo = "TOKEN_CADASTRO_EMAIL(14)";
                break;

            case 15: //"TOKEN_VALIDA_APARELHO_EMAIL"
                enviadoPara = (EnderecoEmail != null ? EnderecoEmail : numTelefone);

                tipoEnvio = (votou) ? "VALIDOU_TOKEN_APARELHO"
                        : (reenviou) ? "REENVIOU_TOKEN_APARELHO"
                        : "SOLICITOU_TOKEN_APARELHO";

                nomeTipo = "TOKEN_VALIDA_APARELHO_EMAIL(15)";
                break;

            // Pix types report the Pix phone as the target and a type name such as
            // "NAO_RECONHECIDO - 17".
            case 16:
            case 17:
            case 18:
                String tokenParseado = "NAO_RECONHECIDO" + " - " + tipoToken;
                nomeTipo = tokenParseado;
                enviadoPara = TelefonePix;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN"
                        : (reenviou) ? "REENVIOU_TOKEN"
                        : "SOLICITOU_TOKEN";
                break;

            // Any other type also uses the generic event names, with numTelefone as the target.
            default:

                String token = "NAO_RECONHECIDO" + " - " + tipoToken;
                nomeTipo = token;
                enviadoPara = numTelefone;

                tipoEnvio = (votou) ? "VALIDOU_TOKEN"
                        : (reenviou) ? "REENVIOU_TOKEN"
                        : "SOLICITOU_TOKEN";
                break;
        }

        b.putString("TIPO_TOKEN", nomeTipo);
        b.putString("ENVIO_PARA", enviadoPara);

        mFirebaseAnalytics.logEvent(tipoEnvio, b);
    }

    /**
     * Used only by validateDevice. It checks the code through SmsVerifier and leaves Mensagem and
     * ErroValidacao set. Any failure is only logged, and ErroValidacao stays false.
     */
    private void validateTokenRemote() {

        try {
            // A code the server never confirmed does not pass.
            ErroValidacao = false;
            // Example: if stripping leaves "11987654321", which has no "@" and is not a valid CPF,
            // the login sent is "+5511987654321"; a stripped value that is a valid CPF is sent
            // unchanged.
            String loginEnviado = TextMasks.stripFormatting(numTelefone);
            if (!DocumentValidator.isValidCpf(loginEnviado) && !loginEnviado.contains("@") && TextUtils.isDigitsOnly(loginEnviado)) {
                loginEnviado = "+55" + loginEnviado;
            }
            // Pix types always verify against the Pix phone, replacing the login built above.
            if (TipoToken == 16 || TipoToken == 17 || TipoToken == 18) {
                loginEnviado = TelefonePix;
            }
            // Unlike validateSmsCode, this path sends only the code, the login and the stamp, with
            // no device data and no token type.
            JSONObject jRetorno_SMS = SmsVerifier.getInstance(this).verifySmsCode(SenhaSMS.getText().toString(), loginEnviado, DataGeracao);

            Mensagem = jRetorno_SMS.getString("Mensagem");
            // A reply without "Mensagem" or "Status" throws before this line, and ErroValidacao
            // keeps the false set at the start of the method.
            ErroValidacao = jRetorno_SMS.getInt("Status") == 0;
        } catch (Exception e) {
            Log.e("SenhaToken", e.getMessage());
        }
    }

    /**
     * Posts the code to validateTokenUrl together with the target, the stamp, the last requested
     * type and device data, and leaves Mensagem and ErroValidacao for onSuccess to read. execute
     * calls it when no call-back is pending. Any failure, including a rejected code, logs
     * "ERROU_TOKEN_CADASTRO".
     */
    private void validateSmsCode(){
        try {
            // A code the server never confirmed does not pass.
            ErroValidacao = false;
            String senhaSMS = SenhaSMS.getText().toString();
            JSONObject jAcesso = new JSONObject();
            JSONObject jDadosToken = new JSONObject();

            // A login containing "@" is sent as typed. Otherwise type 14 sends the stored e-mail,
            // and every other type sends a normalized phone.
            if (numTelefone.contains("@")) {
                jDadosToken.put("Telefone", numTelefone);
            } else {

                if (TipoToken == 14) {
                    jDadosToken.put("Telefone", EnderecoEmail);
                } else {
                    // Example: "+55 (11) 98765-4321" reduces to the digits "5511987654321",
                    // keeping the last 11 gives "11987654321", and since that is not a valid CPF
                    // the value sent is "+5511987654321".
                    String telefone = TextMasks.stripFormatting(numTelefone).replaceAll("[^0-9]", "");
                    if (telefone.length() > 11) {
                        telefone = telefone.substring(telefone.length() - 11);
                    }
                    if (!DocumentValidator.isValidCpf(telefone)) {
                        telefone = "+55" + telefone;
                    }
                    jDadosToken.put("Telefone", telefone);

                }
            }
            // Pix types replace whatever target was chosen above.
            if (TipoToken == 16 || TipoToken == 17 || TipoToken == 18) {
                jDadosToken.put("Telefone", TelefonePix);
            }
            jDadosToken.put("DataGeracao", DataGeracao);
            // The last requested type is sent, not the type the screen opened with, so a code from
            // a voice or e-mail resend is checked against its own type.
            jDadosToken.put("TipoToken", UltimoTipoTokenSolicitado);
            jAcesso.put("DadosToken", jDadosToken);
            jAcesso.put("SenhaSMS", senhaSMS);
            // buildDeviceInfo returns null when it fails, and org.json's put with a null value
            // removes the key, so the request then goes out without "AparelhoCadastro".
            JSONObject jCadastroAparelho = buildDeviceInfo();
            jAcesso.put("AparelhoCadastro", jCadastroAparelho);

            // Sending data to server
            CertificateLoader.reportSavedList(this);
            String resposta = HttpRequests.httpPostSimple(AppUtils.validateTokenUrl, jAcesso.toString());
            JSONObject jRetorno_SMS = new JSONObject(resposta);
            Mensagem = jRetorno_SMS.getString("Mensagem");
            ErroValidacao = jRetorno_SMS.getInt("Status") == 0;

            // A rejected code is turned into an exception so that the catch logs the failure
            // event. ErroValidacao stays false and Mensagem keeps the server's text for the
            // dialog.
            if (ErroValidacao == false) {
                throw new Exception("Token não é válido!");
            }
        } catch (Exception e) {
            mFirebaseAnalytics.logEvent("ERROU_TOKEN_CADASTRO", null);
            Log.e("SenhaToken", e.getMessage());
        }
    }

    /**
     * Runs when the countdown ends: it records that no code was received, hides the keyboard and
     * reveals the resend area.
     */
    private void showResendButton(){

        params.putString("SMS Received", "false");
        AppUtils.hideKeyboard(CadastroSenhaTokenActivity.this, SenhaSMS);

        View relativeLayout = findViewById(R.id.cadastro1_rl_reenviar_token);
        relativeLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Restarts the countdown from Contador and hides the resend area until it ends; INVISIBLE
     * keeps the area's space, so the layout does not jump. With Contador at 0, as set after a
     * failed request, the timer ends at once and the resend options return immediately.
     */
    private void startCountdown(){

        findViewById(R.id.cadastro1_rl_reenviar_token).setVisibility(View.INVISIBLE);
        txtTimer.setVisibility(View.VISIBLE);

        pbProgresso.setMax(Contador);
        pbProgresso.setProgress(0);
        Progresso = 0;

        new CountDownTimer(Contador, 1000) {
            public void onTick(long millisUntilFinished) {

                // Example: with 125000 ms left, the minutes are 2 minus 0 whole hours and the
                // seconds are 125 minus 120, so the text is "02:05".
                try {
                    //Formats the remaining time as MM:SS
                    String sCronometro = String.format(
                            new Locale("pt","BR"),
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    txtProgresso.setText(sCronometro);
                    String textStrCron = getString(R.string.cadastro_senha_timer);
                    txtTimer.setText(textStrCron + " " + sCronometro);
                    // Each one-second tick adds 1000 to a bar whose maximum is Contador, so with
                    // 60000 the bar fills over about sixty ticks.
                    pbProgresso.setProgress(Progresso += 1000);
                }
                catch (Exception err){
                    Log.e("SenhaToken", "onTick: ", err);
                }

            }

            public void onFinish() {
                try {
                    txtProgresso.setText("00:00");
                    txtTimer.setVisibility(View.INVISIBLE);

                    showResendButton();
                }
                catch (Exception err){
                    Log.e("SenhaToken", "onFinish: ", err);
                }
            }
        }.start();

    }

    /**
     * Wires the click listeners, reads the extras and lays out the screen. It relies on bindViews
     * having run first, because it uses the views and the analytics instance.
     */
    private void setupScreen(){

        // Toolbar title and background
        getSupportActionBar().setTitle("Código de Validação");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.white));

        btnAvancar.setOnClickListener(CadastroSenhaTokenActivity.this);
        btnReenviaSms.setOnClickListener(CadastroSenhaTokenActivity.this);
        btnEnviaVoice.setOnClickListener(CadastroSenhaTokenActivity.this);
        btnValidaEmail.setOnClickListener(CadastroSenhaTokenActivity.this);
        btnMeAjude.setOnClickListener(CadastroSenhaTokenActivity.this);

        Intent intent = getIntent();
        Bundle tmp = intent.getExtras();
        SuccessReturn = readSuccessReturn(tmp);
        TipoToken = readTokenType(tmp);
        TelefonePix = readPixPhone(tmp);
        // ajustaLayout must run before the check below, because it sets the channel flags that
        // decide whether a countdown starts.
        ajustaLayout(TipoToken);
        trackTokenEvent(TipoToken, false, false);
        // Until a request succeeds, validation refers to the type the screen was opened with.
        UltimoTipoTokenSolicitado = TipoToken;
        ErrorReturn = readErrorReturn(tmp);
        swPix = readPixRegistrationFlag(tmp);
        msgFirstAccess = tmp.getStringArrayList("msgFirstAccess");

        // Password-reset type 4, or a screen with no channel to offer, shows neither the timer nor
        // the resend area, and no countdown is started.
        if(TipoToken == 4 || (validaSms == false && validaVoice == false && swEmailValida == false && swMeAjude == false)){
            findViewById(R.id.cadastro1_rl_reenviar_token).setVisibility(View.GONE);
            findViewById(R.id.cadastro1_txt_timer).setVisibility(View.GONE);
        }
        else{
            startCountdown();
        }

    }

    /**
     * Looks up every view the other methods use and creates the two analytics loggers; it must run
     * before setupScreen.
     */
    private void bindViews(){

        btnAvancar = (Button) findViewById(R.id.cadastro1_btn_avancar);
        btnReenviaSms = (RelativeLayout) findViewById(R.id.cadastro1_btn_reenvia_sms);
        btnEnviaVoice = (RelativeLayout) findViewById(R.id.cadastro1_btn_envia_voice);
        btnValidaEmail = (RelativeLayout) findViewById(R.id.cadastro1_btn_valida_email);
        btnMeAjude = (RelativeLayout) findViewById(R.id.cadastro1_btn_me_ajude);
        SenhaSMS = (EditText) findViewById(R.id.cadastro_senha_sms_ed_telefone);
        txtProgresso = (TextView) findViewById(R.id.cadastro2_txt_progresso);
        txtTimer = (TextView) findViewById(R.id.cadastro1_txt_timer);
        txtAvisoSpan = (TextView) findViewById(R.id.cadastro1_txt_aviso_span);
        pbProgresso = (ProgressBar) findViewById(R.id.cadastro2_pb_progresso);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logger = AppEventsLogger.newLogger(this);

    }

    /**
     * Handles the e-mail option by requesting a new token in the background. Type 9 asks for type
     * 15, and Pix mode asks for type 17 on the Pix phone. The anonymous callback leaves onSuccess
     * and onError empty, so every result is handled inside execute.
     */
    private void requestSmsToken() {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                //Envia o telefone
                try {

                    String telefone = numTelefone;
                    String telefonePix = TelefonePix;
                    JSONObject jRetorno = new JSONObject();

                    if (TipoToken == 9) {
                        jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this,
                                telefone, 15);
                        UltimoTipoTokenSolicitado = 15;
                    } else {
                        if(swPix){
                            jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this,
                                    telefonePix, 17);
                            UltimoTipoTokenSolicitado = 17;
                        } else {
                            jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this,
                                    telefone, 10);
                            UltimoTipoTokenSolicitado = 14;
                        }
                    }
                    // A reply without these fields throws into the catch below, which skips the
                    // layout update, the stamp refresh and the saved login.
                    Mensagem = jRetorno.getString("Mensagem");
                    ErroValidacao = (jRetorno.getInt("Status") == 0);

                    // This runs off the main thread, so the views and the dialog change on it.
                    if (ErroValidacao) {
                        runOnUiThread(() -> ajustaLayout(UltimoTipoTokenSolicitado));
                        // Runs on the worker thread; it only logs analytics, so it needs no switch
                        // to the UI thread.
                        trackTokenEvent(UltimoTipoTokenSolicitado, false, true);
                    } else {
                        runOnUiThread(() -> DialogHelper.show(CadastroSenhaTokenActivity.this, null, Mensagem, "OK", -1));
                        // With Contador at 0, a countdown started outside a click, such as after a
                        // failed call-back, ends at once. A later click sets 300000, because the
                        // value no longer equals 60000.
                        Contador = 0;
                    }

                    // The stamp is read again so that the next validation sends whatever
                    // "CfgDataGeracaoSMS" holds at this point.
                    SharedPreferences spXML = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    DataGeracao = spXML.getString("CfgDataGeracaoSMS", "");

                    SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edCfgNumeroTelefone = spXMLeditor.edit();
                    // The login is written back under "CfgNumeroTelefone" after every parsed
                    // reply, whether the request succeeded or not.
                    edCfgNumeroTelefone.putString("CfgNumeroTelefone", numTelefone);
                    edCfgNumeroTelefone.commit();



                } catch (Exception ex) {
                    // Only a certificate mismatch is acted on, by refreshing the loaded
                    // certificates; other failures are dropped without a message.
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader certLoader = CertificateLoader.create(CadastroSenhaTokenActivity.this);
                        certLoader.refresh();
                    }
                }
            }


            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(CadastroSenhaTokenActivity.this, "", "Aguarde enquanto enviamos...");
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the token again on the screen's own channel. Types 4 and 9 are requested again as they
     * are; any other type becomes 16 in Pix mode or 0 otherwise, and that new TipoToken also
     * becomes the last requested type.
     */
    private void resendToken() {

        new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                //Reenvia SMS valida_celular
                try {

                    String telefone = numTelefone;
                    String telefonePix = TelefonePix;
                    JSONObject jRetorno = new JSONObject();

                    if (TipoToken == 4) {
                        jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefone, 4);
                    } else if (TipoToken == 9) {
                        jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefone, 9);
                    } else {

                        // Rewriting TipoToken here changes later choices: with 16, validation
                        // sends the Pix phone and ajustaLayout shows the SMS texts.
                        if(swPix){
                            TipoToken = 16;
                            jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefonePix, 16);
                        } else {
                            TipoToken = 0;
                            jRetorno = TokenRequest.requestToken(CadastroSenhaTokenActivity.this, telefone);
                        }
                    }


                    // Set on every branch, so after a type 4 or 9 resend the last requested type
                    // returns to that type, even if a voice or e-mail token was requested before.
                    UltimoTipoTokenSolicitado = TipoToken;

                    Mensagem = jRetorno.getString("Mensagem");
                    ErroValidacao = (jRetorno.getInt("Status") == 0);

                    // This runs off the main thread, so the views and the dialog change on it.
                    if (ErroValidacao) {
                        runOnUiThread(() -> ajustaLayout(UltimoTipoTokenSolicitado));
                        trackTokenEvent(UltimoTipoTokenSolicitado, false, true);
                    } else {
                        runOnUiThread(() -> DialogHelper.show(CadastroSenhaTokenActivity.this, null, Mensagem, "OK", -1));
                        Contador = 0;
                    }

                    SharedPreferences spXML = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    DataGeracao = spXML.getString("CfgDataGeracaoSMS", "");

                    SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edCfgNumeroTelefone = spXMLeditor.edit();
                    edCfgNumeroTelefone.putString("CfgNumeroTelefone", numTelefone);
                    mFirebaseAnalytics.logEvent("REENVIOU_TOKEN_CADASTRO", null);
                    edCfgNumeroTelefone.commit();
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader certLoader = CertificateLoader.create(CadastroSenhaTokenActivity.this);
                        certLoader.refresh();
                    }
                }
            }


            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onTaskStart() {
                // The waiting text mentions e-mail only for type 4, matching ajustaLayout, which
                // may show either SMS or e-mail texts for that type.
                if (TipoToken == 4) {
                    progressDialog = ProgressDialog.show(CadastroSenhaTokenActivity.this, "", "Aguarde o envio do E-mail/SMS...");
                } else {
                    progressDialog = ProgressDialog.show(CadastroSenhaTokenActivity.this, "", "Aguarde o envio do SMS...");
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the code by voice call. Type 4 maps to 12, type 9 to 13, Pix mode to 18 on the Pix
     * phone, and anything else to 10. The chosen type becomes the last requested type, so the
     * layout and the next validation refer to the voice token.
     */
    private void requestVoiceCall() {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void execute() {
                //Solicita ligacao
                try {

                    String telefone = numTelefone;
                    String telefonePix = TelefonePix;
                    JSONObject jRetorno = new JSONObject();

                    if (TipoToken == 4) {
                        jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefone, 12);
                        UltimoTipoTokenSolicitado = 12;
                    } else if (TipoToken == 9) {
                        jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefone, 13);
                        UltimoTipoTokenSolicitado = 13;
                    } else {
                        if(swPix){
                            jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefonePix, 18);
                            UltimoTipoTokenSolicitado = 18;
                        } else {
                            jRetorno = TokenRequest.requestTokenOfType(CadastroSenhaTokenActivity.this, telefone, 10);
                            UltimoTipoTokenSolicitado = 10;
                        }

                    }

                    Mensagem = jRetorno.getString("Mensagem");
                    ErroValidacao = (jRetorno.getInt("Status") == 0);

                    // This runs off the main thread, so the views and the dialog change on it.
                    if (ErroValidacao) {
                        runOnUiThread(() -> ajustaLayout(UltimoTipoTokenSolicitado));
                        trackTokenEvent(UltimoTipoTokenSolicitado, false, true);
                    } else {
                        runOnUiThread(() -> DialogHelper.show(CadastroSenhaTokenActivity.this, null, Mensagem, "OK", -1));
                        Contador = 0;
                    }

                    SharedPreferences spXML = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    DataGeracao = spXML.getString("CfgDataGeracaoSMS", "");

                    SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edCfgNumeroTelefone = spXMLeditor.edit();
                    edCfgNumeroTelefone.putString("CfgNumeroTelefone", numTelefone);
                    mFirebaseAnalytics.logEvent("SOLICITOU_LIGAÇÃO", null);
                    edCfgNumeroTelefone.commit();

                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader certLoader = CertificateLoader.create(CadastroSenhaTokenActivity.this);
                        certLoader.refresh();
                    }
                }
            }


            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(CadastroSenhaTokenActivity.this, "", "Aguarde enquanto ligamos...");
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks the code for the device-validation type through validateTokenRemote and routes the
     * result in its own onSuccess. Unlike the other tasks it starts with execute() rather than the
     * thread-pool executor, and its onError shows a toast.
     */
    private void validateDevice() {
        new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onError() {
                ToastHelper.show(CadastroSenhaTokenActivity.this, "Erro ao validar aparelho");
            }

            @Override
            public void execute() {
                try {
                    validateTokenRemote();
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader certLoader = CertificateLoader.create(CadastroSenhaTokenActivity.this);
                        certLoader.refresh();
                    }
                }
            }


            @Override
            public void onSuccess() {
                // Reset first, so the flag reads "true" only after an accepted code.
                params.putString("SMS Received", "false");

                if (ErroValidacao) {
                    SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edCfgSenhaSMS = spXMLeditor.edit();
                    edCfgSenhaSMS.putString("CfgSenhaSMS", SenhaSMS.getText().toString());
                    edCfgSenhaSMS.commit();
                    mFirebaseAnalytics.logEvent("VALIDOU_TOKEN_SMS", null);
                    logger.logEvent("VALIDOU_TOKEN_SMS");
                    params.putString("SMS Received", "true");
                    // onClick starts validateDevice only when TipoToken equals this code at click
                    // time. That route marks the session valid and opens the main screen; the
                    // other route opens the SuccessReturn action.
                    if (TipoToken == TokenRequest.TokenType.VALIDA_APARELHO.getCode()) {
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        sessionManager.setDispositivoValido(true);
                        Intent intent = new Intent("CELCOIN_PRINCIPAL");
                        intent.putExtra("msgFirstAccess", msgFirstAccess);
                        startActivity(intent);
                        // An empty server message falls back to a fixed success text.
                        ToastHelper.show(CadastroSenhaTokenActivity.this, (TextUtils.isEmpty(Mensagem)) ? "Aparelho validado com sucesso!" : Mensagem);
                    } else {
                        Intent intent = new Intent(SuccessReturn).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    DialogHelper.show(CadastroSenhaTokenActivity.this, null, Mensagem, "OK", -1);
                }
            }

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(CadastroSenhaTokenActivity.this, "", "Aguarde...");
            }
        }).execute();
    }

    /**
     * Accepts the input only when exactly six characters remain after removing "-", "(" and ")".
     * Example: "123-456" counts 6 and passes; "" shows the missing-code toast; "12345" shows the
     * invalid-code toast. Both failures log "ERROU_TOKEN_CADASTRO", and any exception just returns
     * false.
     */
    private boolean isTokenInputValid(){
        int countTextosenhaSMS = 0;
        try {
            countTextosenhaSMS = 0;
            countTextosenhaSMS = SenhaSMS.getText().toString().replace("-", "").replace("(", "").replace(")", "").length();
            if (countTextosenhaSMS == 6) {
                return true;
            }
            if (countTextosenhaSMS == 0) {
                ToastHelper.show(this, "Digite o código recebido por SMS antes de continuar");
                mFirebaseAnalytics.logEvent("ERROU_TOKEN_CADASTRO", null);
                return false;
            }
            ToastHelper.show(this, "A senha SMS informada é inválida.");
            mFirebaseAnalytics.logEvent("ERROU_TOKEN_CADASTRO", null);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dismisses the dialog stored by the most recent onTaskStart.
     */
    @Override
    public void closeProgress() {
        progressDialog.dismiss();
    }

    /**
     * Handles a failed task that used this activity as its callback. A pending call-back restarts
     * the countdown; Pix mode returns RESULT_CANCELED with Mensagem under "erro"; otherwise only a
     * toast is shown.
     */
    @Override
    public void onError() {
        if (DispositivoLigacao) {
            ToastHelper.show(this, "Erro ao requisitar ligação, favor tentar novamente");
            startCountdown();
            DispositivoLigacao = false;
        } else if (swPix) {
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("erro", Mensagem));
            finish();
        } else {
            ToastHelper.show(this, "Erro ao efetuar cadastro");
        }
    }

    /**
     * Background step for tasks that use this activity: the flag set by the help option selects
     * the call-back request, and otherwise the typed code is validated. Both helpers catch their
     * own exceptions, so their results arrive through the shared fields.
     */
    @Override
    public void execute() {
        try {

            if(!DispositivoLigacao) {
                validateSmsCode();
            }else {
                checkPhoneStatus();
            }

        } catch (Exception ex) {
            if (ex instanceof SSLPeerUnverifiedException) {
                CertificateLoader certLoader = CertificateLoader.create(CadastroSenhaTokenActivity.this);
                certLoader.refresh();
            }
        }
    }

    /**
     * Builds the device summary that validateSmsCode sends; any failure returns null.
     */
    public JSONObject buildDeviceInfo() {
        JSONObject jCadastroAparelho = null;
        try {
            RequestBuilder requestBuilder = new RequestBuilder();
            //Fornece informações do aparelho que está sendo utilizado
            requestBuilder.setDevice(DeviceInfo.create(null, this));
            jCadastroAparelho = requestBuilder.toDeviceSummaryJson();
        } catch (Exception e) {
        }
        return jCadastroAparelho;
    }

    /**
     * Routes the outcome of validateSmsCode or checkPhoneStatus using ErroValidacao and
     * DispositivoLigacao.
     */
    @Override
    public void onSuccess() {
        params.putString("SMS Received", "false");

        if (ErroValidacao) {

            // A successful call-back request only shows a confirmation, and the code screen stays
            // open.
            if (DispositivoLigacao) {
                DialogHelper.show(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.cadastro_senha_SucessoSMSLigacao), "OK", R.drawable.ic_balao_celcoin_thin_laranja);
                DispositivoLigacao = false;
            } else {

                // The accepted code and the type it was checked against are stored before any
                // navigation.
                SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                SharedPreferences.Editor edCfgSenhaSMS = spXMLeditor.edit();
                edCfgSenhaSMS.putString("CfgSenhaSMS", SenhaSMS.getText().toString());
                edCfgSenhaSMS.putInt("TipoToken", UltimoTipoTokenSolicitado);
                edCfgSenhaSMS.commit();
                trackTokenEvent(UltimoTipoTokenSolicitado, true, false);
                logger.logEvent("VALIDOU_TOKEN_SMS");
                params.putString("SMS Received", "true");
                // Success route: device validation marks the session valid and opens the main
                // screen; Pix mode returns RESULT_OK to the caller; everything else opens the
                // SuccessReturn action with CLEAR_TOP and NEW_TASK.
                if (TipoToken == TokenRequest.TokenType.VALIDA_APARELHO.getCode()) {
                    SessionManager sessionManager = new SessionManager(getApplicationContext());
                    sessionManager.setDispositivoValido(true);
                    Intent intent = new Intent("CELCOIN_PRINCIPAL");
                    intent.putExtra("msgFirstAccess", msgFirstAccess);
                    startActivity(intent);
                } else if (swPix) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    Intent intent = new Intent(SuccessReturn).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } else {
            // A failed call-back restarts the countdown with the current Contador; after a failed
            // request that value is 0, so the options may reappear at once.
            if (DispositivoLigacao) {
                ToastHelper.show(this, "Erro ao requisitar ligação");

                startCountdown();
                DispositivoLigacao = false;
            } else if (swPix) {
                // Example: with Mensagem "Chave inválida", the dialog shows the Pix error text, a
                // new line and "Erro: Chave inválida"; an empty Mensagem leaves only the first
                // text.
                String mensagemErro = getString(R.string.pix_cadastro_chave_erro);
                if (!TextUtils.isEmpty(Mensagem)) {
                    mensagemErro = mensagemErro + "\nErro: " + Mensagem;
                }
                showErrorDialog(mensagemErro);
            } else {
                DialogHelper.show(this, null, Mensagem, "OK", -1);
            }
        }
    }


    @Override
    public void onTaskStart() {
        // One waiting dialog covers both code validation and the call-back request started with
        // this activity.
        progressDialog = ProgressDialog.show(this, "", "Aguarde...");
    }


    /**
     * Posts the phone, prefixed with "+55", to phoneStatusUrl. ErroValidacao is true only for a
     * zero Status; a nonzero Status or a failure leaves it false.
     */
    public void checkPhoneStatus() {
        try {
            ErroValidacao = false;
            JSONObject jAcesso = new JSONObject();
            // Example: if stripping leaves "11987654321", the body is
            // {"NumeroTelefone":"+5511987654321"}; unlike the validation paths, no CPF or e-mail
            // check is made.
            jAcesso.put("NumeroTelefone", "+55" + TextMasks.stripFormatting(numTelefone));

            String resposta = "";
            // Sending data to server
            CertificateLoader.reportSavedList(this);
            resposta = HttpRequests.httpPostSimple(AppUtils.phoneStatusUrl, jAcesso.toString());

            DadosStatus = new JSONObject(resposta);
            // Status is read as a string and then parsed, so a numeric 0 and a text "0" both count
            // as success; a non-numeric value throws and leaves ErroValidacao false.
            ErroValidacao = Integer.parseInt(DadosStatus.getString("Status")) == 0;
        } catch (Exception e) {
            Log.e("SenhaToken", e.getMessage());
        }
    }

    /**
     * Pix mode ends with result code 2, which differs from the RESULT_OK and RESULT_CANCELED this
     * screen returns elsewhere. Otherwise it opens ErrorReturn with CLEAR_TOP, or LoginActivity
     * when none was given, and then finishes.
     */
    @Override
    public void onBackPressed() {
        if (swPix) {
            setResult(2);
            finish();
        } else {
            Intent intent = new Intent();
            if (ErrorReturn != null)
            {
                intent = new Intent(ErrorReturn).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every option click arrives here. Each branch compares the clicked view with a stored field,
     * so a click matches at most one branch.
     */
    @Override
    public void onClick(View v) {

        if (v == btnAvancar) {
            AnalyticsTracker.create(this).trackRecoverValidationContinue();
            // Continues when the device is online, or when the Wi-Fi prompt reports success;
            // otherwise nothing is sent.
            if (!ConnectionHelper.isNetworkConnected(this) && !ConnectionHelper.promptEnableWifi(this)) {
                return;
            }
            if (isTokenInputValid()) {
                // Device validation uses its own task and result route; every other type runs this
                // activity's execute and onSuccess.
                if (TipoToken == TokenRequest.TokenType.VALIDA_APARELHO.getCode()) {
                    validateDevice();
                } else {
                    new TransactionTask(CadastroSenhaTokenActivity.this).execute();
                }
            }
        }

        if (v == btnReenviaSms) {
            AnalyticsTracker.create(this).trackRecoverValidationResend();
            // The countdown grows with each resend: the first sets 180000 (three minutes) and
            // every later one 300000 (five minutes), as in 60000 → 180000 → 300000 → 300000. The
            // countdown starts right away, without waiting for the background request to finish.
            if (Contador == 60000) {
                Contador = 180000;
            } else {
                Contador = 300000;
            }

            resendToken();
            startCountdown();
        }

        if (v == btnEnviaVoice) {
            AnalyticsTracker.create(this).trackRecoverValidationCall();
            // Same growth rule as the SMS resend, and both share Contador, so alternating between
            // SMS and call still goes from 60000 to 180000 and then 300000.
            if (Contador == 60000) {
                Contador = 180000;
            } else {
                Contador = 300000;
            }

            requestVoiceCall();
            startCountdown();
        }

        if (v == btnValidaEmail) {

            // For device validation and Pix mode the e-mail option requests a new token in place;
            // for other types it hands off to the e-mail activation screen.
            if (TipoToken == 9)
            {
                if (Contador == 60000) {
                    Contador = 180000;
                } else {
                    Contador = 300000;
                }

                requestSmsToken();
                startCountdown();
            }
            else {
                if (swPix) {
                    if (Contador == 60000) {
                        Contador = 180000;
                    } else {
                        Contador = 300000;
                    }
                    requestSmsToken();
                    startCountdown();
                } else {
                    // The login and e-mail are written to preferences before this screen is left.
                    SharedPreferences spXMLeditor = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edCfgNumeroTelefone = spXMLeditor.edit();
                    edCfgNumeroTelefone.putString("CfgNumeroTelefone", numTelefone);
                    edCfgNumeroTelefone.putString("CfgEnderecoEmail", EnderecoEmail);
                    edCfgNumeroTelefone.commit();


                    Intent intent = new Intent(this, CadastroAtivaEmailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The next screen opens as a fresh registration, with fixed success and error
                    // actions and type 0, whatever this screen was opened with.
                    intent.putExtra("SuccessReturnInternt", "CELCOIN_CADASTRO_3");
                    intent.putExtra("ErrorReturnInternt", "CELCOIN_CADASTRO_1");
                    intent.putExtra("TipoToken", 0);
                    startActivity(intent);
                    finish();
                }
            }
        }

        if (v == btnMeAjude) {
            // The flag must be set before the task runs, because execute checks it to choose the
            // call-back request.
            DispositivoLigacao = true;
            new TransactionTask(CadastroSenhaTokenActivity.this).execute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews runs before setupScreen, which needs the views and analytics.
        // The stored login, e-mail and stamp are read only afterwards, and the soft keyboard is
        // asked to show for code entry.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_valida);
        AnalyticsTracker.create(this).trackRecoverValidationScreen();
        bindViews();
        setupScreen();
        params.putString("Modo", "Manual");


        SharedPreferences spXML = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        numTelefone = spXML.getString("CfgNumeroTelefone", "");
        EnderecoEmail = spXML.getString("CfgEnderecoEmail", "");
        DataGeracao = spXML.getString("CfgDataGeracaoSMS", "");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so up and back share the same exit
        // route.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Logs the params bundle each time the screen pauses, recording the mode and whether a
        // code was accepted.
        super.onPause();
        mFirebaseAnalytics.logEvent("AGUARDOU_SMS", params);
        logger.logEvent("AGUARDOU_SMS", params);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("SenhaToken", "onResume()");
        logger.logEvent("CADASTRO_ENTRAR_TOKEN_SMS");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i("SenhaToken", "onStop()");
    }


}
